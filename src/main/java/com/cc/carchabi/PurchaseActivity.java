/*
 * Collects seven order fields and hands them to an email app as a pre-filled message. Tapping
 * order first checks for an active network, then pings a host on a background thread, and only
 * after a successful ping calls sendEmail back on the UI thread. sendEmail requires every field to
 * be filled, builds an ACTION_SEND intent with a fixed recipient, subject and body, opens a
 * chooser and then clears the form. Back needs a second press within three seconds to finish,
 * tracked by the exit flag.
 */
package com.cc.carchabi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

public class PurchaseActivity extends AppCompatActivity {

    Button order;
    EditText name, user_email, city, phone_no, car_model, year,cell_model;
    /**
     * Set by the first back press and reset to false by a delayed runnable three seconds later; a
     * back press while it is true finishes the activity.
     */
    private Boolean exit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        order = findViewById(R.id.order);
        name = findViewById(R.id.name);
        user_email = findViewById(R.id.email);
        phone_no = findViewById(R.id.phone_no);
        car_model = findViewById(R.id.car_model);
        year = findViewById(R.id.year);
        cell_model = findViewById(R.id.cell_model);
        city = findViewById(R.id.city);


        order.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cheap network-info check runs first, then the ping, off the UI thread, which
                // shows the connection actually reaches the internet. Each failure shows its own toast.
                if (isNetworkConnected()) {
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            return isOnline();
                        }

                        @Override
                        protected void onPostExecute(Boolean online) {
                            if (online) {
                                sendEmail();
                            } else {
                                Toast.makeText(getApplicationContext(), "Internet Connection is Not Available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Internet Connection is Required to order Car Chabi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Only tests that an active network record exists; whether it reaches the internet is left to
     * isOnline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Blocks until the ping process ends, so it must run off the UI thread, as doInBackground
     * does. The host comes from the ping.address system property or the default address; exit code
     * 0 means a reply came back. An IOException or interruption gives false.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + System.getProperty("ping.address", "8.8.8.8"));
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e) { e.printStackTrace(); } catch (InterruptedException e) { e.printStackTrace(); }

        return false;
    }

        /**
         * Any empty field stops the order: for example, with only year left blank, the toast
         * appears and no field is cleared.
         */
        public  void sendEmail() {

            String Name = name.getText().toString();
            String User_email = user_email.getText().toString();
            String Phone = phone_no.getText().toString();
            String Car_model = car_model.getText().toString();
            String Year = year.getText().toString();
            String City = city.getText().toString();
            String Phone_model = cell_model.getText().toString();

            // A field holding only spaces is not equal to "" and passes the check.
            if (!Name.equals("") && !User_email.equals("") && !Phone.equals("") && !Car_model.equals("") && !Year.equals("") && !City.equals("") && !Phone_model.equals("")) {

                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"orders@shop.example"});
                Email.putExtra(Intent.EXTRA_SUBJECT, "Hi Car Chabi");
                Email.putExtra(Intent.EXTRA_TEXT,"Name: " + Name + "\nPhone Number: " + Phone + "\nEmail: " + User_email + "\nCar Model: " + Car_model
                        + "\nYear: " + Year + "\nPhone Model:" + Phone_model + "\nCity: " + City);
                // The message/rfc822 type limits the chooser to apps that handle email messages.
                Email.setType("message/rfc822");

                // startActivity returns at once, so the fields below are cleared whether or not
                // the user actually sends the mail.
                startActivity(Intent.createChooser(Email, "Choose an Email client :"));

                name.setText("");
                user_email.setText("");
                phone_no.setText("");
                car_model.setText("");
                year.setText("");
                cell_model.setText("");
                city.setText("");


            } else  {
                Toast.makeText(this,"All Fields are Compulsory for order",Toast.LENGTH_SHORT).show();
            }
        }




    @Override
    public void onBackPressed() {
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler posts to the main looper, so exit is reset on the same thread that reads
            // it, 3000 ms after the first press.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }

    }
}
