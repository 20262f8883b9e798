/*
 * Stand-in for the Rongta printer SDK (stubs/): the members this app calls, written for it. The
 * printer is a device and is not rebuilt: PrinterInterface keeps the bytes it is sent.
 */
package com.rt.printerlibrary.connect;

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.enumerate.ConnectStateEnum;
import com.rt.printerlibrary.exception.SdkException;

import java.io.ByteArrayOutputStream;

/**
 * The link to one printer. Connecting needs a paired Bluetooth device; what is written is kept,
 * in order, where a test reads it with getSentBytes().
 */
public class PrinterInterface {
    private Object configObject;
    private ConnectStateEnum connectState = ConnectStateEnum.NoConnect;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    public void setConfigObject(Object configObject) {
        this.configObject = configObject;
    }

    public void connect(Object config) throws SdkException {
        if (!(config instanceof BluetoothEdrConfigBean) || ((BluetoothEdrConfigBean) config).bluetoothDevice == null)
            throw new SdkException("No Bluetooth device to connect to");
        configObject = config;
        connectState = ConnectStateEnum.Connected;
    }

    public ConnectStateEnum getConnectState() {
        return connectState;
    }

    public synchronized void write(byte[] data) throws SdkException {
        if (connectState != ConnectStateEnum.Connected)
            throw new SdkException("Printer not connected");
        sent.write(data, 0, data.length);
    }

    public synchronized byte[] getSentBytes() {
        return sent.toByteArray();
    }
}
