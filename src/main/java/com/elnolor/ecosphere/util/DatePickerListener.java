package com.elnolor.ecosphere.util;

/**
 * Told when DatePickerUtil's dialog has set a date.
 */
public interface DatePickerListener {
    void changeTitleEnabled();
}
