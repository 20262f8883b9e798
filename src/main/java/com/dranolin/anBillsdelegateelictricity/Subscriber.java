/*
 * Holds one subscriber's account, meter, currency and money figures as a mutable bean. Ids of -1,
 * empty strings and zero amounts mark unset values, both after construction and after ClearData.
 * SubscriberList reads these values through the getters to fill each list row.
 */
package com.dranolin.anBillsdelegateelictricity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Subscriber {
    /**
     * A value of -1 in any of these ids means "not set"; SubscriberList.getItemId hands ID
     * straight to the list, so an unset subscriber reports id -1.
     */
    private long ID, accountID, meterID, currencyID;
    private String subName, tellNo, meterName, currencyName, lastPay;
    private double subAmount, amount, lastRead, balance;

    /**
     * Sets the same unset values as ClearData, so a new instance and a cleared one cannot be told
     * apart.
     */
    public Subscriber() {
        ID = -1;
        accountID = -1;
        meterID = -1;
        currencyID = -1;
        subName = "";
        tellNo = "";
        meterName = "";
        currencyName = "";
        subAmount = 0;
        amount = 0;
        lastRead = 0;
        balance = 0;
        lastPay = "";
    }

    /**
     * Uses US symbols whatever the device locale, with comma grouping and at most four decimals
     * and no trailing zeros, so 1234.5 gives "1,234.5" and 2.123456 rounds to "2.1235".
     */
    String formatAmount(double mAmount) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(mAmount);
    }

    /**
     * Resets every field to the constructor's values, so one instance can be reused for another
     * subscriber without stale values carrying over.
     */
    public void ClearData() {
        ID = -1;
        accountID = -1;
        meterID = -1;
        currencyID = -1;
        subName = "";
        tellNo = "";
        meterName = "";
        currencyName = "";
        subAmount = 0;
        amount = 0;
        lastRead = 0;
        balance = 0;
        lastPay = "";
    }

    public long getAccountID() {
        return accountID;
    }

    public double getAmount() {
        return amount;
    }

    public double getBalance() {
        return balance;
    }

    public long getCurrencyID() {
        return currencyID;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public long getID() {
        return ID;
    }

    public String getLastPay() {
        return lastPay;
    }

    public double getLastRead() {
        return lastRead;
    }

    public long getMeterID() {
        return meterID;
    }

    public String getMeterName() {
        return meterName;
    }

    public double getSubAmount() {
        return subAmount;
    }

    public String getSubName() {
        return subName;
    }

    public String getTellNo() {
        return tellNo;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCurrencyID(long currencyID) {
        this.currencyID = currencyID;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public void setLastPay(String lastPay) {
        this.lastPay = lastPay;
    }

    public void setLastRead(double lastRead) {
        this.lastRead = lastRead;
    }

    public void setMeterID(long meterID) {
        this.meterID = meterID;
    }

    public void setMeterName(String meterName) {
        this.meterName = meterName;
    }

    public void setSubAmount(double subAmount) {
        this.subAmount = subAmount;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setTellNo(String tellNo) {
        this.tellNo = tellNo;
    }
}
