/*
 * Tests for PurchaseActivity, opened with the exact intent that MainFragment's Buy button starts.
 * fill() types one value into each of the seven fields in FIELDS order and then clicks Order. The
 * order is checked in an AsyncTask that reaches the host named by the system property
 * "ping.address". Only once that task has returned, which settle() waits for, does the email
 * chooser or a refusal toast appear.
 */
package com.cc.carchabi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The order form, opened as MainFragment's Buy opens it. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * FIELDS and VALUES are parallel arrays; fill() indexes its argument by FIELDS.length, so it
     * needs at least seven values.
     */
    private static final int[] FIELDS = {R.id.name, R.id.email, R.id.phone_no, R.id.car_model, R.id.year, R.id.cell_model, R.id.city};
    private static final String[] VALUES = {"Ann", "ann@mail.example", "5550100", "Swift", "2019", "Pixel", "Pune"};
    private PurchaseActivity form;

    @Before
    public void openFromBuy() {
        // The form's AsyncTask must run on Phone's counted threads so that the settle() calls
        // below can wait for it.
        Phone.runTasksInBackground();
        MainFragment fragment = Robolectric.setupActivity(MainFragment.class);
        fragment.findViewById(R.id.buttonBuy).performClick();
        // Building from the started intent passes on whatever extras Buy put there.
        form = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(fragment).getNextStartedActivity()).setup().get();
    }

    private void fill(String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
        }
        form.findViewById(R.id.order).performClick();
    }

    @Test
    public void orderOpensTheEmailChooserAndClearsTheForm() throws InterruptedException {
        fill(VALUES);
        assertNull(shadowOf(form).getNextStartedActivity()); // the ping leaves the screen free
        // Once the ping's task ends and its posted work runs, the chooser is started.
        Phone.settle();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"orders@shop.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi Car Chabi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The assert message is the value itself, so a failure shows which field is missing from
        // the body.
        for (String value : VALUES) {
            assertTrue(value, email.getStringExtra(Intent.EXTRA_TEXT).contains(value));
        }
        for (int field : FIELDS) {
            assertEquals("", ((EditText) form.findViewById(field)).getText().toString());
        }
    }

    @Test
    public void orderIsRefusedWithAnEmptyFieldOrNoInternet() throws InterruptedException {
        // The fifth field, year, is empty, so the order is refused with a toast.
        fill("Ann", "ann@mail.example", "5550100", "Swift", "", "Pixel", "Pune");
        Phone.settle();
        assertEquals("All Fields are Compulsory for order", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        // The property is restored in finally so that later tests keep the original address even
        // if this part fails.
        String address = System.getProperty("ping.address");
        // The .invalid top-level domain is reserved and never resolves, so the ping fails.
        System.setProperty("ping.address", "no-such-host.invalid");
        try {
            fill(VALUES);
            Phone.settle();
        } finally {
            System.setProperty("ping.address", address);
        }
        assertEquals("Internet Connection is Not Available", ShadowToast.getTextOfLatestToast());

        // With no active network, the click is refused at once, before any settle(), which shows
        // that this check runs ahead of the ping.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.findViewById(R.id.order).performClick();
        assertEquals("Internet Connection is Required to order Car Chabi", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes each intent it returns, so this null covers both later
        // attempts.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
