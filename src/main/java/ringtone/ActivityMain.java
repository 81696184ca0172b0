/*
 * Runs the main screen of a ringtone app: a tab pager of fragments, banner and interstitial ads,
 * and flows that set a tone as a system or contact ringtone. onCreate stores the activity and root
 * layout in CONST, and the static helpers (showSnackBar, askManageWriteSettings,
 * grantAllPermissions, checkForInternet) depend on those values. Permission grants lead to
 * askManageWriteSettings, which either runs SetTone at once or opens the system write-settings
 * screen, whose result returns through onActivityResult. A receiver registered between onResume
 * and onPause reloads ads on connectivity changes. When the stored next-call date has passed, it
 * also fetches app data from a server into Preference.
 */
package ringtone;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends AppCompatActivity {
    /**
     * Pager adapter, also asked in onPageScrolled for the fragment at the scrolled position.
     */
    AdapterTabPager mAdapter;

    ViewPager viewPager;

    IntentFilter intentFilter;
    ConnectivityReceiver receiver;

    /**
     * Static so other classes can reach it. It is created in
     * initializationAdsAndBroadCastReceiver, loaded by loadData, shown in onResume and reloaded
     * after each close.
     */
    public static InterstitialAd interstitialAd; //for interstitial ad
    AdView adBannerView; //for banner ad

    /**
     * Same action string as the system connectivity broadcast, used both to build the filter and
     * to check incoming intents.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Persistent store for the PRIVACY and RATING flags, the next fetch date, the cached server
     * response and its cache number.
     */
    Preference mPreference;

    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // These static globals must be set before any static helper or AdapterApp runs, because
        // they read the activity and layout from CONST and not from a parameter.
        CONST.MAIN_LAYOUT = findViewById(R.id.mainLayout);
        CONST.MAIN_ACTIVITY_THIS = ActivityMain.this;

        // Runs after setContentView because it looks up the ad view in the inflated layout.
        initializationAdsAndBroadCastReceiver();
        mPreference = new Preference(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pager);

        mAdapter = new AdapterTabPager(getSupportFragmentManager());
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // onPageScrolled fires many times during one swipe, so the fragment's onResume and
                // the player stop calls run repeatedly, not just once per page change.
                Fragment fragment = mAdapter.getFragment(position);
                if (null != fragment) {
                    fragment.onResume();
                }

                AdapterDialog.pausePlayer();
                AdapterDialog.stopPlayer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // The flag is saved before the dialog is shown, so the disclaimer appears only on the
        // first launch, even if it is dismissed without pressing OK.
        if (!mPreference.getBoolean(CONST.PRIVACY)) {
            mPreference.setBoolean(CONST.PRIVACY, true);
            privacyDialog();
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 here is the result of a contact pick, which carries the chosen contact's
        // URI in data.
        if (requestCode == 1 && data != null && data.getData() != null) {
            if (resultCode == Activity.RESULT_OK) {
                //Code relating to contacts.
                try {
                    Cursor cursor = getContentResolver().query(data.getData(), new String[]{"_id", "display_name"}, null, null, null);

                    String id = "";
                    String name = "";

                    if (null != cursor) {
                        // If the cursor has no rows, moveToFirst fails and getString throws, and
                        // the catch below shows the exception message in a snackbar.
                        cursor.moveToFirst();
                        id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                        name = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
                        cursor.close();

                        ContentValues values = new ContentValues();
                        // Sets the contact's custom ringtone to the URI held in
                        // CONST.SELECTED_URL, which must be filled before the picker returns.
                        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, CONST.SELECTED_URL);

                        // Updates only the row whose _ID matches the picked contact.
                        getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = ?", new String[]{id});

                        ActivityMain.showSnackBar(CONST.SELECTED_TONE + " " + getString(R.string.success_contact_ring) + " " + name);
                    }
                } catch (Exception e) {
                    showSnackBar(e.getMessage());
                }
            }
        } else if (requestCode == CONST.WRITE_SETTING_PERMISSION_TAG && Settings.System.canWrite(ActivityMain.this)) {
            //Code relating to AndroidWriteSettingPermissions.
            new SetTone(CONST.SELECTED_FILE, CONST.SELECTED_TONE, CONST.SELECTED_TYPE).execute();
        }
    }


    // Code relating to AndroidWriteSettingPermissions.
    @TargetApi(Build.VERSION_CODES.M)
    public static void askManageWriteSettings() {
        // canWrite needs API 23. When the permission is missing, the system screen opens and its
        // result returns to onActivityResult under WRITE_SETTING_PERMISSION_TAG, which then runs
        // SetTone with the same CONST selections.
        if (!Settings.System.canWrite(CONST.MAIN_ACTIVITY_THIS)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + CONST.MAIN_ACTIVITY_THIS.getPackageName()));
            CONST.MAIN_ACTIVITY_THIS.startActivityForResult(intent, CONST.WRITE_SETTING_PERMISSION_TAG);
        } else {
            new SetTone(CONST.SELECTED_FILE, CONST.SELECTED_TONE, CONST.SELECTED_TYPE).execute();
        }
    }

    public static void grantAllPermissions() {
        // Uses request code 1, which arrives in onRequestPermissionsResult and not in
        // onActivityResult, so it does not clash with the contact pick.
        ActivityCompat.requestPermissions(CONST.MAIN_ACTIVITY_THIS, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the storage permission, decides the outcome. The contact
        // permissions being denied does not block askManageWriteSettings.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            askManageWriteSettings();
        } else {
            // An indefinite snackbar whose OK action asks for all permissions again, so a denial
            // can be retried without leaving the screen.
            Snackbar.make(CONST.MAIN_LAYOUT, R.string.permission_msg, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    grantAllPermissions();
                }
            }).setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white)).show();
        }
    }

    /**
     * Static, so it posts on CONST.MAIN_LAYOUT and works only after onCreate has set that field.
     */
    public static void showSnackBar(String mSnackMSG) {
        Snackbar.make(CONST.MAIN_LAYOUT, mSnackMSG, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        if (item.getItemId() == R.id.action_share_apps) {
            // The shared text is the share_text string, the app name and CONST.APP_URL on a new
            // paragraph.
            String text = getResources().getString(R.string.share_text) + " " + getResources().getString(R.string.app_name) + "\n\n" + CONST.APP_URL;
            Intent intent = new Intent();
            intent.setType("text/plain");
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Null title, message or button arguments are skipped, so callers pass null for any part the
     * dialog should not have.
     */
    void showDialog(Context context, String title, String message, String positiveBtn, @Nullable DialogInterface.OnClickListener positiveListener, @Nullable String negativeBtn, @Nullable DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (null != message) {
            builder.setTitle(title);
        }

        if (null != message) {
            builder.setMessage(message);
        }

        if (null != positiveBtn) {
            builder.setPositiveButton(positiveBtn, positiveListener);
        }

        if (null != negativeBtn) {
            builder.setNegativeButton(negativeBtn, negativeListener);
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    void privacyDialog() {
        // A single OK button with no listener, so pressing it only closes the dialog.
        showDialog(ActivityMain.this, getResources().getString(R.string.disclaimer_title), getResources().getString(R.string.disclaimer_msg), getResources().getString(R.string.ok), null, null, null);
    }

    void requestForRatingReview() {
        String dialogTitle = getResources().getString(R.string.rate) + " " + getResources().getString(R.string.app_name);
        String dialogMessage = getResources().getString(R.string.rate_msg);
        String btnYes = getResources().getString(R.string.ok);
        String btnNo = getResources().getString(R.string.later);
        showDialog(ActivityMain.this, dialogTitle, dialogMessage, btnYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Tries the market: scheme first and falls back to the web address in
                    // CONST.APP_URL when no store app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pixel.android.romantictone")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.APP_URL)));
                }
                // Set only after the store was opened, which ends the rating prompt on later back
                // presses.
                mPreference.setBoolean(CONST.RATING, true);
            }
        }, btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Later closes the activity without setting RATING, so the prompt returns on the
                // next back press.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Until RATING is true, back shows the rating dialog and not the normal back behaviour.
        if (mPreference.getBoolean(CONST.RATING)) {
            super.onBackPressed();
        } else {
            requestForRatingReview();
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checks the active network directly, not the broadcast extras, so a connecting
            // network counts as online.
            boolean noConnectivity = !checkForInternet();

            if (action.equals(CONNECTIVITY_ACTION)) {
                if (!noConnectivity) {
                    loadData();
                } else {
                    updateUI();
                }
            }
        }
    }

    /**
     * Builds both ad views and the connectivity filter and receiver. It does not load ads, which
     * happens in loadData when connectivity is reported.
     */
    void initializationAdsAndBroadCastReceiver() {
        adBannerView = findViewById(R.id.adView);
        adBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adBannerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // Each failure hides the banner and requests a new ad at once, and a later success
                // shows it again.
                adBannerView.setVisibility(View.GONE);
                loadBanner();
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitialAdId));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so that a loaded ad is ready for the next onResume.
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int error) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });

        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new ConnectivityReceiver();
    }

    void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    void loadBanner() {
        adBannerView.loadAd(new AdRequest.Builder().build());
    }

    void loadData() {
        loadInterstitialAd();
        loadBanner();

        // A null date skips the fetch. Otherwise the fetch runs once now is equal to or later than
        // the stored date, for example stored day 10 and now day 10 or later.
        Date nxtCallDt = mPreference.getDate(CONST.NEXT_DATE);
        if (nxtCallDt != null) {
            Date newDate = new Date();

            if (newDate.compareTo(nxtCallDt) >= 0) {
                new GetAppDataViaAsyncTask().execute();
            }
        }
    }

    /**
     * Called when connectivity is lost; it currently does nothing.
     */
    void updateUI() {

    }

    /**
     * Static and reads the service from CONST.MAIN_ACTIVITY_THIS, so it must not run before
     * onCreate. It returns true for connected or connecting networks.
     */
    public static boolean checkForInternet() {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) CONST.MAIN_ACTIVITY_THIS.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            connected = true;
        } else {
            connected = false;
        }

        return connected;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here pairs with unregisterReceiver in onPause, so broadcasts arrive only
        // while the activity is in the foreground.
        registerReceiver(receiver, intentFilter);
        // Shows the interstitial on every resume while online and loaded, and closing it triggers
        // a reload.
        if (checkForInternet() && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * Posts the stored cache number and account fields to the ad service, then saves a successful
     * reply for AdapterApp to read.
     */
    class GetAppDataViaAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Field initializers run when the task is constructed on the UI thread, so the cache
         * number is read before the background call starts.
         */
        String CACHE = mPreference.getInteger(CONST.CACHE_NUMBER).toString();
        String PASSWORD = "YOUR_PASSWORD";
        String ACCOUNT_ID = "6";
        /**
         * The adservice.url system property overrides the default endpoint when it is set.
         */
        String URL = System.getProperty("adservice.url", "http://203.0.113.10/mobile_application/adService/ad/v1.0/script/get.php");

        String SERVER_RESPONSE;
        JSONObject jsonObj;

        @Override
        protected Void doInBackground(Void... voids) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("password", PASSWORD));
            params.add(new BasicNameValuePair("cache", CACHE));
            params.add(new BasicNameValuePair("accountId", ACCOUNT_ID));
            HttpServiceHandler sh = new HttpServiceHandler();
            // Runs off the UI thread. The raw reply is kept in a field for onPostExecute to parse
            // on the UI thread.
            SERVER_RESPONSE = sh.makeServiceCall(HttpServiceHandler.POST, params, URL);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Success requires a non-null reply whose success field equals 1. Anything else
                // falls through to the cached response.
                if (null != SERVER_RESPONSE && 1 == (jsonObj = new JSONObject(SERVER_RESPONSE)).getInt("success")) {
                    mPreference.setString(CONST.RESPONSE, jsonObj.toString());
                    mPreference.setInteger(CONST.CACHE_NUMBER, jsonObj.getInt(CONST.CACHE_NUMBER));

                    /*SET NEXT CALL DATE*/
                    mPreference.putDate(CONST.NEXT_DATE, CONST.addDays(new Date(), 3).getTime());

                    mPreference.setBoolean(CONST.JSON_DATA, true);
                } else if (null != mPreference.getString(CONST.RESPONSE)) {
                    /*JSON FROM PREFERENCE*/
                    jsonObj = new JSONObject(mPreference.getString(CONST.RESPONSE));
                }
            } catch (JSONException e) {

            }
        }
    }


}
