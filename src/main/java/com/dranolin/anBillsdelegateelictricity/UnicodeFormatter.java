package com.dranolin.anBillsdelegateelictricity;

public class UnicodeFormatter {

    /**
     * Two lower-case hex digits, e.g. 0x0F gives "0f".
     */
    public static String byteToHex(byte b) {
        char[] hexDigit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // The mask after the shift drops the copied sign bits. For example, (byte) 0xF0 >> 4 is
        // -1, masking gives 15, and the result is "f".
        char[] array = {hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]};
        return new String(array);
    }
}
