package com.melvivio.crm.Utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets a numeric field take at most digitsBeforeDot digits before the decimal point, at most
 * digitsAfterDot after it, and no value above maxValue (the service report's readings and charges).
 * An edit that would break a limit is refused.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final Pattern pattern;
    private final double maxValue;

    public DecimalDigitsInputFilter(int digitsBeforeDot, int digitsAfterDot, double maxValue) {
        this.pattern = Pattern.compile("[0-9]{0," + digitsBeforeDot + "}(\\.[0-9]{0," + digitsAfterDot + "})?");
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (!pattern.matcher(result).matches()) {
            return "";
        }
        if (!result.isEmpty() && !result.equals(".") && Double.parseDouble(result) > maxValue) {
            return "";
        }
        return null;
    }
}
