/*
 * Checks the main screen without any ad service: the five tab titles, the first tab's ringtone
 * list, the disclaimer on first start, the share menu item and the rating prompt on back. Every
 * test builds ActivityMain through start(), which idles the main looper so dialogs, fragments and
 * list rows exist before they are read. Several activities built within one test share the app's
 * private preferences, so a second start sees that the disclaimer was already shown, and a back
 * press sees the stored rating flag.
 */
package ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityMain start() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Reads the text of the standard message view that an AlertDialog builds for its message.
     */
    private static CharSequence message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void mainScreenHasFiveTitledTabsAndTheFirstListsCategoryZero() {
        ActivityMain main = start();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        int[] titles = {R.string.tab1, R.string.tab2, R.string.tab3ad, R.string.tab4, R.string.tab5};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(main.getString(titles[i]), tabs.getTabAt(i).getText().toString());
        }
        assertNotNull(main.getSupportActionBar());

        FragmentGeneral first = (FragmentGeneral) main.mAdapter.getFragment(0);
        // Tab 0 is expected to show exactly CONST.getByCategory("0"), in order, so row 0's title
        // is that list's first SHOW_FILENAME.
        List<GSRingtone> tones = CONST.getByCategory("0");
        assertEquals(tones.size(), first.ringtoneAdapter.getItemCount());
        TextView firstRow = first.recyclerview.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.header_title);
        assertEquals(tones.get(0).SHOW_FILENAME, firstRow.getText().toString());
        // Item 2 of the pager adapter is the apps tab used by AppsTest.
        assertTrue(main.mAdapter.getItem(2) instanceof FragmentApp);
    }

    @Test
    public void disclaimerShowsOnTheFirstStartOnly() {
        ActivityMain main = start();
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        assertEquals(main.getString(R.string.disclaimer_msg), message(disclaimer).toString());

        // The second activity shares the first one's preferences; if the latest dialog is still
        // the same object, no new disclaimer was shown.
        start();
        assertSame(disclaimer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareItemSendsTheShareText() {
        ActivityMain main = start();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_share_apps));
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text is the share string, a space, the app name, a blank line, then the app's
        // store page link.
        assertEquals(main.getString(R.string.share_text) + " " + main.getString(R.string.app_name)
                        + "\n\nhttps://play.google.com/store/apps/details?id=com.pixel.android.romantictone",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksForARatingUntilRated() {
        // The first activity answers "later" (negative): the prompt closes and the activity
        // finishes.
        ActivityMain later = start();
        later.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(later.getString(R.string.rate_msg), message(rate).toString());
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.isFinishing());

        ActivityMain main = start();
        main.onBackPressed();
        rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(rate, later);
        // The positive answer opens the market details uri and keeps the activity open.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.pixel.android.romantictone"), shadowOf(main).getNextStartedActivity().getData());
        assertFalse(main.isFinishing());

        // Once rated, back finishes at once with no prompt, and the rate3 flag is stored as true.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getBoolean("rate3", false));
    }

    @Test
    public void rateOpensTheWebStorePageWhereNoMarketAppAnswers() {
        ActivityMain main = start();
        // With checkActivities on, startActivity throws when nothing resolves the intent; only the
        // web page intent is registered, so the market uri fails and the app must fall back to the
        // https store page.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pixel.android.romantictone"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }
}
