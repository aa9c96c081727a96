/*
 * Remote control screen for a Bluetooth key fob. On launch it switches the adapter on and looks
 * among bonded devices for one named "Car Chabi"; if found, it connects behind a splash layout,
 * otherwise it sends the user to the terms or setup screen. Each button starts an AsyncTask that
 * sends one command character over the shared RFCOMM socket and reads a one-byte reply. The task
 * then calls status() to fetch four state bytes and repaint the buttons, and returns a result code
 * that results() turns into a toast using the state fields status() just refreshed. All commands
 * share mmSocket and the bit fields, and the command methods replace mmSocket when they reconnect.
 */
package com.cc.carchabi;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements Task3_Results {
    private ImageView onAndOff, lockCar, unLockCar, startCar, utilities;
    private BluetoothAdapter BA;
    private Set<BluetoothDevice> pairedDevices;
    private ArrayAdapter adapter;
    double ratio;
    private ListView lv;
    private BluetoothDevice dev; // the device we need to connect to
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord; the socket made from it is kept
     * only when the reflective channel-1 socket cannot be created.
     */
    private final UUID WELL_KNOWN_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    private BluetoothSocket mmSocket; // the socket to communicate with the hardware
    private OutputStream mmOutStream;
    /**
     * Staging fields for the streams, fetched afresh from mmSocket before each exchange; if
     * fetching throws, they keep the streams of the previous socket.
     */
    private OutputStream tmpOut = null;
    private InputStream mmInStream;
    private InputStream tmpIn = null;
    private Boolean exit = false;
    private ProgressDialog progressDialog;
    public Task3_Results callBack;
    /**
     * State bytes as last read from the fob: 49 is the character '1', 48 is '0', and 0 means not
     * yet read or cleared before a new command. bitstart is also set to 48 by results() when the
     * car goes off, and deviceFound becomes 1 once a matching bonded device is seen.
     */
    private int tog = 0, deviceFound = 0, bitlock = 0, bitunlock = 0, biton = 0, bitoff = 0, bitstart = 0, bitacc = 0;
    private int select = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Height over width rounded to one decimal place; for 1920 by 1080 the quotient 1.777
        // times 10 rounds to 18, stored as 1.8.
        ratio = Math.round((double) height / width * 10) / 10.0;
        setContentView(R.layout.newlayout);
        onAndOff = findViewById(R.id.power);
        lockCar = findViewById(R.id.lock);
        unLockCar = findViewById(R.id.unlock);
        startCar = findViewById(R.id.ignition);
        utilities = findViewById(R.id.utility);
        // One dialog is shared by every command task; being non-cancelable, it covers the buttons
        // until the task's onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connecting....! Please Wait!");
        progressDialog.setCancelable(false);
        setButtons(); // setting the touch listeners for all the buttons for different operations
        BA = BluetoothAdapter.getDefaultAdapter();
        boolean enabling = true;
        if (!BA.isEnabled()) {
            enabling = BA.enable();
        }
        // wait until the adapter is switched on, unless switching it on failed
        while (enabling && !BA.isEnabled()) {
        }
        pairedDevices = BA.getBondedDevices();
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1);
        Set<BluetoothDevice> pairedDevices = BA.getBondedDevices();
        // Every bonded device's name goes into the list adapter; each one named "Car Chabi" sets
        // dev and starts its own connection Task, so with several such devices dev ends as the
        // last one matched.
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                adapter.add(device.getName());
                if ("Car Chabi".equals(device.getName())) {
                    dev = device;
                    deviceFound = 1;
                    // execute() runs onPreExecute at once on this thread, so the splash layout
                    // replaces the controls before onCreate returns.
                    new Task().execute();
                }
            }
        }
        // No matching device: the next screen depends on the "terms" preference, and only the
        // value "Yes" leads to the setup screen; a missing key or any other value leads to the
        // terms screen.
        if (deviceFound == 0) {
            SharedPreferences prefs_terms = getSharedPreferences("SHARED_PREF", MODE_PRIVATE);
            String terms = prefs_terms.getString("terms", "");
            if (terms.equals("Yes")) {
                Intent inte = new Intent(MainActivity.this, MainFragment.class);
                // NEW_TASK with CLEAR_TASK clears the current task, removing this activity, so
                // Back from the next screen does not return here.
                inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                inte.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(inte);
            } else {
                Intent in = new Intent(MainActivity.this, TermsCondition.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(in);
            }
        }
    }

    /*
     callback of the operation tasks; shows a message according to the result code
    */
    @Override
    public void results(int value) {
        // Lock and unlock only count as success when status() has just refreshed the matching byte
        // to '1'. The reconnect codes 17 and 11 also land here when the resend went through, as
        // does start's 14 when the resend read a reply into bitstart.
        if ((value == 7 || value == 17) && bitunlock == 49) {
            Toast.makeText(this, "Unlocked", Toast.LENGTH_SHORT).show();
        } else if ((value == 1 || value == 11) && bitlock == 49) {
            Toast.makeText(this, "Locked", Toast.LENGTH_SHORT).show();
        } else if (value == 2) {
            Toast.makeText(this, "On", Toast.LENGTH_SHORT).show();
        } else if (value == 12 && biton == 49) {
            Toast.makeText(this, "On", Toast.LENGTH_SHORT).show();
        } else if (value == 12 && biton == 48) {
            Toast.makeText(this, "Off", Toast.LENGTH_SHORT).show();
            // Marking ignition as '0' after the car goes off makes the next start press, once
            // power is on again, send a start command instead of reporting it already started.
            bitstart = 48;
        } else if (value == 3) {
            Toast.makeText(this, "Off", Toast.LENGTH_SHORT).show();
            bitstart = 48;
        } else if (value == 4 || (value == 14 && bitstart == 49)) {
            Toast.makeText(this, "Started ", Toast.LENGTH_SHORT).show();
            // The ignition image returns to unpressed 100 ms after the toast, undoing the pressed
            // image the start listener may have set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCar.setBackgroundResource(R.drawable.ignition_un);
                }
            }, 100);
        } else if (value == 14 && bitstart != 48) {
            Toast.makeText(this, "Out of Range", Toast.LENGTH_SHORT).show();
        } else if (value == 29 || (value == 14 && bitstart == 48)) {
            Toast.makeText(this, " Already Started ", Toast.LENGTH_SHORT).show();
            startCar.setBackgroundResource(R.drawable.ignition_un);
        } else if (value == 5) {
            // Codes 5 and 6 are acc()'s replies '1' and '0'; 15 is its reconnect or read-failure
            // code, resolved below by bitacc.
            Toast.makeText(this, "Acc On", Toast.LENGTH_SHORT).show();
        } else if (value == 15 && bitacc == 49) {
            Toast.makeText(this, "Acc On", Toast.LENGTH_SHORT).show();
        } else if (value == 15 && bitacc == 48) {
            Toast.makeText(this, "Acc Off", Toast.LENGTH_SHORT).show();
        } else if (value == 6) {
            Toast.makeText(this, "Acc Off", Toast.LENGTH_SHORT).show();

        } else if (bitstart == 48) {
        } else {
            // Reached by any other code, such as -1 for an unexpected reply, or 1 whose refreshed
            // lock byte is not '1'. It only applies when bitstart is not 48; with bitstart 48 the
            // empty branch above shows nothing.
            Toast.makeText(this, "Out of Range", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    reads the status from the bluetooth socket and sets the button images according to the status
     */
    public void status() {
        // Called from the tasks' background threads; the button images are set on the UI thread.
        try {
            // Streams are taken from the current mmSocket because the command methods may have
            // replaced it while reconnecting.
            tmpOut = mmSocket.getOutputStream();
            tmpIn = mmSocket.getInputStream();
        } catch (IOException e) {
        }
        mmOutStream = tmpOut;
        mmInStream = tmpIn;
        try {
            // '9' requests the status; if the write fails, the method returns and the state fields
            // and images keep their previous values.
            mmOutStream.write('9');
        } catch (IOException e) {
            return;
        }
        try {
            // The reply is four bytes in a fixed order: unlock, lock, power, accessory; each
            // read() blocks until its byte arrives.
            bitunlock = mmInStream.read();
            bitlock = mmInStream.read();
            biton = mmInStream.read();
            bitacc = mmInStream.read();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            // The accessory and power images follow their bytes both ways; when power is not '1',
            // the ignition image is reset too.
            if (bitacc == 49) {
                utilities.setBackgroundResource(R.drawable.acc_p);
            } else {
                utilities.setBackgroundResource(R.drawable.acc_un);
            }
            if (biton == 49) {
                onAndOff.setBackgroundResource(R.drawable.on_p);
            } else {
                onAndOff.setBackgroundResource(R.drawable.on_un);
                startCar.setBackgroundResource(R.drawable.ignition_un);
            }
            if (bitunlock == 49) {
                unLockCar.setBackgroundResource(R.drawable.unlock_p);
                lockCar.setBackgroundResource(R.drawable.lock_un);
            }
            // The lock check runs after the unlock check, so if both bytes are '1' the lock images
            // stay; when neither is '1', both images are left as they were.
            if (bitlock == 49) {
                unLockCar.setBackgroundResource(R.drawable.unlock_un);
                lockCar.setBackgroundResource(R.drawable.lock_p);
            }
                }
            });
        } catch (IOException e) {
        }
    }

    /*
    the asynctask class which is used at the beginning and makes a connection to the device and displays a splash screen
     */
    public class Task extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before connecting, swapping in the splash screen.
            setContentView(R.layout.splash);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // connect() blocks until the socket connects or fails, so it runs on the worker
            // thread.
            connect();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Inflating the layout again creates new views, so the fields and touch listeners must
            // be reassigned; the ones set in onCreate belong to the replaced layout.
            setContentView(R.layout.newlayout);
            onAndOff = findViewById(R.id.power);
            lockCar = findViewById(R.id.lock);
            unLockCar = findViewById(R.id.unlock);
            startCar = findViewById(R.id.ignition);
            utilities = findViewById(R.id.utility);
            setButtons(); // setting the touch listeners for all the buttons for different operations
            // status() does blocking socket I/O and onPostExecute runs on the UI thread, so a
            // further task reads the state and repaints the buttons.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    status();
                    return null;
                }
            }.execute();

        }
    }
