package com.dranolin.anBillsdelegateelictricity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utility {

    public static String doubleFormatter(double value) {
        // English digits for this call only; the process's default locale is left alone.
        // Always two decimals and at least one integer digit, with no grouping, e.g. 5 gives
        // "5.00" and 1234.567 gives "1234.57".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(new Locale("en")));
        return decimalFormat.format(value);
    }
}
