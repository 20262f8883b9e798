/*
 * Mutable record of one account's name, id, email, phone number, info text and balance, with -1
 * and empty strings as unset values. The shorter constructors leave the fields they do not take at
 * their declared defaults.
 */
package com.dranolin.anBillsdelegateelictricity;

public class UserAccount {
    private String uName = "", email = "", phoneNo = "", userInfo = "";
    private long accountID = -1;
    private double balance = 0;

    public UserAccount() {
        accountID = -1;
        uName = "";
        balance = 0;
        email = "";
        userInfo = "";
        phoneNo = "";
    }

    /**
     * Email, phone, info text and balance keep their declared defaults of empty text and zero.
     */
    public UserAccount(String uName, long accountID) {
        this.uName = uName;
        this.accountID = accountID;
    }

    public UserAccount(String uName, long accountID, String email) {
        this.uName = uName;
        this.accountID = accountID;
        this.email = email;
    }

    public UserAccount(String uName, long accountID, String email, String userInfo) {
        this.uName = uName;
        this.accountID = accountID;
        this.email = email;
        this.userInfo = userInfo;
    }

    public String getuName() {
        return uName;
    }

    public long getAccountID() {
        return accountID;
    }

    public double getBalance() {
        return balance;
    }

    public String getEmail() {
        return email;
    }

    /**
     * An empty userInfo is replaced by "-1" and stored, so after the first call the field itself
     * holds "-1". Passing null to setUserInfo makes this call throw.
     */
    public String getUserInfo() {
        if (userInfo.equals(""))
            userInfo = "-1";
        return userInfo;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Resets the id, name, balance, email and phone, but leaves userInfo as it is, so a cleared
     * account still returns its old info text.
     */
    void clear() {
        accountID = -1;
        uName = "";
        balance = 0;
        email = "";
        phoneNo = "";
    }
}
