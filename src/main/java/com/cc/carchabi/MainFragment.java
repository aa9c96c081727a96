/*
 * Setup screen that MainActivity opens when no bonded device named "Car Chabi" is found and the
 * terms were accepted. One button opens the system Bluetooth settings for pairing, and the other
 * opens PurchaseActivity.
 */
package com.cc.carchabi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class MainFragment extends AppCompatActivity {
    public Button paired,purchase;
private Boolean exit = false;
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_fragment);
    paired = findViewById(R.id.pairedButton);
    purchase = findViewById(R.id.buttonBuy);
    paired.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(getApplicationContext(), "Search and Paired With Car Chabi Device and restart application", Toast.LENGTH_LONG).show();
            // The activity finishes after opening settings, so after pairing, the relaunched app's
            // MainActivity looks for the device again.
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            finish();
        }
    });
    purchase.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(),PurchaseActivity.class);
            startActivity(intent);
        }
    });
}

    @Override
    public void onBackPressed() {
        // Same double-press exit as MainActivity: Back must be pressed twice within 3 seconds to
        // finish.
        if (exit) {
            finish();
        } else {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);
        }
    }
}
