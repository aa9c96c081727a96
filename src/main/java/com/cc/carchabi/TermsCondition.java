/*
 * Gates entry to the app behind accepting the terms. The checkbox listener mirrors its state into
 * termsAccept, and the next button reads it: when accepted it stores terms as "Yes" in private
 * shared preferences, then picks the next screen by scanning bonded Bluetooth devices for one
 * named "Car Chabi". Without acceptance only a toast is shown. Back needs a second press within
 * three seconds to finish, tracked by the exit flag.
 */
package com.cc.carchabi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.util.Set;

public class TermsCondition extends AppCompatActivity {

    CheckBox accept;
    Button next;
    /**
     * Starts false and changes only through the checkbox listener, so next refuses until the box
     * has been ticked.
     */
    boolean termsAccept = false;
    private Set<BluetoothDevice> pairedDevices;
    private ArrayAdapter adapter;
    private BluetoothAdapter BA;
    private BluetoothDevice dev;
    private Boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_condition);
        accept = findViewById(R.id.checkTerms);
        next = findViewById(R.id.next);

        accept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAccept = isChecked;
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (termsAccept) {
                    // commit writes synchronously, so the acceptance flag is stored before any
                    // screen is launched.
                    SharedPreferences mySharedPref = getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = mySharedPref.edit();
                    edit.putString("terms", "Yes");
                    edit.commit();


                    BA = BluetoothAdapter.getDefaultAdapter();
                    pairedDevices = BA.getBondedDevices();
                    adapter = new ArrayAdapter(TermsCondition.this, android.R.layout.simple_list_item_1);
                    Set<BluetoothDevice> pairedDevices = BA.getBondedDevices();
                    // Each bonded device up to the first one named exactly "Car Chabi" starts an
                    // activity: MainFragment for any other, then MainActivity, which clears them
                    // and ends the loop. With no bonded devices, only MainFragment opens.
                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice device : pairedDevices) {
                            adapter.add(device.getName());
                            // The match is exact and case-sensitive; calling equals on the literal
                            // means a device with a null name is treated as a non-match rather
                            // than throwing.
                            if ("Car Chabi".equals(device.getName())) {

                                dev = device;
                                Intent intent = new Intent(TermsCondition.this, MainActivity.class);
                                // NEW_TASK with CLEAR_TASK replaces the whole task, so back from
                                // the new screen does not return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                break;
                            } else {
                                // Example: with bonded devices iterated as a headset then "Car
                                // Chabi", MainFragment is launched for the headset and
                                // MainActivity next, whose clear-task launch replaces it; the
                                // outcome depends on the set's iteration order.
                                Intent intent = new Intent(TermsCondition.this, MainFragment.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);

                            }
                        }
                    } else {
                        // With no bonded devices, MainFragment opens directly.
                        Intent intent = new Intent(TermsCondition.this, MainFragment.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);

                    }


                } else {
                    // Nothing is stored and no screen opens while the box is unticked.
                    Toast.makeText(TermsCondition.this, "Please Accept the Terms and Condition", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // Resets exit on the main looper 3000 ms later, so only a second press inside that
            // window finishes the activity.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }

    }
}
