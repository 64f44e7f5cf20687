// Stands in for com.google.gson.jpush.a.a.h of the JSON library bundled in the JPush client jar: a reader over an
// already parsed tree. Only what com/google/gson/jpush/c/b.java uses.
package com.google.gson.jpush.a.a;

import com.google.gson.jpush.c.a;

public abstract class h extends a {

    /** Turns the pending property name into a string value. */
    public abstract void o();
}
