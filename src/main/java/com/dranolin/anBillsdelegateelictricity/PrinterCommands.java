package com.dranolin.anBillsdelegateelictricity;

/**
 * ESC/POS commands.
 */
public class PrinterCommands {
    /**
     * GS V 66 0: feeds the paper to the cutter, then cuts it.
     */
    public static final byte[] FEED_PAPER_AND_CUT = {0x1D, 0x56, 66, 0x00};
}
