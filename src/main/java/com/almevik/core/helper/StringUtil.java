package com.almevik.core.helper;

import java.text.NumberFormat;
import java.util.Locale;

public final class StringUtil {
    private StringUtil() {
    }

    /** A whole amount with grouping separators: 2000 becomes "2,000". */
    public static String formatMoney(int amount) {
        return NumberFormat.getIntegerInstance(Locale.US).format(amount);
    }
}
