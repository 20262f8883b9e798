/*
 * Stand-in for the Rongta printer SDK (stubs/): the members this app calls, written for it. The
 * printer is a device and is not rebuilt: PrinterInterface keeps the bytes it is sent.
 */
package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.printer.RTPrinter;

public class PinPrinterFactory extends PrinterFactory {
    @Override
    public RTPrinter create() {
        return new RTPrinter();
    }
}
