/*
 * Activity whose onCreate only inflates its layout; it has no other behaviour.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AnwarCodeActive extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anwar_code_active);
    }
}
