/*
 * Tests for the screens reached when no device is bonded: none of these tests calls Phone.pair().
 * MainActivity then starts TermsCondition, or MainFragment once the "terms" shared preference is
 * "Yes". started() returns the class name of the next started activity, or null if there is none,
 * and consumes that intent. A shadow adapter whose enable() fails puts a limit on how long launch
 * may wait for Bluetooth.
 */
package com.cc.carchabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The screens shown while no device is paired. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * An intent without a component, such as a settings action, would make this throw, so it is
     * used only where an in-app screen or nothing is expected.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launchWithoutDeviceOpensTermsUntilAccepted() {
        // On a fresh preference file "terms" is unset, so the terms screen opens.
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        assertEquals(TermsCondition.class.getName(), started(first));

        // commit() writes synchronously, so the second launch already reads "Yes".
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE)
                .edit().putString("terms", "Yes").commit();
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertEquals(MainFragment.class.getName(), started(again));
    }

    /** A Bluetooth adapter that fails to switch on, and fails a test that keeps waiting for it. */
    @Implements(BluetoothAdapter.class)
    public static class AdapterThatFailsToSwitchOn extends ShadowBluetoothAdapter {
        /**
         * Counts isEnabled() calls across the whole test, so that a loop waiting for Bluetooth
         * ends as a failure.
         */
        private int checks;

        @Implementation
        protected boolean enable() {
            // enable() reports failure and leaves the state as it was, so the adapter stays off.
            return false;
        }

        @Implementation
        protected boolean isEnabled() {
            // The 1001st call throws, which turns an endless wait into a test failure.
            if (++checks > 1000) {
                throw new AssertionError("still waiting for Bluetooth to switch on");
            }
            return super.isEnabled();
        }
    }

    @Test
    @Config(shadows = AdapterThatFailsToSwitchOn.class)
    public void launchGoesOnWhenBluetoothFailsToSwitchOn() {
        // With the adapter off, launch tries to switch it on; the test passes only if launch gives
        // up within the check limit and still reaches the terms screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        assertEquals(TermsCondition.class.getName(), started(Robolectric.setupActivity(MainActivity.class)));
    }

    @Test
    public void termsNeedTheCheckBoxBeforeNext() {
        TermsCondition terms = Robolectric.setupActivity(TermsCondition.class);
        ((CheckBox) terms.findViewById(R.id.checkTerms)).setChecked(true);
        ((CheckBox) terms.findViewById(R.id.checkTerms)).setChecked(false);
        terms.findViewById(R.id.next).performClick();
        assertEquals("Please Accept the Terms and Condition", ShadowToast.getTextOfLatestToast());
        assertNull(started(terms));

        ((CheckBox) terms.findViewById(R.id.checkTerms)).setChecked(true);
        terms.findViewById(R.id.next).performClick();
        // This is the key and value that launchWithoutDeviceOpensTermsUntilAccepted writes to skip
        // the terms.
        assertEquals("Yes", terms.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE).getString("terms", ""));
        assertEquals(MainFragment.class.getName(), started(terms));
    }

    @Test
    public void pairOpensBluetoothSettingsAndBuyOpensTheOrderForm() {
        MainFragment fragment = Robolectric.setupActivity(MainFragment.class);
        fragment.findViewById(R.id.buttonBuy).performClick();
        assertEquals(PurchaseActivity.class.getName(), started(fragment));
        // Buy keeps MainFragment open under the form, while Pair below finishes it.
        assertFalse(fragment.isFinishing());

        fragment.findViewById(R.id.pairedButton).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(fragment).getNextStartedActivity().getAction());
        assertTrue(fragment.isFinishing());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinThreeSeconds() {
        PurchaseActivity activity = Robolectric.setupActivity(PurchaseActivity.class);
        activity.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        // After exactly three seconds the first press no longer counts, so the next press only
        // starts a new window.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The third press comes with no time passing after the second, so it exits.
        assertTrue(activity.isFinishing());
    }
}
