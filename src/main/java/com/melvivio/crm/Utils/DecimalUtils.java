/*
 * Truncates toward zero to the given number of decimal places: round(-2.789, 2) gives -2.78, not
 * -2.79.
 */
package com.melvivio.crm.Utils;

import java.math.BigDecimal;

public class DecimalUtils {
    public static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, BigDecimal.ROUND_DOWN).doubleValue();
    }

}
