/*
 * Drives ActivityMain's ringtone rows: preview play and stop, the interstitial counter on play
 * taps, and the five-entry "set as" list (ringtone, alarm, notification, contact, share). Setup
 * gives every MediaPlayer a 60 s duration and collects each created player's shadow in players. It
 * also runs AsyncTasks inline and registers PhoneProvider as the media store and the contacts
 * provider, so the rows the app inserts or updates can be read back. The helpers switch the pager,
 * take a row's view holder and click it. Permission answers and the write-settings right are fed
 * in by hand between steps, so each test's call order follows what a user would do.
 */
package ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Preview, the ad on play taps and the "set as" jobs, run on ActivityMain. The run does the phone's part: media
 * info for the tones, a media store and a contacts provider, the user's permission answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    /**
     * PhoneProvider ignores the path, so querying this uri reads every row the app wrote under the
     * media authority, whichever volume uri it used.
     */
    private static final Uri MEDIA = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;

    /**
     * Filled by the create listener, in creation order; the last entry is the player the latest
     * tap made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityMain main;

    @Before
    public void start() {
        // Duration 60000 ms and no preparation delay, so a tone completes once the looper clock
        // passes a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(PhoneProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        // AD_CURR_VAR is static and outlives a test, so it is reset to 1 before the activity is
        // built.
        CONST.AD_CURR_VAR = 1;
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        // Drops any player made during setup, so counts start from the test's own taps.
        players.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int page, int position) {
        main.viewPager.setCurrentItem(page, false);
        idle();
        // The fragment is taken after switching pages, because a row exists only once its page is
        // laid out.
        return ((FragmentGeneral) main.mAdapter.getFragment(page)).recyclerview.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapPlay(int page, int position) {
        row(page, position).findViewById(R.id.btn_play).performClick();
        idle();
    }

    private int icon(int page, int position) {
        // getCreatedFromResId tells which drawable resource the play button shows, e.g.
        // R.drawable.ic_pause while playing.
        return shadowOf(((ImageView) row(page, position).findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    private boolean equalizerShown(int page, int position) {
        return row(page, position).findViewById(R.id.equalizer_view).getVisibility() == View.VISIBLE;
    }

    private ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    /** Taps a row's card and picks the given entry of the "set as" list. */
    private void setAs(int page, int position, int entry) {
        row(page, position).performClick();
        idle();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The tests rely on the entry order 0 ringtone, 1 alarm, 2 notification, 3 contact, 4
        // share.
        assertEquals(5, shadowOf(list).getAdapter().getCount());
        shadowOf(list).clickOnItem(entry);
        idle();
    }

    private String snackbar() {
        return ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private Cursor media(String... columns) {
        return main.getContentResolver().query(MEDIA, columns, null, null, "_id");
    }

    private int mediaRows() {
        try (Cursor rows = media("_id")) {
            return rows.getCount();
        }
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app: MODE_ALLOWED grants the right outright, while
     * MODE_DEFAULT leaves it to whether the permission itself is granted.
     */
    private void setCanWrite(int mode) {
        shadowOf((AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), mode);
    }

    @Test
    public void playTapPlaysTheRowsToneAndASecondTapStopsIt() {
        tapPlay(0, 0);
        assertEquals(R.raw.letmeloveyou, lastPlayer().getSourceResId());
        assertEquals(State.STARTED, lastPlayer().getState());
        assertEquals(R.drawable.ic_pause, icon(0, 0));
        assertTrue(equalizerShown(0, 0));

        tapPlay(0, 0);
        assertEquals(State.STOPPED, lastPlayer().getState());
        assertEquals(R.drawable.ic_play, icon(0, 0));
        assertFalse(equalizerShown(0, 0));
    }

    @Test
    public void anotherRowStopsTheFirstAndTheToneEndOrPagingStopsThePlayer() {
        tapPlay(0, 0);
        ShadowMediaPlayer first = lastPlayer();
        tapPlay(0, 1);
        // Tapping a second row releases the first player (END), not just pauses it.
        assertEquals(State.END, first.getState());
        assertEquals(R.raw.jb_love_yourself, lastPlayer().getSourceResId());
        assertEquals(R.drawable.ic_play, icon(0, 0));
        assertEquals(R.drawable.ic_pause, icon(0, 1));

        // Advancing the looper clock 61 s passes the 60 s duration, so completion fires and the
        // icon resets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(State.PLAYBACK_COMPLETED, lastPlayer().getState());
        assertEquals(R.drawable.ic_play, icon(0, 1));

        tapPlay(0, 2);
        // Paging away must stop the player that is sounding.
        main.viewPager.setCurrentItem(1, false);
        idle();
        assertFalse(lastPlayer().isReallyPlaying());
    }

    @Test
    public void theSixthHandledPlayTapShowsTheLoadedAdInsteadOfPlaying() {
        // Each handled tap adds 1 to AD_CURR_VAR; with no ad loaded, all six taps play and the
        // counter goes from 1 to 7.
        for (int i = 0; i < 6; i++) {
            tapPlay(0, i);
        }
        assertEquals("without a loaded ad every tap plays", 6, players.size());
        assertEquals(7, CONST.AD_CURR_VAR);

        // Five taps with a loaded ad take the counter from 1 to 6; the sixth opens the ad instead
        // of playing (6 + 5 = 11 players) and resets the counter to 1; the next tap plays again
        // and makes it 2.
        CONST.AD_CURR_VAR = 1;
        main.loadInterstitialAd();
        for (int i = 0; i < 5; i++) {
            tapPlay(0, i);
        }
        assertEquals(6, CONST.AD_CURR_VAR);
        tapPlay(0, 5);
        assertEquals("the ad shows instead", 11, players.size());
        assertEquals(1, CONST.AD_CURR_VAR);
        tapPlay(0, 5);
        assertEquals(12, players.size());
        assertEquals(2, CONST.AD_CURR_VAR);
    }

    @Test
    public void setAsRingtoneAlarmOrNotificationCopiesTheToneAndMakesItTheDefault() throws Exception {
        setAs(0, 0, 0);
        // The tone is copied under external storage, into a folder named after the app, byte for
        // byte the same as the raw resource.
        File saved = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name) + "/letmeloveyou.mp3");
        try (InputStream raw = main.getResources().openRawResource(R.raw.letmeloveyou)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        // The default ringtone uri ends in the id of the single media row, whose _data is the
        // copied file.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        try (Cursor rows = media("_id", "_data", "is_ringtone", "is_alarm")) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(ringtone.getLastPathSegment(), rows.getString(0));
            assertEquals(saved.getAbsolutePath(), rows.getString(1));
            assertEquals(1, rows.getInt(2));
        }
        assertEquals("Let Me Love You" + main.getString(R.string.info_set_ringtone), snackbar());

        // Setting the same tone as alarm updates its row rather than adding one: is_ringtone
        // becomes 0, is_alarm becomes 1, and the alarm default gets the same uri.
        setAs(0, 0, 1);
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));
        try (Cursor rows = media("is_ringtone", "is_alarm")) {
            assertEquals("the same file's row is updated", 1, rows.getCount());
            rows.moveToFirst();
            assertEquals(0, rows.getInt(0));
            assertEquals(1, rows.getInt(1));
        }
        assertEquals("Let Me Love You" + main.getString(R.string.info_set_alarm), snackbar());

        // Row 0 of tab 4 ("SMS") is a different file, so it adds a second row, and the
        // notification default points at it.
        setAs(4, 0, 2);
        try (Cursor rows = media("_id", "title")) {
            assertEquals(2, rows.getCount());
            rows.moveToLast();
            assertEquals("SMS", rows.getString(1));
            assertEquals(rows.getString(0), RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION).getLastPathSegment());
        }
        assertEquals("SMS" + main.getString(R.string.info_set_notification), snackbar());
    }

    @Test
    public void withoutTheRightThePermissionsAreAskedForFirst() {
        // With the right missing, the app asks by snackbar; its action requests the three
        // permissions; a denial brings the snackbar back.
        setCanWrite(AppOpsManager.MODE_DEFAULT);
        setAs(1, 0, 0);
        assertEquals(main.getString(R.string.permission_msg), snackbar());
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS}, request.requestedPermissions);

        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        idle();
        assertEquals("denied: asked again", main.getString(R.string.permission_msg), snackbar());

        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0});
        // With the permissions granted but still no write right, the app opens the system
        // write-settings screen and writes nothing yet.
        ShadowActivity.IntentForResult writeSettings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.intent.getAction());
        assertEquals(0, mediaRows());

        setCanWrite(AppOpsManager.MODE_ALLOWED);
        // Even a cancelled result sets the pending tone, because the right itself is now allowed.
        shadowOf(main).receiveResult(writeSettings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, mediaRows());
        assertTrue(snackbar().endsWith(main.getString(R.string.info_set_ringtone)));

        // Here the right arrives while the snackbar is still asking, so the permission answer
        // alone completes the job, with no settings screen.
        setCanWrite(AppOpsManager.MODE_DEFAULT);
        setAs(1, 1, 0);
        setCanWrite(AppOpsManager.MODE_ALLOWED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0});
        idle();
        assertEquals("the right came while the snackbar asked: the tone is set at once", 2, mediaRows());
    }

    @Test
    public void withTheRightsGrantedAlreadyTheToneIsSetAtOnce() {
        setCanWrite(AppOpsManager.MODE_DEFAULT);
        // The granted WRITE_SETTINGS permission decides here, because the app-op is left at
        // MODE_DEFAULT.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS);
        setAs(3, 1, 2);
        assertEquals(1, mediaRows());
        // "1" is the first id of PhoneProvider's INTEGER PRIMARY KEY, so the new notification
        // default points at the one row just written.
        assertEquals("1", RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION).getLastPathSegment());
    }

    @Test
    public void contactPicksUpTheTone() {
        // The contact entry launches a pick on the contacts list, for a result.
        setAs(0, 2, 3);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());

        // Alice is inserted into PhoneProvider's contacts table, so the returned uri ends in her
        // id and the app can read display_name and write custom_ringtone there.
        ContentValues alice = new ContentValues();
        alice.put("display_name", "Alice");
        Uri contact = main.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, alice);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        idle();
        try (Cursor rows = main.getContentResolver().query(contact, new String[]{"custom_ringtone"}, null, null, null);
             Cursor tone = media("_id")) {
            rows.moveToFirst();
            tone.moveToFirst();
            // The contact's custom_ringtone holds the tone's media uri, built from the media row's
            // id.
            assertEquals(ContentUris.withAppendedId(MEDIA, tone.getLong(0)).toString(), rows.getString(0));
        }
        assertEquals("Im in Love " + main.getString(R.string.success_contact_ring) + " Alice", snackbar());
    }

    @Test
    public void shareSendsTheTonesMediaUri() {
        // Share wraps an audio/mp3 ACTION_SEND in a chooser, with EXTRA_STREAM set to the tone's
        // media row uri.
        setAs(3, 0, 4);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/mp3", share.getType());
        try (Cursor tone = media("_id")) {
            tone.moveToFirst();
            assertEquals(ContentUris.withAppendedId(MEDIA, tone.getLong(0)).toString(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        }
    }
}
