/*
 * Keeps a table of four message fragments, filled once by the static block, and a method a that
 * rewrites the field i of its argument: 13 becomes 9, 12 becomes 8 and 14 becomes 10. Any other
 * value makes a throw an IllegalStateException whose message joins the fragments with four values
 * read from the argument. An argument of type h skips all of this and only has its o() called.
 */
package com.google.gson.jpush.c;

import com.google.gson.jpush.a.a.h;
import com.google.gson.jpush.a.u;

final class b extends u {
    private static final String[] names = new String[4];

    // Decodes the message fragments used in the error below.
    static {
        // Each pass XORs every char of encoded with a key, interns the result and stores it; stage
        // then moves slot from 0 to 1, 2 and 3, and the loop ends once the fourth fragment is
        // stored.
        String[] parts = names;
        String encoded = "";
        int stage = -1;
        int slot = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int state;
            if (length <= 1) {
                pos = 0;
                state = 0;
            } else {
                pos = 0;
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int current = pos;
                    char[] buffer = chars;
                    while (true) {
                        char c = buffer[pos];
                        int key;
                        // The key depends on the index modulo 5, so the char at index 7 uses key
                        // 32, as index 2 does.
                        switch (current % 5) {
                            case 0:
                                key = 5;
                                break;
                            case 1:
                                key = 87;
                                break;
                            case 2:
                                key = 32;
                                break;
                            case 3:
                                key = 97;
                                break;
                            default:
                                key = 89;
                                break;
                        }
                        buffer[pos] = (char) (key ^ c);
                        pos = current + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        current = pos;
                        pos = length;
                    }
                    state = 1;
                    continue;
                }
                // Once pos reaches the end of the chars, the fragment is complete and the switch
                // stores it in the current slot.
                if (length <= pos) {
                    String part = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            parts[slot] = part;
                            encoded = "";
                            slot = 2;
                            stage = 1;
                            continue outer;
                        case 1:
                            parts[slot] = part;
                            slot = 3;
                            encoded = "";
                            stage = 2;
                            continue outer;
                        case 2:
                            parts[slot] = part;
                            break outer;
                        default:
                            parts[slot] = part;
                            encoded = "";
                            slot = 1;
                            stage = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    b() {
    }

    @Override
    public final void a(a aVar) {
        if (aVar instanceof h) {
            ((h) aVar).o();
            return;
        }
        // A zero is first replaced by the result of a.access$4300, so zero itself is never matched
        // below.
        int i = aVar.i;
        if (i == 0) {
            i = a.access$4300(aVar);
        }
        // The new value is written back into the argument's i, so 12 becomes 8; values other than
        // 12, 13 and 14 reach the throw.
        if (i == 13) {
            aVar.i = 9;
        } else if (i == 12) {
            aVar.i = 8;
        } else if (i == 14) {
            aVar.i = 10;
        } else {
            // The message is names[3], f(), names[0], the result of access$4400, names[2], u(),
            // names[1] and q(), in that order.
            throw new IllegalStateException(new StringBuilder(names[3]).append(aVar.f()).append(names[0]).append(a.access$4400(aVar)).append(names[2]).append(aVar.u()).append(names[1]).append(aVar.q()).toString());
        }
    }
}
