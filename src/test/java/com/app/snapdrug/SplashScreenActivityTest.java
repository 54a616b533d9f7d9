/*
 * Checks where the splash screen leads: LoginActivity on a first run, or MainActivity once
 * isloginskip is set in the login-skip preference file.
 */
package com.app.snapdrug;

import com.app.snapdrug.ModelClass.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.app.snapdrug.AppTestSupport.app;
import static com.app.snapdrug.AppTestSupport.str;
import static com.app.snapdrug.AppTestSupport.waitForStarted;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void opensLoginOnFirstRun() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitForStarted(LoginActivity.class);
    }

    @Test
    public void opensMainOnceLoginWasSkipped() throws Exception {
        // The flag lives in the login-skip preference file, not the session one.
        Common.setBooleanPrefrences(app(), "isloginskip", true, str(R.string.snap_drug_login_skip_pref_name));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitForStarted(MainActivity.class);
    }
}
