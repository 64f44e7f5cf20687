/*
 * Shows a DatePicker in an AlertDialog. dateTimePickDialog chooses the start date from the field's
 * text, then from the default string, then from today. It registers this object as the change
 * listener, so the dialog title follows the picker. OK formats the picked date, stores it in the
 * static dateTime, writes it into the target view and notifies the listener. Cancel only closes
 * the dialog.
 */
package com.elnolor.ecosphere.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.TextView;

import com.elnolor.ecosphere.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date dialog: the picked date (yyyy-MM-dd) goes into a TextView and stays readable from
 * getDateTime.
 */
public class DatePickerUtil implements OnDateChangedListener {

    /**
     * The format used for both output and the field's current text. Locale.US keeps the digits
     * ASCII.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    // the form of the default date callers pass, e.g. "1990年9月18日"
    private static final String INIT_DATE_FORMAT = "yyyy年M月d日";

    /**
     * Static, so it holds the last OK from any instance; it is null until the first OK.
     */
    private static String dateTime;

    private Activity activity;
    private String initDateTime;
    private DatePickerListener listener;
    private AlertDialog ad;

    public DatePickerUtil(Activity activity, String initDateTime, DatePickerListener listener) {
        this.activity = activity;
        this.initDateTime = initDateTime;
        this.listener = listener;
    }

    /**
     * The date picked last, yyyy-MM-dd.
     */
    public static String getDateTime() {
        return dateTime;
    }

    /**
     * Shows the dialog starting at currentText (yyyy-MM-dd), or at the default date when
     * currentText is no date. OK writes the date into target.
     */
    public AlertDialog dateTimePickDialog(final TextView target, String currentText) {
        // For example, "2015-03-07" opens at 7 March 2015. If that text is empty and initDateTime
        // is "1990年9月18日", the dialog opens at 18 September 1990. If both fail to parse, it opens
        // at the current date.
        Calendar calendar = parse(currentText, DATE_FORMAT);
        if (calendar == null) {
            calendar = parse(initDateTime, INIT_DATE_FORMAT);
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        final DatePicker datePicker = new DatePicker(activity);
        // Calendar.MONTH is zero-based, like DatePicker's month, so it passes straight through:
        // September is 8.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        // ad is null until show() returns, which is why onDateChanged checks it before setting the
        // title.
        ad = new AlertDialog.Builder(activity)
                .setTitle(format(datePicker))
                .setView(datePicker)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clearing focus commits a value typed into the picker's text fields
                        // before it is read.
                        datePicker.clearFocus();
                        dateTime = format(datePicker);
                        target.setText(dateTime);
                        if (listener != null) {
                            listener.changeTitleEnabled();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        return ad;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (ad != null) {
            ad.setTitle(format(view));
        }
    }

    private static String format(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set; the time of day stays as now, which the format
        // ignores.
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        // A new formatter is built on each call.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    private static Calendar parse(String text, String pattern) {
        // Empty text gives null, so the caller moves on to its next fallback.
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // "0000-00-00" and the like are no date
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(text));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
