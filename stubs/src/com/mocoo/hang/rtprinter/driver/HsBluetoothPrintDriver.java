/*
 * Stand-in for the Rongta Bluetooth print driver (stubs/): the members this app calls. The
 * printer is a device and is not rebuilt; this driver is never linked to one, and says so.
 */
package com.mocoo.hang.rtprinter.driver;

import android.os.Handler;

public class HsBluetoothPrintDriver {
    private static HsBluetoothPrintDriver instance;
    private Handler handler;
    private boolean connected = false;

    public static synchronized HsBluetoothPrintDriver getInstance() {
        if (instance == null)
            instance = new HsBluetoothPrintDriver();
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean IsNoConnection() {
        return !connected;
    }

    public void stop() {
        connected = false;
    }
}
