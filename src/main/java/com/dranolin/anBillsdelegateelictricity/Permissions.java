/*
 * Holds a notes string and nine boolean flags named per1 to per9, each with a getter and a setter,
 * plus ClearData to reset them. The class enforces no rule between the flags, so any combination
 * can be set, and notes starts as "" rather than null.
 */
package com.dranolin.anBillsdelegateelictricity;

public class Permissions {
    private String notes = "";
    private boolean per1;
    private boolean per2;
    private boolean per3;
    private boolean per4;
    private boolean per5;
    private boolean per6;
    private boolean per7;
    private boolean per8;
    private boolean per9;

    /**
     * Returns the object to the state of a new instance: empty notes and all nine flags false. A
     * flag added later must also be reset here.
     */
    public void ClearData() {
        this.notes = "";
        this.per1 = false;
        this.per2 = false;
        this.per3 = false;
        this.per4 = false;
        this.per5 = false;
        this.per6 = false;
        this.per7 = false;
        this.per8 = false;
        this.per9 = false;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isPer1() {
        return per1;
    }

    public boolean isPer2() {
        return per2;
    }

    public boolean isPer3() {
        return per3;
    }

    public boolean isPer4() {
        return per4;
    }

    public boolean isPer5() {
        return per5;
    }

    public boolean isPer6() {
        return per6;
    }

    public boolean isPer7() {
        return per7;
    }

    public boolean isPer8() {
        return per8;
    }

    public boolean isPer9() {
        return per9;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPer1(boolean per1) {
        this.per1 = per1;
    }

    public void setPer2(boolean per2) {
        this.per2 = per2;
    }

    public void setPer3(boolean per3) {
        this.per3 = per3;
    }

    public void setPer4(boolean per4) {
        this.per4 = per4;
    }

    public void setPer5(boolean per5) {
        this.per5 = per5;
    }

    public void setPer6(boolean per6) {
        this.per6 = per6;
    }

    public void setPer7(boolean per7) {
        this.per7 = per7;
    }

    public void setPer8(boolean per8) {
        this.per8 = per8;
    }

    public void setPer9(boolean per9) {
        this.per9 = per9;
    }
}
