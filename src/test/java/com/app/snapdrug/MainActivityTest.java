/*
 * Robolectric tests that drive MainActivity through its navigation drawer and the preference flags
 * it reads when it starts. Each test builds a fresh activity with open() and then checks which
 * fragment sits in main_container and what the drawer's last entry reads. Login state is set up
 * either through registerLoggedIn or by writing Common's preferences directly, and this always
 * happens before the activity is opened, because the activity reads that state as it starts. The
 * sign-in, registration and password-reset paths are exercised by typing into the form, clicking,
 * and then waiting for an alert or a started activity.
 */
package com.app.snapdrug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.fragments.DeliveryAreasFragment;
import com.app.snapdrug.fragments.OrderHistoryFragment;
import com.app.snapdrug.fragments.SignOutFragment;
import com.app.snapdrug.fragments.UploadprescriptionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.app.snapdrug.AppTestSupport.app;
import static com.app.snapdrug.AppTestSupport.newEmail;
import static com.app.snapdrug.AppTestSupport.openSection;
import static com.app.snapdrug.AppTestSupport.pref;
import static com.app.snapdrug.AppTestSupport.registerLoggedIn;
import static com.app.snapdrug.AppTestSupport.str;
import static com.app.snapdrug.AppTestSupport.text;
import static com.app.snapdrug.AppTestSupport.type;
import static com.app.snapdrug.AppTestSupport.waitForAlert;
import static com.app.snapdrug.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test and ahead of any activity being built, so requests sent during
        // creation have the support service to talk to.
        AppTestSupport.startService();
    }

    /**
     * setup() takes the activity through create, start and resume. Each call returns a new
     * instance, which lets a test observe flags that are read once at start-up.
     */
    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns whatever fragment currently fills main_container.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * The last drawer row is the sign-in or sign-out slot, so it shows the login state. The cast
     * assumes the drawer adapter holds Strings.
     */
    private static String lastEntry(MainActivity activity) {
        ListView nav = (ListView) activity.findViewById(R.id.nav_list);
        return (String) nav.getItemAtPosition(nav.getCount() - 1);
    }

    @Test
    public void drawerEntryOpensItsSectionWithItsTitle() throws Exception {
        MainActivity activity = open();
        // With no flags set, the prescription upload section is the default one.
        assertTrue(shown(activity) instanceof UploadprescriptionFragment);
        openSection(activity, R.string.menu_delivery_areas);
        assertTrue(shown(activity) instanceof DeliveryAreasFragment);
        // The toolbar title has to follow the chosen section, not just the fragment.
        assertEquals(str(R.string.menu_delivery_areas), text(activity.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void loggedOutDrawerOffersSignInOnly() {
        MainActivity activity = open();
        // A logged-out user ends the drawer with sign-in.
        assertEquals(str(R.string.menu_sign_in), lastEntry(activity));
        ListView nav = (ListView) activity.findViewById(R.id.nav_list);
        // Checks every row, so order history must be absent anywhere in the list, not just in one
        // slot.
        for (int i = 0; i < nav.getCount(); i++) {
            assertFalse(nav.getItemAtPosition(i).equals(str(R.string.menu_order_history)));
        }
    }

    @Test
    public void eachFlagOpensItsSectionOnce() throws Exception {
        registerLoggedIn(newEmail(), "pw");
        // isgotoorder makes the next start open order history.
        Common.setBooleanPrefrences(app(), "isgotoorder", true, pref());
        assertTrue(shown(open()) instanceof OrderHistoryFragment);
        // The flag is cleared once it has been used, so a later open does not land on order
        // history again.
        assertFalse(Common.getBooleanPrefrences(app(), "isgotoorder", pref()));
        Common.setBooleanPrefrences(app(), "issignout", true, pref());
        assertTrue(shown(open()) instanceof SignOutFragment);
        // A third open lands on the default section, which shows issignout was consumed as well.
        assertTrue(shown(open()) instanceof UploadprescriptionFragment);
    }

    @Test
    public void signOutClearsTheSessionAndLandsOnSignIn() throws Exception {
        registerLoggedIn(newEmail(), "pw");
        MainActivity activity = open();
        // Once logged in, the last entry switches to sign-out.
        assertEquals(str(R.string.menu_sign_out), lastEntry(activity));
        openSection(activity, R.string.menu_sign_out);
        // Signing out restarts MainActivity and finishes the current instance, which the next line
        // checks.
        waitForStarted(MainActivity.class);
        assertTrue(activity.isFinishing());
        assertFalse(Common.getBooleanPrefrences(app(), "islogin", pref()));
        assertEquals("", Common.getStringPrefrences(app(), "customerId", pref()));
        // isloginskip is stored in its own preference file, so it survives the session being
        // cleared from pref().
        assertTrue(Common.getBooleanPrefrences(app(), "isloginskip", str(R.string.snap_drug_login_skip_pref_name)));
        MainActivity next = open();
        // The restarted screen shows SignOutFragment, and its drawer offers sign-in again.
        assertTrue(shown(next) instanceof SignOutFragment);
        assertEquals(str(R.string.menu_sign_in), lastEntry(next));
    }

    @Test
    public void signInFormLogsInRegistersAndResetsPassword() throws Exception {
        String email = newEmail();
        registerLoggedIn(email, "pw");
        // Clearing preferences logs the app out while the service still knows the email, so the
        // login below can succeed.
        Common.clearPrefrences(app(), pref());
        MainActivity activity = open();
        openSection(activity, R.string.menu_sign_in);
        View form = shown(activity).getView();

        form.findViewById(R.id.login_page_txt_forgot_password).performClick();
        // The forgot-password link opens an AlertDialog whose userInput field takes the address.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.userInput)).setText("nobody@example.com");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An unknown address produces the service's message naming that address.
        waitForAlert("No account is registered with nobody@example.com.");

        type(form, R.id.log_in_page_edt_user_name, email);
        type(form, R.id.log_in_page_edt_password, "pw");
        form.findViewById(R.id.login_page_btn_log_in).performClick();
        // A successful login restarts MainActivity and sets islogin.
        waitForStarted(MainActivity.class);
        assertTrue(Common.getBooleanPrefrences(app(), "islogin", pref()));
        assertTrue(activity.isFinishing());

        // Logs out again so the registration below starts from an empty session. The same form
        // view is reused.
        Common.clearPrefrences(app(), pref());
        type(form, R.id.log_in_page_edt_first_name, "Bo");
        type(form, R.id.log_in_page_last_name, "Ng");
        type(form, R.id.log_in_page_edt_email_address, newEmail());
        ((TextView) form.findViewById(R.id.log_in_page_txt_birthdate)).setText("05/06/1985");
        type(form, R.id.log_in_page_edt_Password_sign_up, "pw");
        type(form, R.id.log_in_page_mobile_number, "5550101");
        form.findViewById(R.id.login_page_btn_register).performClick();
        waitForStarted(MainActivity.class);
        // Registering stores the entered first name in the session preferences.
        assertEquals("Bo", Common.getStringPrefrences(app(), "first_name", pref()));
    }
}
