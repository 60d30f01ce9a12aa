/*
 * Shows one entry of a string array, chosen by the "key" intent extra, along with three banner
 * ads, a rate-us dialog on back press and an in-app purchase of a "stop.ads" product that turns
 * the ads off. onCreate reads the "check" flag from the "payment" preferences, and each banner
 * loader runs only while it is true. setupBillingClient connects, and loadAllSKUs then queries the
 * product before it wires the purchase click onto the stop-ads image. Purchase results arrive in
 * onPurchasesUpdated, which stores check=false and starts MainActivity. Rating state lives in
 * "mypref1" under "rate1" and "key1"; onStart reads it, and the dialog buttons and the review flow
 * write it.
 */
package com.example.newuser.shanidevapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class twoActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    String applink="https://play.google.com/store/apps/details?id=com.sendgroupsms.ShaniDevPoojaBook";
    /**
     * True means banners are loaded; it stays true until a purchase or an ITEM_ALREADY_OWNED
     * result writes false to "payment".
     */
    boolean check;
    ImageView image_stopads;
    /**
     * 0 makes a back press open the rate dialog; 7 means the user already answered it, so back
     * just finishes.
     */
    int rate;
    AdView mAdView,mAdViewone,mAdViewtwo;
    View view;
    AlertDialog dialog;
    SharedPreferences sp,pref,datePref,sharedPreferencesStopAd;
    String date="date",currentDate;

    /**
     * 3 after a successful in-app review flow, otherwise 0; it decides whether the star and
     * awesome buttons launch the review flow or open the store page.
     */
    int reviewResult;

    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two);
        TextView text = findViewById(R.id.text);
        // getIntExtra defaults to 0, so a missing extra shows the first array entry; an index past
        // the array's end throws ArrayIndexOutOfBoundsException.
        text.setText(getResources().getStringArray(R.array.texts)[getIntent().getIntExtra("key", 0)]);
        image_stopads = findViewById(R.id.stop_ads);
        datePref = getSharedPreferences("datePref", MODE_PRIVATE);

        sharedPreferencesStopAd = getSharedPreferences("payment", MODE_PRIVATE);
        // Defaults to true, so ads show until a purchase has stored false.
        check = sharedPreferencesStopAd.getBoolean("check", true);
        // The three loaders read check, so they must run after it is read above.
        FirstAdLoad();
        SecondAdLoad();
        thirdAds();
        setupBillingClient();
    }


    private void FirstAdLoad() {
        if (check) {
            mAdViewone= findViewById(R.id.adViewone);
            // Kept hidden until onAdLoaded fires, so a banner that never loads takes no space.
            mAdViewone.setVisibility(View.GONE);
            mAdViewone.loadAd(new AdRequest.Builder().build());
            mAdViewone.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdViewone.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void SecondAdLoad() {
        if (check) {
            mAdView= findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
            mAdView.loadAd(new AdRequest.Builder().build());

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showRateDialog()
    {

                // setContentView is called after show() so the custom layout replaces the content
                // that show() installs.
                dialog = new AlertDialog.Builder(twoActivity.this).create();
                dialog.show();
                dialog.setContentView(R.layout.rateus);
                // Back and outside touches can't close it; the user must press one of the four
                // buttons.
                dialog.setCancelable(false);
                dialog.setTitle("");

                LinearLayout awesome = dialog.findViewById(R.id.bawesome);
                LinearLayout reason = dialog.findViewById(R.id.breason);
                LinearLayout later = dialog.findViewById(R.id.blater);

                LinearLayout starLinear = dialog.findViewById(R.id.StarLinear);

                // With reviewResult 0 the in-app review flow runs; with any other value, such as 3
                // from an earlier successful review, rate 7 is stored and the store page opens.
                starLinear.setOnClickListener(view -> {
                    if(reviewResult==0)
                    {

                        showRateApp();

                        dialog.dismiss();
                    }
                    else
                    {
                        // Storing 7 means the next onStart loads rate 7, so later back presses
                        // finish without the dialog.
                        rate = 7;
                        pref = getSharedPreferences("mypref1", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("rate1", rate);
                        editor.apply();

                        dialog.dismiss();
                        // finish() only schedules the close, so the store intent below still
                        // starts.
                        finish();

                        Uri uri = Uri.parse(applink);
                        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                });

                // Behaves exactly like the star row above.
                awesome.setOnClickListener(view -> {
                    if(reviewResult==0)
                    {

                        showRateApp();

                        dialog.dismiss();
                    }
                    else
                    {

                        rate = 7;
                        pref = getSharedPreferences("mypref1", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("rate1", rate);
                        editor.apply();

                        dialog.dismiss();
                        finish();

                        Uri uri = Uri.parse(applink);
                        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                });

                // "Later" stores 0, so the dialog comes back on the next back press.
                later.setOnClickListener(view -> {
                    finish();
                    rate = 0;
                    pref = getSharedPreferences("mypref1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("rate1", rate);
                    editor.apply();
                    dialog.dismiss();

                });

                // Stores 7 like the positive buttons, but opens no store page.
                reason.setOnClickListener(view -> {
                    rate = 7;
                    pref = getSharedPreferences("mypref1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("rate1", rate);
                    editor.apply();
                    dialog.dismiss();
                    finish();
                });
    }

    /**
     * Runs two async steps, requestReviewFlow and then launchReviewFlow, and stores the outcome
     * under "key1". Once the launch step completes, the activity finishes whatever the result; if
     * the request step fails, the activity stays open.
     */
    public void showRateApp() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task1.getResult();
                manager.launchReviewFlow(twoActivity.this, reviewInfo).addOnCompleteListener(task -> {
                    // The flow has finished; the activity is closed no matter the result.
                    if (task.isSuccessful()) {
                        // A nonzero "key1" later sends the star and awesome buttons to the store
                        // link instead of the review flow.
                        reviewResult=3;

                        finish();
                    }
                    else
                    {

                        reviewResult = 0;
                        finish();
                    }

                    pref = getSharedPreferences("mypref1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("key1", reviewResult);
                    editor.apply();

                });
            } else {

                // The request failed, so 0 is stored and the user is offered the review flow again
                // next time.
                reviewResult = 0;

                pref = getSharedPreferences("mypref1", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("key1", reviewResult);
                editor.apply();


            }

        });
    }

    public void thirdAds() {
        if (check) {
            mAdViewtwo= findViewById(R.id.adViewtwo);
            mAdViewtwo.setVisibility(View.GONE);
            mAdViewtwo.loadAd(new AdRequest.Builder().build());
            mAdViewtwo.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdViewtwo.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        date=datePref.getString("date","date");
            // rate comes from "rate1" in onStart, defaulting to 0, so on a first visit a back
            // press shows the dialog.
            if (rate == 0) {
                showRateDialog();
            } else {
                finish();

            }
    }

    @Override
    public void onStart() {
        super.onStart();
        sp = getSharedPreferences("mypref1", Context.MODE_PRIVATE);
        // Reading here, not in onCreate, picks up values the dialog or review flow wrote during an
        // earlier visit.
        rate = sp.getInt("rate1", 0);
        reviewResult = sp.getInt("key1", 0);

        sharedPreferencesStopAd = getSharedPreferences("payment",MODE_PRIVATE);
        check = sharedPreferencesStopAd.getBoolean("check", true);
    }

    public void dateCheck()
    {
        // Formats today's date with a two-digit day and month and a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date lastTime = new Date(System.currentTimeMillis());
        currentDate = sdf.format(lastTime);
    }

    @Override
    public void onPause() {
        // The three views are assigned only when check was true in onCreate, so either all three
        // are set or none are.
        if(mAdView!=null && mAdViewone!=null && mAdViewtwo!=null)
        {
            mAdView.pause();
            mAdViewone.pause();
            mAdViewtwo.pause();

        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdView!=null && mAdViewone!=null && mAdViewtwo!=null)
        {
            mAdView.resume();
            mAdViewone.resume();
            mAdViewtwo.resume();

        }
    }

    @Override
    public void onDestroy() {
        if(mAdView!=null && mAdViewone!=null && mAdViewtwo!=null)
        {
            mAdView.destroy();
            mAdViewone.destroy();
            mAdViewtwo.destroy();

        }
        super.onDestroy();
    }

    //Purchase Work



    private void setupBillingClient() {
        // The billing library requires enablePendingPurchases before build, and setListener sends
        // purchase updates to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup queries the product; any other code leaves the stop-ads image
                // without a click handler.
                if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.OK) {
                    loadAllSKUs();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    public void loadAllSKUs() {
        List<String> skuList = new ArrayList<>();
        // The single in-app product queried, which is why the click handler uses get(0).
        skuList.add("stop.ads");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {
                            // The click is attached only after details arrive; an empty list makes
                            // get(0) throw, which the catch absorbs, so the click does nothing.
                            image_stopads.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetailsList.get(0))
                                                .build();
                                        BillingResult responseCode = mBillingClient.launchBillingFlow(twoActivity.this, billingFlowParams);

                                    } catch (Exception ex) {
                                    }

                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (list == null) {
                return;
            }
            // Any PURCHASED entry sets the flag; pending purchases don't.
            boolean purchased = false;
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchased = true;
                }
            }
            if (purchased) {
                // Persists false so the banner loaders skip their work, then relaunches
                // MainActivity so the app runs from there without ads.
                SharedPreferences.Editor editor = sharedPreferencesStopAd.edit();
                editor.putBoolean("check", false);
                editor.apply();
                check=false;
                finish();
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
            }
            // Each purchase goes to handlePurchase, which consumes only purchased ones.
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Nothing to do when the user cancels the purchase flow.
        } else if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            // An already-owned product also records the ad-free state, but without restarting.
            SharedPreferences.Editor editor = sharedPreferencesStopAd.edit();
            editor.putBoolean("check", false);
            editor.apply();
            check=false;
        }
    }

    /**
     * Consuming by purchase token lets the same product be bought again; on an OK consume the
     * ad-free flag is written once more.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED){
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                    // Logs the billing debug message for every consume response, whatever its
                    // code.
                    Log.i("tag",billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        SharedPreferences.Editor editor = sharedPreferencesStopAd.edit();
                        editor.putBoolean("check", false);
                        editor.apply();
                    }
                }
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }
}
