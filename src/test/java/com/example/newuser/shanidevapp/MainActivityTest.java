/*
 * Robolectric tests for the home screen: its list rows, the actions each row starts, the about
 * icon and the stop-ads purchase flow. The static helpers build a resumed home activity, tap a row
 * and read the intent it started, and read the paid flag from shared preferences. Billing results
 * are not obtained from a real client; the tests build them with answer() and purchased() and pass
 * them straight to onPurchasesUpdated. The reading-screen tests reuse these package-level helpers,
 * including buyOn, so changing their behaviour changes both test classes.
 */
package com.example.newuser.shanidevapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() drives create, start, resume and makes the window visible, so the list is laid out
     * and its row holders are bound before any test taps them.
     */
    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps row n of the home list and returns what it started. */
    static Intent tapRow(MainActivity activity, int n) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so n must be
        // a row on screen or this throws NullPointerException.
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static boolean paid() {
        // The default of true means a missing key counts as unpaid; paid() turns true only once
        // the app stores check as false.
        return !RuntimeEnvironment.getApplication().getSharedPreferences("payment", Context.MODE_PRIVATE).getBoolean("check", true);
    }

    static List<Purchase> purchased() throws Exception {
        // A single purchase of the product stop.ads, built from JSON, as the app would receive
        // after a successful buy.
        return Collections.singletonList(new Purchase("{\"productId\":\"stop.ads\",\"purchaseState\":0,\"purchaseToken\":\"token\"}", "signature"));
    }

    /**
     * Only the response code is set, which is all onPurchasesUpdated is given to branch on.
     */
    static BillingResult answer(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    @Test
    public void homeListShowsEveryRowAndBackLeaves() {
        MainActivity activity = home();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        assertEquals(19, list.getAdapter().getItemCount());
        for (int n = 0; n < 19; n++) {
            MainActivity.MyAdapter.ViewHolder row = (MainActivity.MyAdapter.ViewHolder) list.findViewHolderForAdapterPosition(n);
            assertEquals(activity.name[n], row.mTextView.getText().toString());
            // The cast unboxes the stored resource id so it compares by value with the id the
            // drawable was created from.
            assertEquals((int) activity.img[n], shadowOf(row.img.getDrawable()).getCreatedFromResId());
            int colour = ((ColorDrawable) row.linear.getBackground()).getColor();
            // Rows alternate by index parity: row 0 gets #FFFAF8FD, row 1 gets white, row 2 gets
            // #FFFAF8FD again.
            assertEquals(Color.parseColor(n % 2 == 1 ? "#FFFFFF" : "#FFFAF8FD"), colour);
        }
        // Back on the home screen finishes it directly, with no dialog in between.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareRowOffersTheAppLink() {
        // Row 16 starts a chooser, and the real send intent travels inside it as EXTRA_INTENT.
        Intent chooser = tapRow(home(), 16);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("शनि देव उपासना संग्रह", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the store-link prefix is checked, so the package id appended after it may change.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void giftsRowOpensGiftsAndOffers() {
        Intent intent = tapRow(home(), 17);
        assertEquals(GiftsAndOffers.class.getName(), intent.getComponent().getClassName());
        // Starting the activity from the very intent home produced checks that the target screen
        // can be built and stays open.
        GiftsAndOffers gifts = Robolectric.buildActivity(GiftsAndOffers.class, intent).setup().get();
        assertFalse(gifts.isFinishing());
    }

    @Test
    public void contactRowWritesToSupport() {
        // Row 18 also goes through a chooser; the mail intent uses an address-free mailto URI and
        // carries the recipient in EXTRA_EMAIL.
        Intent chooser = tapRow(home(), 18);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@contact.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("User Enquiry From App: Shani Dev Texts", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutIconOpensAboutus() {
        MainActivity activity = home();
        ImageView about = activity.findViewById(R.id.imgabout);
        about.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Aboutus.class.getName(), intent.getComponent().getClassName());
        // Building the about screen from the started intent must not throw; nothing further is
        // asserted.
        Robolectric.buildActivity(Aboutus.class, intent).setup();
    }

    @Test
    public void stopAdsWithoutPlayStoreStaysUnpaid() {
        MainActivity activity = home();
        activity.findViewById(R.id.stop_ads).performClick();
        // Running queued main-thread work lets anything the click posted finish before the checks,
        // which expect no new screen and no paid flag.
        shadowOf(activity.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(paid());
    }

    /** A cancelled purchase leaves the ads; a bought one stops them and goes back to a new home screen. */
    static void buyOn(Activity screen) throws Exception {
        // The cast relies on both the home and reading screens implementing the listener, which
        // lets the same purchase sequence run on either.
        PurchasesUpdatedListener billing = (PurchasesUpdatedListener) screen;
        // The cancel comes first, with a null purchase list, to prove it does not mark the app
        // paid before the real purchase does.
        billing.onPurchasesUpdated(answer(BillingResponseCode.USER_CANCELED), null);
        assertFalse(paid());

        // A successful purchase must store the paid flag, finish the current screen and start a
        // fresh home screen.
        billing.onPurchasesUpdated(answer(BillingResponseCode.OK), purchased());
        assertTrue(paid());
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseAnswersOnHome() throws Exception {
        buyOn(home());
    }

    @Test
    public void alreadyOwnedStopsAdsOnHome() {
        // An already-owned answer with no purchase list is still enough to mark the app paid.
        home().onPurchasesUpdated(answer(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertTrue(paid());
    }
}
