/*
 * Static helpers for exact decimal money arithmetic. Numbers are turned into BigDecimal through
 * their string form, so a double 0.1 becomes exactly 0.1 rather than its binary value.
 */
package com.cylanex.sdk.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额的十进制精确运算
 */
public class BigDecimalHelper {
    public static BigDecimal format(String value) {
        // Null or empty text gives zero; other text is trimmed and parsed, and non-numeric text
        // throws NumberFormatException.
        return TextHelper.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value.trim());
    }

    public static BigDecimal format(Number value, int scale, RoundingMode mode) {
        return toDecimal(value).setScale(scale, mode);
    }

    public static String formatAmount(Number value, int scale, RoundingMode mode) {
        return format(value, scale, mode).toPlainString();
    }

    /**
     * 乘积去掉末尾的0，如 3.5 x 100 为 350
     */
    public static BigDecimal multiply(Number v1, Number v2) {
        // 3.5 x 100 gives 350.0, and stripTrailingZeros turns that into 3.5E+2 with scale -1;
        // resetting to scale 0 makes it print as 350.
        BigDecimal product = toDecimal(v1).multiply(toDecimal(v2)).stripTrailingZeros();
        return product.scale() < 0 ? product.setScale(0) : product;
    }

    public static BigDecimal subtract(Number v1, Number v2) {
        return toDecimal(v1).subtract(toDecimal(v2));
    }

    public static String getCurrencySymbol() {
        return "￥";
    }

    private static BigDecimal toDecimal(Number value) {
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }
}
