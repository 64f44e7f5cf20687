// Stands in for com.google.gson.jpush.c.a of the JSON library bundled in the JPush client jar: the streaming JSON
// reader. Only what com/google/gson/jpush/c/b.java uses.
package com.google.gson.jpush.c;

public abstract class a {

    /** Kind of the token looked ahead at; 0 while none has been. */
    int i;

    /** The next token. */
    public abstract Object f();

    /** Column of the reading position. */
    public abstract int u();

    /** Path to the current value. */
    public abstract String q();

    // The look-ahead and the line counter are the reader's own; b reaches them through the accessors below.
    protected abstract int peekNext();

    protected abstract int lineNumber();

    static int access$4300(a reader) {
        return reader.peekNext();
    }

    static int access$4400(a reader) {
        return reader.lineNumber();
    }
}
