/*
 * One test checks that a service request which fails leaves the login screen with only an alert.
 * It starts the stub service, rewrites the static Common.serviceUrl to a path that service does
 * not serve, and submits the login form. It then expects the validation_request_failed message, no
 * started activity and islogin still false. Because serviceUrl is static, restoreService calls
 * Common.init after each test.
 */
package com.app.snapdrug.ModelClass;

import android.view.View;
import android.widget.EditText;

import com.app.snapdrug.LoginActivity;
import com.app.snapdrug.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @After
    public void restoreService() {
        // The test rewrites the shared static serviceUrl, so init runs after every test before
        // later tests use it.
        Common.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void failedPostEndsTheTaskWithAMessageAndNoNextScreen() throws Exception {
        // The stub is started on the unaltered URL so the server exists and only the path is
        // wrong. For example, ".../service" becomes ".../no-such-service".
        com.app.snapdrug.stubs.StubService.start(Common.serviceUrl);
        Common.serviceUrl = Common.serviceUrl.replace("/service", "/no-such-service");
        View root = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.log_in_page_edt_user_name)).setText("ann@example.com");
        ((EditText) root.findViewById(R.id.log_in_page_edt_password)).setText("pw");
        root.findViewById(R.id.login_page_btn_log_in).performClick();
        // Polls until the shown alert's text equals the request-failed string.
        com.app.snapdrug.AppTestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.validation_request_failed).equals(com.app.snapdrug.AppTestSupport.alertMessage()));
        // A null result means the failed login navigated nowhere.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(Common.getBooleanPrefrences(RuntimeEnvironment.getApplication(), "islogin", "snap_drug_pref"));
    }
}
