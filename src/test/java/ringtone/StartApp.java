/*
 * Follows the start order: it polls for the splash's intent, builds ActivityMain from that intent,
 * prints the tab titles and the first tab's row titles, then sends the connectivity broadcast and
 * polls before reading the apps tab. Rows and cards are bound by hand with createViewHolder and
 * bindViewHolder rather than looked up, so every adapter item prints, including items the
 * RecyclerView has not laid out. When the apps tab has no adapter, its no-connection text is
 * printed instead.
 */
package ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, which is its host here: starts the launcher activity, lets its 3.5 s pass,
 * opens the ActivityMain that the splash starts and prints what the main screen shows; then tells the app that the
 * network is up, as the phone would, and prints what its apps tab shows. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        // Picasso takes its context from this provider under the app's authority, which the apps
        // tab's icon loading needs.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pixel.android.romantictone.com.squareup.picasso");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Splash opened: " + next.getComponent().getClassName());

        // Built from the splash's own intent, so ActivityMain gets the same extras it would have
        // on a phone.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        FragmentGeneral first = (FragmentGeneral) main.mAdapter.getFragment(0);
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = first.ringtoneAdapter;
        for (int i = 0; i < rows.getItemCount(); i++) {
            // View type 0 is passed for every row, so each item is bound into the same layout.
            RecyclerView.ViewHolder row = rows.createViewHolder(first.recyclerview, 0);
            rows.bindViewHolder(row, i);
            System.out.println("  " + ((TextView) row.itemView.findViewById(R.id.header_title)).getText());
        }

        // The phone's part: the network comes up. The app posts to the ad service for its apps list: by default the
        // stand-in on this machine's port 8080 (stubs/server), else where -Dadservice.url points.
        if (System.getProperty("adservice.url") == null) {
            System.setProperty("adservice.url", "http://127.0.0.1:8080/mobile_application/adService/ad/v1.0/script/get.php");
        }
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SharedPreferences prefs = main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE);
        // Waits up to 10 s of real time for nxtCallDt, the key the fetch stores; after that it
        // goes on regardless and prints whatever the tab holds.
        for (long end = System.currentTimeMillis() + 10000; !prefs.contains("nxtCallDt") && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View apps = main.mAdapter.getFragment(2).getView();
        RecyclerView list = apps.findViewById(R.id.recyclerView);
        // The raw cast lets cards be bound through the generic adapter methods.
        RecyclerView.Adapter<RecyclerView.ViewHolder> cards = (RecyclerView.Adapter) list.getAdapter();
        System.out.println("Tab 2: " + (cards == null ? ((TextView) apps.findViewById(R.id.txtNoInternet)).getText()
                : cards.getItemCount() + " apps, list cache " + prefs.getInt("cache", 0)));
        // The null check keeps the loop from running when the no-connection text was printed.
        for (int i = 0; cards != null && i < cards.getItemCount(); i++) {
            RecyclerView.ViewHolder card = cards.createViewHolder(list, 0);
            cards.bindViewHolder(card, i);
            System.out.println("  " + ((TextView) card.itemView.findViewById(R.id.app_name)).getText());
        }
    }
}
