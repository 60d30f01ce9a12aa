/*
 * Robolectric tests for the reading screen, always opened with the intent a tapped home row
 * produces, so the row index reaches it the same way as in the app. They check the text chosen for
 * a row, the three ads shown while unpaid, purchases made from this screen and the rate-us dialog
 * shown on back. The outcomes of that dialog are read back from the preference file returned by
 * rating().
 */
package com.example.newuser.shanidevapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.example.newuser.shanidevapp.MainActivityTest.answer;
import static com.example.newuser.shanidevapp.MainActivityTest.home;
import static com.example.newuser.shanidevapp.MainActivityTest.paid;
import static com.example.newuser.shanidevapp.MainActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwoActivityTest {

    static SharedPreferences rating() {
        // Two keys are checked here: rate1 holds the dialog outcome and key1 is written after the
        // in-app review request.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mypref1", Context.MODE_PRIVATE);
    }

    /** Opens the reading screen of row n as the home list does. */
    static ActivityController<twoActivity> read(int n) {
        // Going through tapRow means the key extra is exactly what the home list sends for row n.
        return Robolectric.buildActivity(twoActivity.class, tapRow(home(), n)).setup();
    }

    /** Presses back on a new reading screen and taps a part of the rate-us dialog. */
    static twoActivity rateWith(int part) {
        twoActivity activity = read(0).get();
        activity.onBackPressed();
        // The cast assumes the back press showed an AlertDialog; a different dialog type would
        // throw ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // part is the id of a view inside the dialog, and each tap on it must dismiss the dialog.
        dialog.findViewById(part).performClick();
        assertFalse(dialog.isShowing());
        return activity;
    }

    @Test
    public void rowOpensItsText() {
        Intent intent = tapRow(home(), 15);
        // The row index travels as the key extra; the default of -1 would expose a missing extra.
        assertEquals(15, intent.getIntExtra("key", -1));
        twoActivity activity = Robolectric.buildActivity(twoActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.text);
        // The text comes from R.array.texts at the passed index, so row 15 shows element 15.
        assertEquals(activity.getResources().getStringArray(R.array.texts)[15], text.getText().toString());
    }

    @Test
    public void unpaidScreenShowsItsThreeAds() {
        ActivityController<twoActivity> controller = read(1);
        twoActivity activity = controller.get();
        for (View ad : new View[]{activity.mAdViewone, activity.mAdView, activity.mAdViewtwo}) {
            assertEquals(View.VISIBLE, ad.getVisibility());
        }
        // Running the rest of the lifecycle exercises the ads' pause, resume and destroy calls.
        controller.pause().resume().stop().destroy();
    }

    @Test
    public void purchaseOnReadingScreenStopsItsAds() throws Exception {
        twoActivity activity = read(2).get();
        activity.image_stopads.performClick();
        MainActivityTest.buyOn(activity);
        // A screen opened after the purchase leaves all three ad fields null instead of setting
        // them up.
        ActivityController<twoActivity> next = read(2);
        assertNull(next.get().mAdView);
        assertNull(next.get().mAdViewone);
        assertNull(next.get().mAdViewtwo);
        next.pause().resume().stop().destroy();
    }

    @Test
    public void alreadyOwnedStopsAdsOnReadingScreen() {
        read(3).get().onPurchasesUpdated(answer(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertTrue(paid());
    }

    @Test
    public void rateLaterAsksAgainNextTime() {
        assertTrue(rateWith(R.id.blater).isFinishing());
        // Reading with a default of -1 proves that 0 was actually stored, not merely absent.
        assertEquals(0, rating().getInt("rate1", -1));
    }

    @Test
    public void rateReasonNeverAsksAgain() {
        assertTrue(rateWith(R.id.breason).isFinishing());
        // After the reason button, 7 is stored and the next back press finishes at once, so the
        // shown-dialog count stays at the one from rateWith.
        assertEquals(7, rating().getInt("rate1", 0));

        twoActivity next = read(4).get();
        next.onBackPressed();
        assertTrue(next.isFinishing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void firstStarsAskForInAppReview() throws Exception {
        twoActivity activity = rateWith(R.id.StarLinear);
        // The review answer arrives asynchronously, so this polls up to 50 times 100 ms apart,
        // about 5 seconds, running main-thread work each time until key1 appears.
        for (int i = 0; i < 50 && !rating().contains("key1"); i++) {
            Thread.sleep(100);
            shadowOf(activity.getMainLooper()).idle();
        }
        assertEquals(0, rating().getInt("key1", -1));
        // The star path records only key1 and leaves rate1 unset.
        assertFalse(rating().contains("rate1"));
    }

    @Test
    public void awesomeAfterAReviewOpensTheStore() {
        // commit writes synchronously, so the preset key1 of 3 is already stored when the dialog
        // button is handled and sends it down the store branch.
        rating().edit().putInt("key1", 3).commit();
        twoActivity activity = rateWith(R.id.bawesome);
        assertTrue(activity.isFinishing());
        assertEquals(7, rating().getInt("rate1", 0));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened by viewing the screen's own applink, which must match exactly.
        assertEquals(activity.applink, store.getDataString());
    }
}
