/*
 * Stand-in for the Rongta printer SDK (stubs/): the members this app calls, written for it. The
 * printer is a device and is not rebuilt: PrinterInterface keeps the bytes it is sent.
 */
package com.rt.printerlibrary.printer;

import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.enumerate.ConnectStateEnum;
import com.rt.printerlibrary.exception.SdkException;

public class RTPrinter {
    private PrinterInterface printerInterface;

    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    public PrinterInterface getPrinterInterface() {
        return printerInterface;
    }

    public void connect(Object config) throws SdkException {
        if (printerInterface == null)
            throw new SdkException("No printer interface");
        printerInterface.connect(config);
    }

    public ConnectStateEnum getConnectState() {
        return printerInterface == null ? ConnectStateEnum.NoConnect : printerInterface.getConnectState();
    }

    public void writeMsgAsync(byte[] data) {
        try {
            printerInterface.write(data);
        } catch (SdkException ex) {
            throw new IllegalStateException(ex.getMessage());
        }
    }
}
