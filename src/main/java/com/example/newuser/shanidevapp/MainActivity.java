/*
 * Shows the app's main menu as a fixed list of 19 rows, each an icon and a title, and opens a
 * content screen, a share sheet, an offers screen or an email composer depending on the row
 * tapped. It also keeps a purchase flag, read from the private "payment" preferences into the
 * static check field, and derives exitno from that flag and from network availability. At startup
 * it connects to the Play Billing service, loads the single "stop.ads" in-app product, and only
 * then wires the stop-ads image to the purchase flow. Purchase callbacks write check = false to
 * both the field and the preferences, and onStart reads it back each time the screen returns.
 */
package com.example.newuser.shanidevapp;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own PurchasesUpdatedListener, so setupBillingClient can pass MainActivity.this and
 * every purchase result comes back to onPurchasesUpdated below.
 */
public class MainActivity extends AppCompatActivity implements  PurchasesUpdatedListener {
    private RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    static int rate;
    /**
     * Holds 0 or 2 as set in this class: 0 only when no purchase is recorded (check true) and a
     * network is available, otherwise 2.
     */
    public static int exitno;
    ImageView image_aboutus, image_stopads;
    /**
     * Indexed in step with name: row position p shows name[p] with img[p], so both arrays need the
     * same length and order (19 entries each); the first 16 rows cycle through the same five
     * icons.
     */
    Integer[] img = {
            R.drawable.ic_one, R.drawable.ic_two, R.drawable.ic_three, R.drawable.ic_four, R.drawable.ic_five,
            R.drawable.ic_one, R.drawable.ic_two, R.drawable.ic_three, R.drawable.ic_four, R.drawable.ic_five,
            R.drawable.ic_one, R.drawable.ic_two, R.drawable.ic_three, R.drawable.ic_four, R.drawable.ic_five,
            R.drawable.ic_one, R.drawable.shareapp, R.drawable.off, R.drawable.cont
    };
    /**
     * Row order decides the tap action in onBindViewHolder: indexes 0 to 15 go to twoActivity, 16
     * shares the app, 17 opens GiftsAndOffers and 18 composes an email, so inserting a title
     * shifts every later action.
     */
    String[] name = {
            "श्री शनि देवजी की आरती",
            "श्री शनिवार आरती",
            "श्री शनिदेव स्तुति मंत्र",
            "श्री शनिवार व्रत कथा",
            "श्री शनि कवच",
            "श्री शनि चालीसा",
            "भगवान श्री शनि देव के मंत्र",
            "श्री शनि देव के 108 नाम",
            "\u0915\u094d\u092f\u094b\u0902 \u091a\u095d\u093e\u0924\u0947 \u0939\u0948 \u0936\u094d\u0930\u0940 \u0936\u0928\u093f \u0926\u0947\u0935 \u0915\u094b \u0924\u0947\u0932 ?",
            "श्री काशी-विश्वनाथ की स्थापना करी थी  श्री शनि देव ने",
            "मोक्ष देने वाला एक मात्र गृह है श्री शनि",
            "इस कारण शनि है पितृ शत्रु",
            "\u091c\u093e\u0928\u093f\u090f \u0936\u0928\u093f\u0926\u0947\u0935 \u0915\u0948\u0938\u0947 \u0939\u0941\u090f \u0932\u0902\u0917\u095c\u0947",
            "शनिवार व्रत",
            "शनि देव के 9 वाहन और उनका आपके जीवन पर प्रभाव",
            "शनिदेव को मिला था पत्नी से श्राप",
            "ऐप शेयर करें",
            "Gifts and Offers",
            "Contact Us"};

    /**
     * Mirrors the "check" preference, which defaults to true when never written; it turns false
     * once a purchase is recognised and stays false afterwards. Being static, it is shared by all
     * instances in the process.
     */
    static boolean check;
    SharedPreferences sharedPreferencesStopAd;
    InterstitialAd mInterstitialAd;
    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        image_aboutus = findViewById(R.id.imgabout);
        image_stopads = findViewById(R.id.stop_ads);


        // A missing key reads as true, so a fresh install counts as having no recorded purchase.
        sharedPreferencesStopAd = getSharedPreferences("payment", Context.MODE_PRIVATE);
        check = sharedPreferencesStopAd.getBoolean("check", true);
        if (check == false) {
            exitno = 2;
        } else {
            exitno = 0;
        }
        // This overwrites the value just derived from check, so after onCreate exitno reflects
        // connectivity alone; onStart, which runs right after, combines both conditions.
        if (isNetworkConnected()) {
            exitno = 0;
        } else {
            exitno = 2;
        }
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Connection is asynchronous; until product details load, the stop-ads image keeps the
        // empty handler set just below, so taps on it do nothing.
        setupBillingClient();

