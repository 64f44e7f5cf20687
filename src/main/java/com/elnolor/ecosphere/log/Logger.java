/*
 * Keeps an on/off flag that open sets and close clears.
 */
package com.elnolor.ecosphere.log;

public class Logger {
    private boolean switcher;

    public void open() {
        this.switcher = true;
    }

    public void close() {
        this.switcher = false;
    }
}
