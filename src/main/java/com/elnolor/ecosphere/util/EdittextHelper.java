/*
 * Static checks on text typed into fields: length limits, blank text, emoji, mobile-number form,
 * email form, special characters and a count of Chinese characters. Only lengthFilter and
 * checkInputRight show tips; the other methods just return a result.
 */
package com.elnolor.ecosphere.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.widget.EditText;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.InteractivePrompt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EdittextHelper {

    /**
     * Inclusive bounds, counted in UTF-16 chars.
     */
    private static final int USERNAME_MIN_LENGTH = 1;
    private static final int USERNAME_MAX_LENGTH = 16;
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 32;

    /**
     * Covers ASCII punctuation plus full-width punctuation. '-' and '_' are not in the class, so
     * they pass.
     */
    private static final Pattern SPECIAL = Pattern
            .compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘；：”“’。，、？]");
    /**
     * Exactly 11 digits with a leading 1: "12345678901" matches, while "+" prefixes, spaces and a
     * 12th digit fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * One match per ideograph in this CJK range.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * Keeps the text of editText at most maxLength long; input past that is cut and tip is shown.
     */
    public static void lengthFilter(final Context context, EditText editText, final int maxLength, final String tip) {
        // setFilters replaces any filters already on the field, including a maxLength set in the
        // layout.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The parent returns null when the whole input fits. Non-null means it was cut,
                // possibly to nothing. With maxLength 16, 15 chars present and a 3-char paste, 1
                // char is kept and the tip shows.
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) {
                    InteractivePrompt.tip(context, tip);
                }
                return result;
            }
        } });
    }

    public static boolean usernameLeng(String username) {
        // An emoji counts as 2 here. A null argument throws.
        return username.length() >= USERNAME_MIN_LENGTH && username.length() <= USERNAME_MAX_LENGTH;
    }

    public static boolean passwordLeng(String password) {
        return password.length() >= PASSWORD_MIN_LENGTH && password.length() <= PASSWORD_MAX_LENGTH;
    }

    /**
     * True for null or blank text.
     */
    public static boolean checkStrIsEmpty(String str) {
        // trim also removes control chars, so a string made only of tabs or newlines counts as
        // empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean containsEmoji(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (isEmojiCharacter(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    // Emoji lie outside the basic plane (surrogate pairs) or among the symbols the ranges skip.
    private static boolean isEmojiCharacter(char c) {
        // 'A' (0x41) falls inside a kept range, so it is false. A surrogate half (0xD800–0xDFFF)
        // falls outside every range, so any character beyond the basic plane is caught. So are
        // 0x2101–0x2BFF, 0xFFFE–0xFFFF, and control chars other than tab, LF and CR.
        return !(c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0x2100)
                || (c >= 0x2C00 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD));
    }

    /**
     * Checks an 11-digit mobile number; when it is wrong the reason is shown here.
     */
    public static boolean checkInputRight(Context context, String mobile) {
        // Blank is checked first, so blank input gets the empty message rather than the format
        // one.
        if (checkStrIsEmpty(mobile)) {
            InteractivePrompt.tip(context, context.getString(R.string.Mobile_phone_number_can_not_be_empty));
            return false;
        }
        if (!MOBILE.matcher(mobile).matches()) {
            InteractivePrompt.tip(context, context.getString(R.string.Phone_number_format_is_not_correct));
            return false;
        }
        return true;
    }

    public static boolean isEmail(String str) {
        // matches() needs the whole string to be one address; surrounding spaces make it false.
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    public static boolean isContainsSpecial(String str) {
        return SPECIAL.matcher(str).find();
    }

    public static int getChineseNum(String str) {
        int count = 0;
        Matcher matcher = CHINESE.matcher(str);
        while (matcher.find()) {
            count++;
        }
        return count;
    }
}