        // Replaced by the billing flow once the SKU details have been loaded
        image_stopads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        image_aboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Aboutus.class);
                startActivity(intent);

            }
        });


        mRecyclerView = findViewById(R.id.my_recycler_view);
        // The list has a fixed 19 rows, so the RecyclerView can skip re-measuring itself when item
        // contents change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Only the titles are passed in; the inner adapter reads icons straight from this
        // activity's img field.
        mAdapter = new MyAdapter(name);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every return to the foreground because a purchase callback may have changed
        // the stored flag. Example: check true and offline gives 2; check true and online gives 0;
        // check false gives 2 whatever the network.
        sharedPreferencesStopAd = getSharedPreferences("payment", Context.MODE_PRIVATE);
        check = sharedPreferencesStopAd.getBoolean("check", true);

        if (check == true) {
            if (isNetworkConnected()) {
                exitno = 0;
            } else {
                exitno = 2;
            }

        } else {
            exitno = 2;
        }
    }

    /**
     * True whenever the system reports an active default network, whether or not that network
     * actually reaches the internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Ends this activity directly instead of running the default back behaviour.
     */
    @Override
    public void onBackPressed() {

        finish();

    }

    /**
     * Declared as an inner, non-static class so it can use the activity's img array,
     * getApplicationContext() and startActivity().
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private String[] mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView;
            LinearLayout linear;
            public ImageView img, pro;

            /**
             * Looks up the text, icon and container views of one inflated row from the custom
             * layout.
             */
            public ViewHolder(View v) {
                super(v);
                mTextView = v.findViewById(R.id.tv);
                img = v.findViewById(R.id.img);
                linear = v.findViewById(R.id.ll);

            }
        }

        public MyAdapter(String[] myDataset) {

            mDataset = myDataset;

        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // is still passed so the row's layout params resolve against it.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom, parent, false);

            return new ViewHolder(v);


        }


        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // Alternates row backgrounds: odd positions are white and even ones use the
            // eight-digit colour, which parseColor reads as AARRGGBB with full alpha.
            if (position % 2 == 1) {
                holder.linear.setBackgroundColor(Color.parseColor("#FFFFFF"));

            } else {
                holder.linear.setBackgroundColor(Color.parseColor("#FFFAF8FD"));

            }

            // Throws if position exceeds either array, so img must be at least as long as the
            // dataset that getItemCount reports.
            holder.mTextView.setText(mDataset[position]);
            holder.img.setImageResource(img[position]);

            // A fresh listener is set on each bind so a recycled row always acts on the position
            // it currently shows, not the one it was created for.
            holder.linear.setOnClickListener(v -> {

                        // Rows 0 to 15 open twoActivity with "key" equal to the row index, e.g.
                        // tapping row 3 sends key 3; there is no default case, so an index outside
                        // 0 to 18 does nothing.
                        switch (position) {
                            case 0: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 0);
                                startActivity(intent);
                            }
                            break;
                            case 1: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 1);
                                startActivity(intent);
                            }
                            break;
                            case 2: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 2);
                                startActivity(intent);
                            }
                            break;
                            case 3: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 3);
                                startActivity(intent);
                            }
                            break;
                            case 4: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 4);
                                startActivity(intent);
                            }
                            break;
                            case 5: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 5);
                                startActivity(intent);
                            }
                            break;
                            case 6: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 6);
                                startActivity(intent);
                            }
                            break;
                            case 7: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 7);
                                startActivity(intent);
                            }
                            break;
                            case 8: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 8);
                                startActivity(intent);
                            }
                            break;
                            case 9: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 9);
                                startActivity(intent);
                            }
                            break;
                            case 10: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 10);
                                startActivity(intent);
                            }
                            break;
                            case 11: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 11);
                                startActivity(intent);
                            }
                            break;
                            case 12: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 12);
                                startActivity(intent);
                            }
                            break;
                            case 13: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 13);
                                startActivity(intent);
                            }
                            break;
                            case 14: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 14);
                                startActivity(intent);
                            }
                            break;
                            case 15: {
                                Intent intent = new Intent(getApplicationContext(), twoActivity.class);
                                intent.putExtra("key", 15);
                                startActivity(intent);
                            }
                            break;

                            case 16: {
                                // Row 16: builds a plain-text ACTION_SEND with a subject and a
                                // store link, wrapped in a chooser so the user picks the target
                                // app.
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "शनि देव उपासना संग्रह");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "हमारे पास शनि देव का संग्रह है. अभी डाउनलोड करने के लिए लिंक पर क्लिक करें!\n https://play.google.com/store/apps/details?id=com.example.prayerbook");
                                startActivity(Intent.createChooser(sendIntent, "Share link!"));

                                break;

                            }

                            case 17: {


                                // Row 17: opens the GiftsAndOffers screen with no extras.
                                Intent intent = new Intent(getApplicationContext(), GiftsAndOffers.class);
                                startActivity(intent);

                            }
                            break;


                            case 18: {

                                // Row 18: ACTION_SENDTO with a bare "mailto:" URI limits targets
                                // to mail apps, and the recipient, subject and body are prefilled,
                                // with the app name taken from resources.
                                Intent i = new Intent(Intent.ACTION_SENDTO);
                                i.setData(Uri.parse("mailto:")); // only email apps should handle this
                                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});
                                i.putExtra(Intent.EXTRA_SUBJECT, "User Enquiry From App: " + getResources().getString(R.string.app_name));
                                i.putExtra(Intent.EXTRA_TEXT, "Dear contact.example Technical Support\nI downloaded your App " + getResources().getString(R.string.app_name) + " and I have following Query:\n\n");
                                try {
                                    // If no activity can take the chooser, the exception is
                                    // swallowed and the tap has no visible effect.
                                    startActivity(Intent.createChooser(i, "Send mail..."));
                                } catch (ActivityNotFoundException ex) {
                                    // no app can handle the mail intent
                                }
                            }

                        }
            }

            );

        }


        @Override
        public int getItemCount() {
            // Row count follows the titles array, so currently 19.
            return mDataset.length;
        }
    }

    /**
     * Builds the client with pending purchases enabled and this activity as the purchase listener,
     * then connects asynchronously; only an OK setup result goes on to load product details, and a
     * later disconnection is ignored with no reconnect attempt.
     */
    private void setupBillingClient() {
        mBillingClient = BillingClient.newBuilder(MainActivity.this)
                .enablePendingPurchases()
                .setListener(MainActivity.this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    loadAllSKUs();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Asks the billing service for details of one in-app (INAPP) product, "stop.ads"; the
     * double-brace initialiser creates an anonymous ArrayList subclass holding that single id.
     */
    public void loadAllSKUs() {

            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(new ArrayList<String>() {{
                        add("stop.ads");

                    }}).setType(BillingClient.SkuType.INAPP).build();

            mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // Only an OK result with a non-null list replaces the stop-ads click handler;
                    // any other outcome leaves the empty one from onCreate in place.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (skuDetailsList != null) {

                            image_stopads.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Takes the first details entry, the only id requested; an
                                        // empty list makes get(0) throw, and the catch absorbs it,
                                        // so the tap then does nothing.
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                                        // Opens the purchase screen; the outcome arrives later
                                        // through onPurchasesUpdated rather than through this
                                        // return value.
                                        BillingResult responseCode = mBillingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
                                        int currentResponseCode = responseCode.getResponseCode();
                                    } catch (Exception e) {
                                    }
                                }
                            });

                        }
                    }
                }
            });
    }

    /**
     * Handles three outcomes. On OK, if the flag is still true and at least one purchase is in the
     * PURCHASED state, it stores false in both the preferences and the static field, restarts this
     * screen via finish() and getIntent() so the new state is read again, then passes each
     * purchase to handlePurchase. A user cancel does nothing, and ITEM_ALREADY_OWNED records the
     * flag the same way as a completed purchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (check && hasPurchasedItem(purchases)) {
                SharedPreferences.Editor editor1 = sharedPreferencesStopAd.edit();
                editor1.putBoolean("check", false);

                // apply() writes asynchronously, so the static field is set right after to make
                // the new state visible at once within this process.
                editor1.apply();
                check = false;
            }

            finish();
            startActivity(getIntent());
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // nothing to do when the user cancels the purchase
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (check) {
                SharedPreferences.Editor editor1 = sharedPreferencesStopAd.edit();
                editor1.putBoolean("check", false);

                editor1.apply();
                check = false;
            }

        }
    }

    /**
     * Null counts as no purchase; otherwise it returns true on the first entry in the PURCHASED
     * state, so a list holding only pending purchases gives false. Example: [PENDING, PURCHASED]
     * returns true at the second entry.
     */
    private boolean hasPurchasedItem(@Nullable List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only PURCHASED entries are consumed, using their purchase token; pending ones are skipped
     * here. The consume result arrives asynchronously in the listener below.
     */
    void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {

                    // Logs the service's debug message for every consume result, success or not,
                    // under the ContentValues tag.
                    Log.i(ContentValues.TAG, billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Guarded by check so the preference is written only once; after
                        // onPurchasesUpdated has already cleared the flag, this branch does
                        // nothing.
                        if (check) {
                            SharedPreferences.Editor editor1 = sharedPreferencesStopAd.edit();
                            editor1.putBoolean("check", false);
                            editor1.apply();
                            check = false;

                        }


                    }

                }

            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }
}
