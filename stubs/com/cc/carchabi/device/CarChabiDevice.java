package com.cc.carchabi.device;

import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * A plain stand-in for the Car Chabi key device, which is not rebuilt here: a Robolectric shadow
 * of the app's Bluetooth socket whose connect() starts serving the device's side of the protocol
 * that MainActivity speaks, one command byte in, one reply byte out ('1' or '0'):
 * '0' locks, '1' unlocks, '2' switches the power over (off also stops the engine), '4' switches
 * the accessories over, '5' starts the engine when the power is on and it is not running, and
 * '9' replies with four bytes: unlock, lock, on, acc.
 * The car's state outlives a connection. Out of range, the open connections are cut and
 * connect() throws until the device is back in range. It notes whether the app has read a
 * connection on its main thread, where a slow reply would freeze the screen.
 */
@Implements(BluetoothSocket.class)
public class CarChabiDevice extends ShadowBluetoothSocket {

    private static final List<CarChabiDevice> connections = new ArrayList<>();
    private static boolean inRange = true, locked = true, on, acc, started, readOnMainThread;
    private volatile boolean serving;

    /** Back in range, locked, everything off, with no connection open. */
    public static synchronized void reset() {
        drop();
        setState(true, false, false);
        readOnMainThread = false;
    }

    public static synchronized boolean readOnMainThread() {
        return readOnMainThread;
    }

    public static synchronized void setState(boolean locked, boolean on, boolean acc) {
        CarChabiDevice.locked = locked;
        CarChabiDevice.on = on;
        CarChabiDevice.acc = acc;
        started = false;
    }

    public static synchronized void setInRange(boolean inRange) {
        CarChabiDevice.inRange = inRange;
        if (!inRange) {
            for (CarChabiDevice connection : new ArrayList<>(connections)) {
                connection.cut();
            }
        }
    }

    /** Cuts the connection that is open now, while the device stays in range. */
    public static synchronized void drop() {
        setInRange(false);
        inRange = true;
    }

    @Override
    @Implementation
    protected void connect() throws IOException {
        synchronized (CarChabiDevice.class) {
            if (!inRange) {
                throw new IOException("Car Chabi is out of range");
            }
            super.connect();
            serving = true;
            connections.add(this);
        }
        Thread thread = new Thread(this::serve, "Car Chabi");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    @Implementation
    protected InputStream getInputStream() {
        synchronized (CarChabiDevice.class) {
            readOnMainThread |= Looper.getMainLooper().isCurrentThread();
        }
        return super.getInputStream();
    }

    @Override
    @Implementation
    protected void close() throws IOException {
        super.close();
        cut();
    }

    private void cut() {
        synchronized (CarChabiDevice.class) {
            serving = false;
            connections.remove(this);
        }
        try {
            // The app's next write to this connection fails with "Pipe closed".
            getOutputStreamSink().close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (serving) {
            int command = receive();
            if (command < 0) {
                return;
            }
            for (char reply : answer(command).toCharArray()) {
                send(reply);
            }
        }
    }

    private static synchronized String answer(int command) {
        switch (command) {
            case '0':
                locked = true;
                return "1";
            case '1':
                locked = false;
                return "1";
            case '2':
                on = !on;
                started &= on;
                return bit(on);
            case '4':
                acc = !acc;
                return bit(acc);
            case '5':
                boolean starts = on && !started;
                started |= on;
                return bit(starts);
            case '9':
                return bit(!locked) + bit(locked) + bit(on) + bit(acc);
            default:
                return "0";
        }
    }

    private static String bit(boolean value) {
        return value ? "1" : "0";
    }

    // The app writes without flushing, which would leave a blocked read waiting up to a second,
    // and a pipe refuses a read or a write while the app's thread that last used its other end
    // has ended ("Write end dead", "Pipe broken", "Read end dead"): the device polls, and waits
    // for the app's next thread instead of hanging up.
    private int receive() {
        try {
            while (serving) {
                if (getOutputStreamSink().available() > 0) {
                    return getOutputStreamSink().read();
                }
                pause();
            }
        } catch (IOException e) {
            // cut
        }
        return -1;
    }

    private void send(char reply) {
        while (serving) {
            try {
                getInputStreamFeeder().write(reply);
                getInputStreamFeeder().flush();
                return;
            } catch (IOException e) {
                pause();
            }
        }
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
