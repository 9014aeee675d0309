package io.tarmac.commons.utils;

import java.math.BigDecimal;

/**
 * Utils for BigDecimal
 */
public class BigDecimalUtils {
    /**
     * String as an argument. This string is translated to a BigDecimal value with a scale of 2.
     *
     * @param bigDecimalStr Big decimal string
     * @return BigDecimal, if operation not successful returns null
     */
    public static BigDecimal fromString(String bigDecimalStr) {
        if (bigDecimalStr == null) return null;
        try {
            // Rounds half up to two places, so "1.005" becomes 1.01 and "2" becomes 2.00.
            return new BigDecimal(bigDecimalStr).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (Exception e) {
            // Text that doesn't parse yields null instead of throwing.
            return null;
        }
    }

    /**
     * Double as an argument. This value is translated to a BigDecimal value.
     *
     * @param val Double value for which big decimal needs to be fetched
     * @return BigDecimal, if operation not successful returns null
     */
    public static BigDecimal fromDouble(Double val) {
        if (val == null) return null;
        // NaN and infinite values give text that doesn't parse, so they return null.
        return fromString(val.toString());
    }
}
