// Stands in for com.google.gson.jpush.a.u of the JSON library bundled in the JPush client jar: the hook that turns
// a reader's pending property name into a value. Only what com/google/gson/jpush/c/b.java uses.
package com.google.gson.jpush.a;

import com.google.gson.jpush.c.a;

public abstract class u {

    public abstract void a(a reader);
}
