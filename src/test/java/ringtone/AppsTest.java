/*
 * Exercises the apps-list flow from the connectivity broadcast to the apps tab. Before each test,
 * the shipped ad-service data and icons are copied into a temporary folder, an AdService is
 * started on that copy, and the adservice.url system property is set before ActivityMain is built.
 * Each test then sends CONNECTIVITY_ACTION; the assertions expect the app to post for the list,
 * store the JSON reply, a cache day count and a next-call date in its private shared preferences,
 * and fill the apps tab. Those preferences and the copied data file are the shared state, and
 * tests edit them between broadcasts to drive the refetch and offline cases.
 */
package ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import adservice.AdService;

/**
 * The apps list: fetched from the ad service's stand-in on a connectivity broadcast, cached, shown in the apps tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * One day in milliseconds, so a cache of 3 days is expected as 3 × 86,400,000 ms past now.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The copied apps.tsv; tests rewrite it to change what the service answers, and its app lines
     * are read back to match a clicked card.
     */
    private Path data;
    private AdService service;
    private ActivityMain main;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        // Work on a copy so edits in one test never reach the shipped files and every test starts
        // from the same list; the icons go in an icons directory beside the data file.
        Path shipped = Paths.get("stubs/server/adservice");
        data = folder.getRoot().toPath().resolve("apps.tsv");
        Files.copy(shipped.resolve("apps.tsv"), data);
        Files.createDirectory(data.resolveSibling("icons"));
        for (File icon : shipped.resolve("icons").toFile().listFiles()) {
            Files.copy(icon.toPath(), data.resolveSibling("icons").resolve(icon.getName()));
        }
        serve();
        // AsyncTask work runs inline on the calling thread, so a fetch has finished by the time
        // idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Picasso takes its context from this provider, registered under the app's authority;
        // without it, loading the icons cannot start.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pixel.android.romantictone.com.squareup.picasso");
        // The url property must already be set here, because the activity may fetch as soon as it
        // is built.
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        prefs = main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE);
        idle();
    }

    /** Starts the ad service's stand-in on the data file and points the app at it. */
    private void serve() throws Exception {
        // Port 0 lets the service take any free port; the number start() returns is put into the
        // url.
        service = new AdService(0, data);
        System.setProperty("adservice.url", "http://127.0.0.1:" + service.start() + "/mobile_application/adService/ad/v1.0/script/get.php");
    }

    @After
    public void stop() {
        service.stop();
        // Cleared so a later test class in the same JVM does not post to a stopped service.
        System.clearProperty("adservice.url");
    }

    private static void idle() {
        // Runs every task queued on the main looper, including broadcast delivery and posted UI
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connectivityChanged() {
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private View appsTab() {
        // Page 2 is the apps tab; switching without smooth scroll makes its fragment and view
        // exist after one idle.
        main.viewPager.setCurrentItem(2, false);
        idle();
        return main.mAdapter.getFragment(2).getView();
    }

    @Test
    public void connectivityLoadsTheAdsAndCachesTheAppsList() throws Exception {
        // A fresh run has no cached reply until the first broadcast.
        assertNull(prefs.getString("response", null));
        connectivityChanged();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());

        JSONObject response = new JSONObject(prefs.getString("response", null));
        assertEquals(1, response.getInt("success"));
        assertEquals(4, response.getJSONArray("apps").length());
        // The served data sets a cache of 3, so nxtCallDt is expected near now + 3 days, within a
        // one-minute tolerance.
        assertEquals(3, prefs.getInt("cache", 0));
        assertEquals(System.currentTimeMillis() + 3 * DAY, prefs.getLong("nxtCallDt", 0), 60000);

        // A one-element array, so the anonymous listener can record the call.
        boolean[] shown = {false};
        ActivityMain.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                shown[0] = true;
            }
        });
        // Pausing then resuming takes the resume path, where the loaded interstitial is expected
        // to open.
        main.onPause();
        main.onResume();
        assertTrue("the loaded interstitial shows on resume", shown[0]);
    }

    @Test
    public void appsTabListsTheOtherAppsWithIconsAndOpensTheirStorePage() throws Exception {
        connectivityChanged();
        RecyclerView apps = appsTab().findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals(3, ((GridLayoutManager) apps.getLayoutManager()).getSpanCount());
        // The reply holds four apps, but the tab shows three cards; one entry is left out of the
        // grid.
        assertEquals(3, apps.getAdapter().getItemCount());

        ImageView icon = null;
        // Picasso decodes icons off the main thread, so this polls for up to 10 s of real time: it
        // rebinds and idles every 100 ms until the first card's image has a drawable.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            apps.getAdapter().notifyDataSetChanged();
            idle();
            icon = apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_icon);
            if (icon.getDrawable() != null) {
                break;
            }
        }
        assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // A set, because the cards' order is not asserted.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) apps.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.app_name)).getText().toString());
        }
        assertEquals(Set.of("Bright Torch", "Quick Notes", "Weather Now"), names);

        View first = apps.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) first.findViewById(R.id.app_name)).getText().toString();
        first.performClick();
        Uri store = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("market", store.getScheme());
        // Data lines are tab-separated as app, package id, name and more, so the store uri's id
        // must belong to the line with the clicked card's name.
        assertTrue(Files.readString(data).contains("app\t" + store.getQueryParameter("id") + "\t" + name + "\t"));
    }

    @Test
    public void withNothingCachedTheAppsTabShowsTheNoConnectionText() {
        // No broadcast was sent, so nothing is cached and the tab falls back to the no-connection
        // text.
        View tab = appsTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txtNoInternet).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void theListIsFetchedAgainOnlyOnceTheNextCallDateHasCome() throws Exception {
        connectivityChanged();
        String cached = prefs.getString("response", null);
        // Raises the served cache to 4 and drops the torch app, so a later refetch is visible in
        // both the stored count and the list length.
        Files.writeString(data, Files.readString(data).replace("cache\t3", "cache\t4")
                .replace("app\tcom.example.torch\tBright Torch\ttorch\n", ""));

        connectivityChanged();
        // nxtCallDt still lies 3 days ahead, so the broadcast must not post.
        assertEquals("nothing is posted before the date", cached, prefs.getString("response", null));

        // Putting the date a second in the past makes the next broadcast fetch again.
        prefs.edit().putLong("nxtCallDt", System.currentTimeMillis() - 1000).commit();
        connectivityChanged();
        assertNotEquals(cached, prefs.getString("response", null));
        assertEquals(4, prefs.getInt("cache", 0));
        assertEquals(3, new JSONObject(prefs.getString("response", null)).getJSONArray("apps").length());
    }

    @Test
    public void theAppKeepsRunningOnItsCachedListWhenTheServiceCannotBeReached() throws Exception {
        // With the service down before any fetch, the broadcast must leave nothing cached and must
        // not end the activity.
        service.stop();
        connectivityChanged();
        assertNull(prefs.getString("response", null));

        // A new service on a new free port, with the url pointed at it again.
        serve();
        connectivityChanged();
        String cached = prefs.getString("response", null);
        service.stop();
        prefs.edit().putLong("nxtCallDt", System.currentTimeMillis() - 1000).commit();
        connectivityChanged();
        // The failed fetch keeps the earlier reply in place, and the tab still lists its three
        // apps from it.
        assertEquals(cached, prefs.getString("response", null));
        assertEquals(3, ((RecyclerView) appsTab().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertFalse(main.isFinishing());
    }
}
