package com.dranolin.anBillsdelegateelictricity;

import android.content.Context;

import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.EscFactory;
import com.rt.printerlibrary.enumerate.ConnectStateEnum;
import com.rt.printerlibrary.printer.RTPrinter;

public class PrintReceipt {

    /**
     * Prints the order's receipt on the connected printer: the app's name, the branch, the VAT
     * number and the number of items. False when no printer is connected.
     */
    public static boolean printBillFromOrder(Context context) {
        RTPrinter printer = BluetoothPrinterActivity.rtPrinter;
        // With no printer, or one that is not Connected, nothing is printed and the caller gets
        // false.
        if (printer == null || printer.getConnectState() != ConnectStateEnum.Connected)
            return false;
        Cmd escCmd = new EscFactory().create();
        String text = context.getString(R.string.app_name) + "\n" + StaticValue.BRANCH_ADDRESS + "\n"
                + StaticValue.VAT_REGISTRATION_NUMBER + "\n" + StaticValue.arrayListSalesModel.size() + "\n";
        // getBytes() uses the platform's default charset, so the Arabic app name prints only if
        // the printer reads that encoding.
        escCmd.append(text.getBytes());
        escCmd.append(escCmd.getCRCmd());
        escCmd.append(PrinterCommands.FEED_PAPER_AND_CUT);
        // The write is async, so true means the bytes were queued, not that the paper came out.
        printer.writeMsgAsync(escCmd.getAppendCmds());
        return true;
    }
}
