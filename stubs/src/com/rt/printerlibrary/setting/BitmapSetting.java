/*
 * Stand-in for the Rongta printer SDK (stubs/): the members this app calls, written for it. The
 * printer is a device and is not rebuilt: PrinterInterface keeps the bytes it is sent.
 */
package com.rt.printerlibrary.setting;

public class BitmapSetting {
    private int bimtapLimitWidth = 384;

    public void setBimtapLimitWidth(int bimtapLimitWidth) {
        this.bimtapLimitWidth = bimtapLimitWidth;
    }

    public int getBimtapLimitWidth() {
        return bimtapLimitWidth;
    }
}
