/*
 * Builds its list view in code from the bonded devices, read once in onCreate, and returns a
 * result to the caller that started it. The text rows and the device list share one order, so a
 * row's position indexes the device directly.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices; a tap returns the device's address under
 * EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that leaving with Back before any tap reports a cancel with no data.
        setResult(Activity.RESULT_CANCELED);
        final ArrayList<BluetoothDevice> devices = new ArrayList<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        ArrayList<String> names = new ArrayList<>();
        for (BluetoothDevice device : devices)
            names.add(device.getName() + "\n" + device.getAddress());
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, devices.get(position).getAddress());
                // The result is OK with an address only after a tap, and finishing hands it to the
                // caller.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        setContentView(listView);
    }
}
