/*
 * Mutable record of one app user: name, phone, user name, and the times of entry, activation and
 * stopping, together with who activated or stopped the user and why. It also carries admin, active
 * and stopped flags and two amounts. Strings start empty and ID starts at -1, while the flags
 * start false and the amounts start at zero. The class keeps no rule between fields, so the active
 * and stopped flags can both be true at once.
 */
package com.dranolin.anBillsdelegateelictricity;

public class UserApp {
    private String userAppName = "", tellNo = "", enterTime = "", userName = "", activeTime = "", userActive = "";
    private String stopTime = "", userStop = "", reasonStop = "";
    /**
     * These flags are never set in the constructor, so they start false by Java's default.
     */
    private boolean isAdmin, isActive, isStop;
    private double amountSlating = 0;
    private long ID;

    /**
     * Resets the id and the strings only; the flags and both amounts keep their field defaults of
     * false and zero.
     */
    public UserApp() {
        ID = -1;
        userAppName = "";
        tellNo = "";
        enterTime = "";
        userName = "";
        activeTime = "";
        userActive = "";
        stopTime = "";
        reasonStop = "";
        userStop = "";
    }

    public String getReasonStop() {
        return reasonStop;
    }

    public void setReasonStop(String reasonStop) {
        this.reasonStop = reasonStop;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public long getID() {
        return ID;
    }

    public String getUserAppName() {
        return userAppName;
    }

    public String getTellNo() {
        return tellNo;
    }

    public String getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(String enterTime) {
        this.enterTime = enterTime;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public String getUserActive() {
        return userActive;
    }

    public void setUserActive(String userActive) {
        this.userActive = userActive;
    }

    public String getUserStop() {
        return userStop;
    }

    public void setUserStop(String userStop) {
        this.userStop = userStop;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public double getAmountSlating() {
        return amountSlating;
    }

    public void setAmountSlating(double amountSlating) {
        this.amountSlating = amountSlating;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public void setUserAppName(String userAppName) {
        this.userAppName = userAppName;
    }

    public void setTellNo(String tellNo) {
        this.tellNo = tellNo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Declared after the methods but initialized to zero like the other fields, before any
     * constructor body runs.
     */
    private double balance = 0;
}
