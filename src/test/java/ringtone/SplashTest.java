/*
 * Checks that the splash activity starts nothing on its first idle, then, within ten seconds of
 * real time, starts ActivityMain and finishes itself. The wait is in wall-clock time, so the loop
 * sleeps 100 ms between main-looper idles and stops at the first started intent or at the
 * deadline.
 */
package ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashShowsForItsTimeThenHandsOverToTheMainScreen() throws InterruptedException {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing may start before the splash's delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // If the deadline passes with no intent, next stays null and this line throws.
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