/*
used  to connect and create a socket connection
 */

    public void connect() {
        // A socket is first made from the service UUID, then replaced by one from
        // createRfcommSocket on channel 1, looked up by reflection. If the UUID call throws, tmp
        // stays null; if only the reflective step throws, the UUID socket is kept.
        BluetoothSocket tmp = null;

        try {
            tmp = dev.createRfcommSocketToServiceRecord(WELL_KNOWN_UUID);
            Method m = dev.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
            tmp = (BluetoothSocket) m.invoke(dev, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mmSocket = tmp;

        try {               //testing and connecting the socket
            // On a failed connect the socket is closed, and mmSocket still refers to it
            // afterwards.
            mmSocket.connect();
        } catch (IOException e) {
            try {
                mmSocket.close();
            } catch (IOException e1) {
            }
        }
    }

    /*
    initialize the touch listeners of all the different control buttons on the main UI for different operations
     */
    public void setButtons() {
        // Each listener consumes ACTION_DOWN so the view keeps receiving the gesture, starts its
        // task on ACTION_UP, and returns false for other actions. The listeners attach to the
        // current view fields, so this must run after those fields are found.
        utilities.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(event.getAction() == MotionEvent.ACTION_DOWN)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        new Task6(MainActivity.this).execute();
                        return true;
                    }
                    return false;
                }
                return true;
            }
        });

        // The mapping is utilities to Task6, unLockCar to Task3, lockCar to Task4, startCar to
        // Task7 and onAndOff to Task5.
        unLockCar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(event.getAction() == MotionEvent.ACTION_DOWN)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        new Task3(MainActivity.this).execute();
                        return true;
                    }
                    return false;
                }
                return true;
            }
        });
        lockCar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(event.getAction() == MotionEvent.ACTION_DOWN)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        new Task4(MainActivity.this).execute();
                        return true;
                    }
                    return false;
                }
                return true;
            }
        });

        startCar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!(event.getAction() == MotionEvent.ACTION_DOWN)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Decided from the last state bytes. Power on and started shows a message
                        // only; power on with ignition '0' shows the pressed image and starts;
                        // power '0' asks to turn the car on. Any other combination, e.g. biton
                        // still 0 before any status reply, or bitstart 0, starts without the
                        // pressed image.
                        if ((biton == 49) && (bitstart == 49)) {
                            Toast.makeText(MainActivity.this, "Already Started", Toast.LENGTH_SHORT).show();
                            startCar.setBackgroundResource(R.drawable.ignition_un);
                        } else if ((biton == 49) && (bitstart == 48)) {
                            startCar.setBackgroundResource(R.drawable.ignition_p);
                            new Task7(MainActivity.this).execute();
                        } else if ((biton == 48)) {
                            Toast.makeText(MainActivity.this, "Please Turn on the Car", Toast.LENGTH_SHORT).show();
                            return true;
                        } else {
                            new Task7(MainActivity.this).execute();
                        }

                        return true;
                    }
                    return false;
                }
                return true;
            }
        });
        onAndOff.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(event.getAction() == MotionEvent.ACTION_DOWN)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        new Task5(MainActivity.this).execute();
                        return true;
                    }
                    return false;
                }
                return true;
            }
        });
    }

    /*
    sends out the command and reads in the reply from the fob; used for locking the car
     */
    public int lock() {
        // Both lock bytes are cleared first, so a failed exchange cannot leave an earlier '1' for
        // results() to report; status() refreshes them afterwards when it succeeds.
        bitlock = 0;
        bitunlock = 0;
        try {
            // Streams come from the current mmSocket, since an earlier reconnect may have replaced
            // it.
            tmpOut = mmSocket.getOutputStream();
            tmpIn = mmSocket.getInputStream();
        } catch (IOException e) {
        }


        mmOutStream = tmpOut;
        mmInStream = tmpIn;

        try {
            mmOutStream.write('0');
        } catch (IOException e) {
            // the connection is lost: reconnect and send again
            close();
            // The new socket is built the same way as in connect().
            BluetoothSocket tmp = null;
            try {
                tmp = dev.createRfcommSocketToServiceRecord(WELL_KNOWN_UUID);
                Method m = dev.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                tmp = (BluetoothSocket) m.invoke(dev, 1);
            } catch (Exception e1) {
                e.printStackTrace();

            }
            mmSocket = tmp;

            try {               //testing and connecting the socket
                // After reconnecting, the recursive lock() resends the command and its return
                // value is dropped; 11 is returned either way, as when the connect fails.
                mmSocket.connect();
                lock();
            } catch (IOException cs) {
                try {
                    mmSocket.close();
                } catch (IOException ec) {

                    return 11;
                }
                return 11;
            }
            return 11;
        }

        try {
            // read() yields the reply byte, or -1 at end of stream; only 49 ('1') returns 1, and
            // any other value returns -1.
            bitlock = mmInStream.read();
            if (bitlock == 49) {
                return 1;
            } else {
                return -1;
            }
        } catch (IOException e) {

        }
        // Reached only when the read throws.
        return 11;
    }

    /*
    function for unlocking the car
     */
    public int unlock() {
        // Mirrors lock() with command '1', success code 7 and reconnect or read-failure code 17.
        bitunlock = 0;
        bitlock = 0;
        try {
            tmpOut = mmSocket.getOutputStream();
            tmpIn = mmSocket.getInputStream();
        } catch (IOException e) {
        }

        mmOutStream = tmpOut;
        mmInStream = tmpIn;

        try {
            mmOutStream.write('1');
        } catch (IOException e) {
            close();
            BluetoothSocket tmp = null;
            try {
                tmp = dev.createRfcommSocketToServiceRecord(WELL_KNOWN_UUID);
                Method m = dev.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                tmp = (BluetoothSocket) m.invoke(dev, 1);
            } catch (Exception e1) {
                e.printStackTrace();

            }
            mmSocket = tmp;

            try {               //testing and connecting the socket
                mmSocket.connect();
                // As in lock(), the resend's result is dropped and 17 is returned.
                unlock();
            } catch (IOException cs) {
                try {
                    mmSocket.close();
                } catch (IOException ec) {

                    return 17;
                }
                return 17;
            }
            return 17;

        }
        try {
            bitunlock = mmInStream.read();
            if (bitunlock == 49) {
                return 7;
            } else {
                return -1;
            }
        } catch (IOException e) {
        }
        return 17;
    }

    //////////for on/off
    public int on() {
        // Sends '2' and maps the reply: '1' gives 2, '0' gives 3, anything else -1, and 12 covers
        // reconnecting and a failed read. Only biton is cleared; the lock bytes are left as they
        // were.
        biton = 0;
        try {
            tmpOut = mmSocket.getOutputStream();
            tmpIn = mmSocket.getInputStream();
        } catch (IOException e) {
        }
        mmOutStream = tmpOut;
        mmInStream = tmpIn;

        try {
            mmOutStream.write('2');
        } catch (IOException e) {
            close();
            BluetoothSocket tmp = null;
            try {
                tmp = dev.createRfcommSocketToServiceRecord(WELL_KNOWN_UUID);
                Method m = dev.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                tmp = (BluetoothSocket) m.invoke(dev, 1);
            } catch (Exception e1) {
                e.printStackTrace();

            }
            mmSocket = tmp;

            try {               //testing and connecting the socket
                mmSocket.connect();
                // The resend stores its reply in biton, and status() refreshes it before results()
                // uses it to resolve code 12.
                on();
            } catch (IOException cs) {
                try {
                    mmSocket.close();
                } catch (IOException ec) {

                    return 12;
                }
                return 12;
            }
            return 12;

        }
        try {
            biton = mmInStream.read();
            if (biton == 49) {
                return 2;
            } else if (biton == 48) {
                return 3;
            } else {
                return -1;
            }

        } catch (IOException e) {
            return 12;
        }
    }

    /*
    for accessories
     */
    public int acc() {
        // Same shape as on() with command '4': '1' gives 5, '0' gives 6, other replies -1, and 15
        // covers reconnecting or a failed read.
        bitacc = 0;
        try {
            tmpOut = mmSocket.getOutputStream();
            tmpIn = mmSocket.getInputStream();
        } catch (IOException e) {
        }
        mmOutStream = tmpOut;
        mmInStream = tmpIn;
        try {
            mmOutStream.write('4');
        } catch (IOException e) {
            close();
            BluetoothSocket tmp = null;
            try {
                tmp = dev.createRfcommSocketToServiceRecord(WELL_KNOWN_UUID);
                Method m = dev.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                tmp = (BluetoothSocket) m.invoke(dev, 1);
            } catch (Exception e1) {
                e.printStackTrace();

            }
            mmSocket = tmp;

            try {               //testing and connecting the socket
                mmSocket.connect();
                acc();
            } catch (IOException cs) {
                try {
                    mmSocket.close();
                } catch (IOException ec) {

                    return 15;
                }
                return 15;
            }
            return 15;
        }
        try {
            bitacc = mmInStream.read();
            if (bitacc == 49) {
                return 5;
            } else if (bitacc == 48) {
                return 6;
            } else {
                return -1;
            }
        } catch (IOException e) {
        }
        return 15;
    }
    /*
    used to start the car
     */

    public int start() {
        // Command '5'. Reply '1' gives 4; any other byte, including -1 at end of stream, gives 29,
        // which results() reports as already started; 14 covers reconnecting and a failed read.
        bitstart = 0;
        try {
            tmpOut = mmSocket.getOutputStream();
            tmpIn = mmSocket.getInputStream();
        } catch (IOException e) {
        }

        mmOutStream = tmpOut;
        mmInStream = tmpIn;

        try {
            mmOutStream.write('5');
        } catch (IOException e) {
            close();
            BluetoothSocket tmp = null;
            try {
                tmp = dev.createRfcommSocketToServiceRecord(WELL_KNOWN_UUID);
                Method m = dev.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                tmp = (BluetoothSocket) m.invoke(dev, 1);
            } catch (Exception e1) {
                e.printStackTrace();

            }
            mmSocket = tmp;
            try {               //testing and connecting the socket
                mmSocket.connect();
                // The resend leaves its reply in bitstart, which results() uses to split code 14.
                start();
            } catch (IOException cs) {
                try {
                    mmSocket.close();
                } catch (IOException ec) {

                    return 14;
                }
                return 14;
            }
            return 14;
        }
        try {
            bitstart = mmInStream.read();

            if (bitstart == 49) {
                return 4;
            } else return 29;
        } catch (IOException e) {
        }
        return 14;
    }

    /*
    to close the bluetooth socket connection
     */
    public void close() {
        try {
            // Errors while closing are ignored; mmSocket keeps the closed socket until a reconnect
            // replaces it.
            mmSocket.close();
        } catch (IOException e) {
        }

    }

    /*
    classes for the above mentioned operations
     */
    public class Task3 extends AsyncTask<Void, Void, Integer> {
        public Task3(Context context) {
            // Every task stores the given context in the shared callBack field; callers pass
            // MainActivity.this, which implements Task3_Results, so results() lands in this
            // activity.
            callBack = (Task3_Results) context;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the exchange; the dialog is non-cancelable and stays
            // until onPostExecute.
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int x = unlock();
            status();
            return x;
        }

        @Override
        protected void onPostExecute(Integer value) {
            // status() has refreshed, in doInBackground, the state bytes that results() checks
            // before choosing its message.
            progressDialog.dismiss();
            callBack.results(value);
            super.onPostExecute(value);
        }
    }

    public class Task4 extends AsyncTask<Void, Void, Integer> {
        public Task4(Context context) {
            callBack = (Task3_Results) context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // lock() runs before status(), so results() sees the lock byte from the status reply
            // rather than from the command reply.
            int x = lock();
            status();
            return x;
        }

        @Override
        protected void onPostExecute(Integer value) {
            progressDialog.dismiss();
            callBack.results(value);
            super.onPostExecute(value);
        }
    }

    public class Task5 extends AsyncTask<Void, Void, Integer> {
        public Task5(Context context) {
            callBack = (Task3_Results) context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int x = on();
            status();
            return x;

        }

        @Override
        protected void onPostExecute(Integer value) {
            progressDialog.dismiss();
            callBack.results(value);
            super.onPostExecute(value);
        }
    }

    public class Task6 extends AsyncTask<Void, Void, Integer> {
        public Task6(Context context) {
            callBack = (Task3_Results) context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            int x = acc();
            status();
            return x;
        }

        @Override
        protected void onPostExecute(Integer value) {
            progressDialog.dismiss();
            callBack.results(value);
            super.onPostExecute(value);
        }
    }

    public class Task7 extends AsyncTask<Void, Void, Integer> {
        public Task7(Context context) {
            callBack = (Task3_Results) context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // start() leaves its reply in bitstart, which status() does not read, so results() can
            // still tell started from already started.
            int in = start();
            status();
            return in;
        }

        @Override
        protected void onPostExecute(Integer value) {

            progressDialog.dismiss();

            callBack.results(value);


        }
    }

    @Override
    public void onDestroy() {
        // deviceFound is 1 only when a matching device was found and a connection task started;
        // mmSocket stays null until that task assigns it.
        if (deviceFound == 1 && mmSocket != null) {
            try {
                mmSocket.close();
            } catch (IOException e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints the buttons from the state bytes with the same rules as status(). Before any
        // reply all bytes are 0, so accessory and power show unpressed and the lock images are
        // left as inflated.
        if (bitacc == 49) {
            utilities.setBackgroundResource(R.drawable.acc_p);
        } else {
            utilities.setBackgroundResource(R.drawable.acc_un);
        }
        if (biton == 49) {
            onAndOff.setBackgroundResource(R.drawable.on_p);
        } else {
            onAndOff.setBackgroundResource(R.drawable.on_un);
            startCar.setBackgroundResource(R.drawable.ignition_un);
        }
        if (bitunlock == 49) {
            unLockCar.setBackgroundResource(R.drawable.unlock_p);
            lockCar.setBackgroundResource(R.drawable.lock_un);
        }
        if (bitlock == 49) {
            unLockCar.setBackgroundResource(R.drawable.unlock_un);
            lockCar.setBackgroundResource(R.drawable.lock_p);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // A second Back within 3 seconds finishes the activity; the first press sets exit and
        // posts a reset to false after 3000 ms, so a later press starts over.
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
