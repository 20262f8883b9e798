/*
 * Copies the bonded-device set into a list once, when the dialog is built, and labels each entry
 * with the device name and address on two lines. The labels are made from that list in the same
 * order, so the index the dialog reports for a tap picks the matching device from the same list.
 * The listener must be set before the tap, and the list is not refreshed while the dialog is open.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices and hands the one tapped to its listener.
 */
public class BluetoothDeviceChooseDialog extends DialogFragment {
    private onDeviceItemClickListener onDeviceItemClickListener;

    public interface onDeviceItemClickListener {
        void onDeviceItemClick(BluetoothDevice device);
    }

    public void setOnDeviceItemClickListener(onDeviceItemClickListener listener) {
        onDeviceItemClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<BluetoothDevice> devices = new ArrayList<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = devices.get(i).getName() + "\n" + devices.get(i).getAddress();
        return new AlertDialog.Builder(getActivity())
                .setTitle("اختر الطابعة")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, a tap only closes the dialog.
                        if (onDeviceItemClickListener != null)
                            onDeviceItemClickListener.onDeviceItemClick(devices.get(which));
                    }
                })
                .create();
    }
}
