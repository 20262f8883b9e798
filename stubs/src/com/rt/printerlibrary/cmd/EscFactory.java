/*
 * Stand-in for the Rongta printer SDK (stubs/): the members this app calls, written for it. The
 * printer is a device and is not rebuilt: PrinterInterface keeps the bytes it is sent.
 */
package com.rt.printerlibrary.cmd;

import com.rt.printerlibrary.factory.cmd.CmdFactory;

public class EscFactory implements CmdFactory {
    @Override
    public Cmd create() {
        return new Cmd();
    }
}
