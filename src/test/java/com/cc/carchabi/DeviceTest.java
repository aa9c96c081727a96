/*
 * Robolectric tests that drive MainActivity against CarChabiDevice, the BluetoothSocket shadow
 * registered by @Config, which answers one-byte commands on its own thread and keeps the car's
 * state in static fields. Before each test, pair() resets that state, sends AsyncTasks to Phone's
 * counted background threads and bonds a device named "Car Chabi". launch() must run before tap()
 * or image(), because both read from main. tap() touches a control, waits in Phone.settle and
 * returns the latest toast; image() returns the entry name of the control's background drawable,
 * such as "lock_p".
 */
package com.cc.carchabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.CheckBox;
import com.cc.carchabi.device.CarChabiDevice;
import java.util.LinkedHashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's jobs against the paired Car Chabi stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarChabiDevice.class)
public class DeviceTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void pair() {
        // The device's state is static, so without this a connection or a lock state left by an
        // earlier test would carry over.
        CarChabiDevice.reset();
        // This must come before launch(), so that settle() can count and wait for the tasks the
        // activity starts.
        Phone.runTasksInBackground();
        Phone.pair();
    }

    private void launch() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Waits until the state query sent at launch has returned and the buttons have been
        // redrawn from its reply.
        Phone.settle();
    }

    private String tap(int id) throws InterruptedException {
        Phone.tap(main.findViewById(id));
        // If the tap showed no new toast, this returns an earlier toast's text.
        return ShadowToast.getTextOfLatestToast().trim();
    }

    private String image(int id) {
        return Phone.image(main.findViewById(id));
    }

    @Test
    public void launchShowsTheDeviceStateAndResumeDrawsItAgain() throws InterruptedException {
        // The arguments are locked=true, on=false, acc=true, which the asserts below trace to
        // lock_p, unlock_un, acc_p and on_un.
        CarChabiDevice.setState(true, false, true);
        launch();
        assertEquals("lock_p", image(R.id.lock));
        assertEquals("unlock_un", image(R.id.unlock));
        assertEquals("acc_p", image(R.id.utility));
        assertEquals("on_un", image(R.id.power));

        controller.pause();
        // Painting acc_un while paused means acc_p can come back only if resume asks the device
        // for its state again.
        main.findViewById(R.id.utility).setBackgroundResource(R.drawable.acc_un);
        controller.resume();
        assertEquals("acc_p", image(R.id.utility));
    }

    @Test
    public void termsOpenMainActivityWhenTheDeviceIsPairedAmongOthers() {
        // The copy is needed because pair() stores an immutable singleton set; the LinkedHashSet
        // keeps "Car Chabi" ahead of the added device.
        Set<BluetoothDevice> bonded = new LinkedHashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66")); // its name is not known
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        TermsCondition terms = Robolectric.setupActivity(TermsCondition.class);
        ((CheckBox) terms.findViewById(R.id.checkTerms)).setChecked(true);
        terms.findViewById(R.id.next).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertTap(int id, String toast, String image) throws InterruptedException {
        assertEquals(toast, tap(id));
        assertEquals(image, image(id));
    }

    @Test
    public void unlockAndLock() throws InterruptedException {
        launch();
        assertTap(R.id.unlock, "Unlocked", "unlock_p");
        assertTap(R.id.lock, "Locked", "lock_p");
        // The device sets this flag when getInputStream is called on the main looper's thread.
        assertFalse(CarChabiDevice.readOnMainThread());
    }

    @Test
    public void powerAndAccessoriesSwitchOnAndOff() throws InterruptedException {
        launch();
        assertTap(R.id.power, "On", "on_p");
        assertTap(R.id.power, "Off", "on_un");
        assertTap(R.id.utility, "Acc On", "acc_p");
        assertTap(R.id.utility, "Acc Off", "acc_un");
    }

    @Test
    public void startNeedsThePowerOnAndStartsOnce() throws InterruptedException {
        launch();
        // reset() left the power off, so the start command is refused and no dialog may appear.
        assertEquals("Please Turn on the Car", tap(R.id.ignition));
        assertNull(ShadowDialog.getLatestDialog());
        tap(R.id.power);
        assertEquals("Started", tap(R.id.ignition));
        // The device answers '5' with '1' only while the engine is not running, so a second start
        // gets '0'.
        assertEquals("Already Started", tap(R.id.ignition));
    }

    @Test
    public void aDroppedConnectionIsMadeAgainAndTheCommandSent() throws InterruptedException {
        launch();
        // drop() cuts the open connection while staying in range; the app's next write fails, and
        // it has to connect again for the toast to match.
        CarChabiDevice.drop();
        assertTap(R.id.unlock, "Unlocked", "unlock_p");
        tap(R.id.power);
        CarChabiDevice.drop();
        assertEquals("Started", tap(R.id.ignition));
    }

    @Test
    public void outOfRange() throws InterruptedException {
        launch();
        // Out of range, the device cuts every connection and connect() throws an IOException.
        CarChabiDevice.setInRange(false);
        assertEquals("Out of Range", tap(R.id.lock));
    }
}
