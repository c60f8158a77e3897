package com.cylanex.sdk.core;

import static org.junit.Assert.assertEquals;

import com.cylanex.sdk.core.util.BigDecimalHelper;

import org.junit.Test;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalHelperTest {

    @Test
    public void arithmeticIsExactDecimal() {
        // 100 - 100 x 8 x 0.1: the discount of an 8折 order
        BigDecimal discount = BigDecimalHelper.subtract(100.0, BigDecimalHelper.multiply(BigDecimalHelper.multiply(100.0, 8.0), 0.1));
        assertEquals(0, discount.compareTo(new BigDecimal("20")));
        assertEquals(0, BigDecimalHelper.subtract(0.3, 0.1).compareTo(new BigDecimal("0.2")));
        assertEquals("350", BigDecimalHelper.multiply(3.5, 100).toString());
        assertEquals("0.7", BigDecimalHelper.multiply(0.07, 10).toString());
    }

    @Test
    public void formattingTruncatesAndReadsEmptyAsZero() {
        assertEquals("12.34", BigDecimalHelper.formatAmount(12.349, 2, RoundingMode.DOWN));
        assertEquals("5.00", BigDecimalHelper.formatAmount(5, 2, RoundingMode.DOWN));
        assertEquals(0, BigDecimalHelper.format("").signum());
        assertEquals(new BigDecimal("9.99"), BigDecimalHelper.format(new BigDecimal("9.999"), 2, RoundingMode.DOWN));
    }
}
