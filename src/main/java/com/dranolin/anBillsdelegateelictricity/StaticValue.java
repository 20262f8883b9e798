package com.dranolin.anBillsdelegateelictricity;

import java.util.ArrayList;

public class StaticValue {
    /**
     * Shared mutable list with no synchronization; every screen that touches it sees the same
     * contents for the life of the process.
     */
    public static ArrayList<SalesModel> arrayListSalesModel = new ArrayList<>();
    public static boolean isPrinterConnected = false;
    // change info for every branch
    public static final String BRANCH_ADDRESS = "00000, Example City, Example Country"; // do not use new line
    /**
     * Percentage value, so 10.0 means 10%.
     */
    public static final double VAT = 10.0; // Value added tax 10%
    public static final String VAT_REGISTRATION_NUMBER = "8877BD9877"; // VAT registration number
    public static final String CURRENCY = "EUR";
}
