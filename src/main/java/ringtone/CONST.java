/*
 * Holds static state and constants shared across the app: the main activity and layout, the
 * pending tone choice, the ad-gate counters, string keys, store URL prefixes and the bundled
 * ringtone catalogue grouped by category id. getByCategory is the way into the catalogue. It
 * builds a fresh list for one id and adds the .mp3 extension that AdapterDialog later cuts off to
 * find the raw resource. addDays is a separate date helper.
 */
package ringtone;

import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CONST {
    /**
     * Must be set before AdapterTabPager is built and before any AdapterDialog row is tapped,
     * because both read resources, strings and services through it.
     */
    public static ActivityMain MAIN_ACTIVITY_THIS;
    /**
     * Anchor view for the permission Snackbar that AdapterDialog shows.
     */
    public static View MAIN_LAYOUT;
    public static String SELECTED_URL;
    /**
     * The last choice from AdapterDialog's menu, written before permissions are checked.
     * SELECTED_TYPE holds a RingtoneManager type, TYPE_CONTACT or TYPE_SHARE.
     */
    public static String SELECTED_FILE;
    public static String SELECTED_TONE;
    public static int SELECTED_TYPE;

    public static int WRITE_SETTING_PERMISSION_TAG = 3;
    /**
     * Menu codes for choices 3 and 4 in AdapterDialog; their values differ from the
     * RingtoneManager types used for the other choices.
     */
    public static final int TYPE_CONTACT = 104;
    public static final int TYPE_SHARE = 105;

    /**
     * Ad gate used by AdapterDialog: AD_CURR_VAR starts at 1 and grows by one per handled play
     * tap. When it has reached AD_SHOW_VAR and an ad is loaded, that tap shows the ad and resets
     * the counter to 1.
     */
    public static int AD_CURR_VAR = 1;
    public static int AD_SHOW_VAR = 6;

    public static final String RESPONSE = "response";
    public static final String APPS = "apps";
    public static final String PRIVACY = "privacy3";
    public static final String NAME = "nm";
    public static final String RATING = "rate3";
    public static final String ID = "id";
    /**
     * Store URL prefixes in web form and market-scheme form; each needs a package id appended, and
     * APP_URL is the web form completed with this app's id.
     */
    public static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";
    public static final String MARKET_URL = "market://details?id=";
    public static final String APP_URL = GOOGLE_PLAY + "com.pixel.android.romantictone";
    public static final String CACHE_NUMBER = "cache";
    public static final String NEXT_DATE = "nxtCallDt";
    public static final String JSON_DATA = "JSON";

    public static final String IC = "ic";

    /**
     * Builds new GSRingtone objects on every call, so getByCategory can change them without
     * affecting later calls. An id with no case, or "2", yields an empty list.
     */
    private static ArrayList<GSRingtone> getRingtone(String cat) {
        ArrayList<GSRingtone> ringtone = new ArrayList<>();
        // A switch on a String calls hashCode on it, so a null cat throws NullPointerException.
        switch (cat) {
            // Category "0" has 36 entries. The second argument is the name that getByCategory
            // extends with ".mp3".
            case "0":
                ringtone.add(new GSRingtone("0", "letmeloveyou", "Let Me Love You"));
                ringtone.add(new GSRingtone("0", "jb_love_yourself", "JB Love Yourself"));
                ringtone.add(new GSRingtone("0", "im", "Im in Love"));
                ringtone.add(new GSRingtone("0", "broken_angel_helena", "Broken Angle"));
                ringtone.add(new GSRingtone("0", "havana_camila_cabello", "Cabello"));
                ringtone.add(new GSRingtone("0", "akari_jb_loveyou", "JB Love You"));
                ringtone.add(new GSRingtone("0", "akon_love_u", "Akon I Love U"));
                ringtone.add(new GSRingtone("0", "lovestoned", "Love Stoned"));
                ringtone.add(new GSRingtone("0", "inthenameoflove", "InTheNameOfLove"));
                ringtone.add(new GSRingtone("0", "jb_one_time", "JB One Time"));
                ringtone.add(new GSRingtone("0", "jb_sorry", "JB Sorry"));
                ringtone.add(new GSRingtone("0", "puerto_rican_violin", "Despacito"));
                ringtone.add(new GSRingtone("0", "allweknow", "All We Know"));
                ringtone.add(new GSRingtone("0", "baarishtunehalfgf", "Romantic Rain"));
                ringtone.add(new GSRingtone("0", "bahubali2romantic", "Soft Love"));
                ringtone.add(new GSRingtone("0", "endlesslove", "Endless Love"));
                ringtone.add(new GSRingtone("0", "firstlove", "First Love"));
                ringtone.add(new GSRingtone("0", "dilwaledulhaniya", "Piano Love"));
                ringtone.add(new GSRingtone("0", "hearttouching", "Heart Touching"));
                ringtone.add(new GSRingtone("0", "instrumental", "Instrumental"));
                ringtone.add(new GSRingtone("0", "jabkoibaatbigarjaye", "Love Sad"));
                ringtone.add(new GSRingtone("0", "loveringtone1", "Love Ringtone"));
                ringtone.add(new GSRingtone("0", "musicoflove", "Music Of Love"));
                ringtone.add(new GSRingtone("0", "pyarhuaekrarhua", "Love Special"));
                ringtone.add(new GSRingtone("0", "romanticflute", "Romantic Flute"));
                ringtone.add(new GSRingtone("0", "romanticlove", "Romantic Love"));
                ringtone.add(new GSRingtone("0", "sweetesttoneever", "Sweetest Tone Ever"));
                ringtone.add(new GSRingtone("0", "coollove", "Cool Love"));
                ringtone.add(new GSRingtone("0", "despacito", "Despacito"));
                ringtone.add(new GSRingtone("0", "everybody", "Everybody"));
                ringtone.add(new GSRingtone("0", "forlove", "For Love"));
                ringtone.add(new GSRingtone("0", "bestromanticringtone", "Best Romantic Ringtone"));
                ringtone.add(new GSRingtone("0", "veryromanticpiano", "Very Romantic Piano"));
                ringtone.add(new GSRingtone("0", "imissyou", "I Miss You"));
                ringtone.add(new GSRingtone("0", "love2", "Soft"));
                ringtone.add(new GSRingtone("0", "superringtone", "Super Ringtone"));
                break;
            // Category "1" has 23 entries.
            case "1":
                ringtone.add(new GSRingtone("1", "stand_their_watch_burn", "WatchMeBurn"));
                ringtone.add(new GSRingtone("1", "agartumsathho", "Latest Romantic"));
                ringtone.add(new GSRingtone("1", "baarish", "Piano"));
                ringtone.add(new GSRingtone("1", "baatonkoteri", "Love Message"));
                ringtone.add(new GSRingtone("1", "kaisemujhetumilgayi", "Flute"));
                ringtone.add(new GSRingtone("1", "kuchhistrahmeripalke", "Soulful"));
                ringtone.add(new GSRingtone("1", "hearttouchingmusic", "Heart Touching Music"));
                ringtone.add(new GSRingtone("1", "dilibadaatkarraha", "Just For You"));
                ringtone.add(new GSRingtone("1", "sadlove", "Sad Love"));
                ringtone.add(new GSRingtone("1", "tuneoflove", "Tune Of Love"));
                ringtone.add(new GSRingtone("1", "kauntujhe", "Romantic Tone"));
                ringtone.add(new GSRingtone("1", "agartummiljaao", "Sad Music"));
                ringtone.add(new GSRingtone("1", "chahahaitujko", "Love Instrumental"));
                ringtone.add(new GSRingtone("1", "churaliyahaitumne", "Love Old"));
                ringtone.add(new GSRingtone("1", "dildediyahai", "Violin Pain"));
                ringtone.add(new GSRingtone("1", "ekpyarkanagmahai", "Old"));
                ringtone.add(new GSRingtone("1", "girlvoiceghajni", "Life Love"));
                ringtone.add(new GSRingtone("1", "kabhialvidanakehna", "Broken Heart"));
                ringtone.add(new GSRingtone("1", "soniyehiriyeteriyaad", "Deep Love"));
                ringtone.add(new GSRingtone("1", "teredarpesanam", "Romantic Piano"));
                ringtone.add(new GSRingtone("1", "tujhsenarajnahi", "Most Sad Tone"));
                ringtone.add(new GSRingtone("1", "tumdilkidhadkan", "Heartbeat"));
                ringtone.add(new GSRingtone("1", "tumhidekhona", "Soft Instrumental"));
                break;
            // Category "2" has no tones; AdapterTabPager puts a FragmentApp rather than a
            // FragmentGeneral at that position.
            case "2":
                break;

            // Category "3" has 23 entries.
            case "3":
                ringtone.add(new GSRingtone("3", "arrehmanbest", "Romance Of Love"));
                ringtone.add(new GSRingtone("3", "loveringtone2", "That's My Name"));
                ringtone.add(new GSRingtone("3", "lovemelikeyoudo", "Love Me Like You Do"));
                ringtone.add(new GSRingtone("3", "bestoflove", "Best Of Love"));
                ringtone.add(new GSRingtone("3", "sexiestromantic", "Sexiest Romantic"));
                ringtone.add(new GSRingtone("3", "tonightimlovingyou", "Tonight Im Loving You"));
                ringtone.add(new GSRingtone("3", "romanticinstrumental", "Romantic Instrumental"));
                ringtone.add(new GSRingtone("3", "dheeredheere", "Sweet"));
                ringtone.add(new GSRingtone("3", "dolafzonki", "Sweet Romantic Music"));
                ringtone.add(new GSRingtone("3", "jeenelagahoon", "Feel Of Love"));
                ringtone.add(new GSRingtone("3", "loveringtone3", "Love Of Music"));
                ringtone.add(new GSRingtone("3", "lovestory", "Love Story"));
                ringtone.add(new GSRingtone("3", "love", "I Love You"));
                ringtone.add(new GSRingtone("3", "morningalarm", "Morning Alarm"));
                ringtone.add(new GSRingtone("3", "mostromantic", "Most Romantic"));
                ringtone.add(new GSRingtone("3", "pankyslove", "Pankys Love"));
                ringtone.add(new GSRingtone("3", "suriliakhiyonwale", "Lovely Soft Tune"));
                ringtone.add(new GSRingtone("3", "sweettone", "Sweet Tone"));
                ringtone.add(new GSRingtone("3", "titanicoriginal", "Titanic Original"));
                ringtone.add(new GSRingtone("3", "closer", "Closer"));
                ringtone.add(new GSRingtone("3", "ekdinteriraahon", "Love Promise"));
                ringtone.add(new GSRingtone("3", "iminlove", "I M In Love"));
                ringtone.add(new GSRingtone("3", "zindagiinstrumental", "Romantic Soft"));
                break;
            // Category "4" has 13 entries.
            case "4":
                ringtone.add(new GSRingtone("4", "sms", "SMS"));
                ringtone.add(new GSRingtone("4", "textnotification", "Text Notification"));
                ringtone.add(new GSRingtone("4", "best", "Best"));
                ringtone.add(new GSRingtone("4", "coolsms", "Cool Sms"));
                ringtone.add(new GSRingtone("4", "guitartone", "Guitar Tone"));
                ringtone.add(new GSRingtone("4", "beautiful", "Beautiful"));
                ringtone.add(new GSRingtone("4", "newsms", "New Sms"));
                ringtone.add(new GSRingtone("4", "serious", "Serious"));
                ringtone.add(new GSRingtone("4", "small", "Small"));
                ringtone.add(new GSRingtone("4", "smstone", "Sms Tone"));
                ringtone.add(new GSRingtone("4", "sweetlove", "Sweet love"));
                ringtone.add(new GSRingtone("4", "tone2", "Tone 2"));
                ringtone.add(new GSRingtone("4", "romanticsms", "Romantic Sms"));
                break;
        }
        return ringtone;
    }

    /**
     * Returns the category list with ".mp3" added to each RAW_FILE_NAME: "closer" becomes
     * "closer.mp3", and AdapterDialog cuts at the last '.' to get "closer" back as the raw
     * resource name.
     */
    public static ArrayList<GSRingtone> getByCategory(String cat_id) {
        ArrayList<GSRingtone> res = new ArrayList<>();
        for (GSRingtone ringtone : getRingtone(cat_id)) {
            // Each object is changed in place; calling the method twice does not give
            // "closer.mp3.mp3" because getRingtone builds new objects every time.
            ringtone.RAW_FILE_NAME = ringtone.RAW_FILE_NAME + ".mp3";
            res.add(ringtone);
        }
        return res;
    }

    /**
     * Adds whole calendar days in the default time zone and keeps the time of day. Months and
     * years roll over: day 30 of a 31-day month plus 3 days lands on day 2 of the next month. A
     * negative count goes back in time.
     */
    public static Date addDays(Date d, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(d);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }
}
