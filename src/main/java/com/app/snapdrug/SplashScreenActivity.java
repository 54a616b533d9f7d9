/*
 * Shows a splash layout for three seconds, then opens the login screen or the main screen
 * depending on two saved flags. A background thread does the wait and the choice. onPause finishes
 * the activity, which drops the splash from the back stack once the next screen covers it. It also
 * stops the thread from opening anything if the user left first.
 */
package com.app.snapdrug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.app.snapdrug.ModelClass.Common;

/*Splash activity */
public class SplashScreenActivity extends Activity {
    Resources res;
    Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_view);
        setupviews();
        // Sleeping on its own thread keeps the main thread free to draw the splash.
        Thread timerThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    // On interrupt the finally block still runs, so the next screen opens early
                    // rather than never.
                    e.printStackTrace();
                } finally {
                    if (isFinishing()) {
                        // The user left meanwhile (onPause finishes the splash), so nothing opens.
                    } else if (Common.getBooleanPrefrences(activity, "islogin", res.getString(R.string.snap_drug_pref_name)) == false && Common.getBooleanPrefrences(activity, "isloginskip", res.getString(R.string.snap_drug_login_skip_pref_name)) == false) {
                        // Login opens only when neither the login flag nor the skip flag, kept in
                        // separate preference files, is true; either one being true leads to
                        // MainActivity.
                        Intent intentlogin = new Intent(activity, LoginActivity.class);
                        startActivity(intentlogin);
                        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                    } else {
                        Intent intentlogin = new Intent(activity, MainActivity.class);
                        startActivity(intentlogin);
                        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                    }
                }
            }
        };
        timerThread.start();
    }
    /*initialize all UI component*/
    private void setupviews() {
        res = getResources();
        activity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also runs when the chosen screen starts on top, so Back from there does not return to
        // the splash.
        finish();
    }
}
