/*
 * Shows a splash layout for about 3.5 seconds while an interstitial loads, then shows the ad if it
 * is ready and opens ActivityMain either straight away or after the ad is closed. A background
 * thread only sleeps and then hands control to the UI thread, where the choice is made.
 */
package ringtone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ActivitySplash extends Activity {

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitialAdId));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Registered so that closing the shown ad is the path into the main screen when the ad did
        // load in time.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                finishAdAndGoToMainActivity();
            }
        });

        new LoadThread().start();
    }

    void finishAdAndGoToMainActivity() {
        // Finishing the splash first keeps it off the back stack, so back from ActivityMain does
        // not return here.
        ActivitySplash.this.finish();
        startActivity(new Intent(ActivitySplash.this, ActivityMain.class));
    }

    @Override
    public void onBackPressed() {
        finish();
        // Ends the whole process, so the timer thread's later callback never opens the main
        // screen.
        System.exit(0);
    }


    /**
     * Loading thread run for 3.5 sec, after which the
     * main Activity is invoked.
     */
    private class LoadThread extends Thread {
        long MILLI_SEC = 3500;

        public void run() {
            try {

                // An interruption ends the wait early, and the finally block still moves on to the
                // ad or main screen.
                sleep(MILLI_SEC);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                runOnUiThread(new ShowAdOrMainActivity());
            }
        }

        class ShowAdOrMainActivity implements Runnable{
            @Override
            public void run() {
                // Checked on the UI thread after the delay. If no ad has loaded by then, the
                // splash goes straight to ActivityMain.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finishAdAndGoToMainActivity();
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

}
