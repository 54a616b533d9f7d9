/*
 * Robolectric tests of LoginActivity's login, registration, birthdate picker, forgot password and
 * skip flows, run against the service started in setUp. They check the alerts shown, what lands in
 * the preferences and which activity starts next. The skip flag lives in its own preferences file.
 * When it is set, login goes on to PlaceOrderActivity and registration goes on to
 * ConfirmAddressActivity, instead of MainActivity.
 */
package com.app.snapdrug;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.snapdrug.ModelClass.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.app.snapdrug.AppTestSupport.app;
import static com.app.snapdrug.AppTestSupport.alertMessage;
import static com.app.snapdrug.AppTestSupport.newEmail;
import static com.app.snapdrug.AppTestSupport.offline;
import static com.app.snapdrug.AppTestSupport.pref;
import static com.app.snapdrug.AppTestSupport.registerLoggedIn;
import static com.app.snapdrug.AppTestSupport.saveAddresses;
import static com.app.snapdrug.AppTestSupport.str;
import static com.app.snapdrug.AppTestSupport.text;
import static com.app.snapdrug.AppTestSupport.type;
import static com.app.snapdrug.AppTestSupport.waitFor;
import static com.app.snapdrug.AppTestSupport.waitForAlert;
import static com.app.snapdrug.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startService();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
    }

    /**
     * The skip flag is kept in this file, apart from the customer preferences that clearPrefrences
     * empties.
     */
    private String skipPref() {
        return str(R.string.snap_drug_login_skip_pref_name);
    }

    /**
     * A customer with stored addresses, then signed out of this device, as the login form finds them.
     */
    private String existingCustomer() throws Exception {
        // The account and its addresses stay with the service, while clearing the preferences
        // makes the device look signed out.
        String email = newEmail();
        saveAddresses(registerLoggedIn(email, "secret"));
        Common.clearPrefrences(app(), pref());
        return email;
    }

    /**
     * Fills both login fields and presses the login button, the same way a user would.
     */
    private void login(String email, String password) {
        type(root, R.id.log_in_page_edt_user_name, email);
        type(root, R.id.log_in_page_edt_password, password);
        root.findViewById(R.id.login_page_btn_log_in).performClick();
    }

    @Test
    public void loginStoresCustomerAndAddressesThenOpensMain() throws Exception {
        String email = existingCustomer();
        // Login still succeeds with spaces around the address, and the stored email is the
        // unpadded one.
        login(" " + email + " ", "secret");
        waitForStarted(MainActivity.class);
        assertTrue(Common.getBooleanPrefrences(app(), "islogin", pref()));
        assertEquals(email, Common.getStringPrefrences(app(), "email", pref()));
        assertEquals("Mumbai", Common.getStringPrefrences(app(), "billAddress_customer_city", pref()));
        // The delivery address id comes from the login reply, so it is set even though the
        // preferences were cleared.
        assertFalse(Common.getStringPrefrences(app(), "deliveryAddress_addressid", pref()).isEmpty());
        // The login screen finishes after handing over to MainActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginAfterSkipGoesOnToPlaceOrder() throws Exception {
        String email = existingCustomer();
        Common.setBooleanPrefrences(app(), "isloginskip", true, skipPref());
        login(email, "secret");
        waitForStarted(PlaceOrderActivity.class);
    }

    @Test
    public void loginChecksRunInOrderAndShowTheServiceFailure() throws Exception {
        // The alerts come in order: missing username, malformed email, blank password (a lone
        // space counts as blank) and then the service's own refusal.
        login("", "");
        waitForAlert(str(R.string.validation_username));
        login("not-an-email", "");
        waitForAlert(str(R.string.validation_email_not_valid));
        login("a@example.com", " ");
        waitForAlert(str(R.string.validation_password));
        login(newEmail(), "wrong");
        waitForAlert("Wrong email address or password.");
        // A refused login leaves the islogin flag unset.
        assertFalse(Common.getBooleanPrefrences(app(), "islogin", pref()));
        offline();
        login("", "");
        // Once offline, even an empty form shows the internet alert, so connectivity is checked
        // before any field.
        waitForAlert(str(R.string.validation_internet));
    }

    /**
     * Fills every registration field in form order and presses register; the birthdate is set
     * directly because it is a TextView filled by the picker.
     */
    private void fillRegistration(String first, String last, String email, String birthdate, String password, String mobile) {
        type(root, R.id.log_in_page_edt_first_name, first);
        type(root, R.id.log_in_page_last_name, last);
        type(root, R.id.log_in_page_edt_email_address, email);
        ((TextView) root.findViewById(R.id.log_in_page_txt_birthdate)).setText(birthdate);
        type(root, R.id.log_in_page_edt_Password_sign_up, password);
        type(root, R.id.log_in_page_mobile_number, mobile);
        root.findViewById(R.id.login_page_btn_register).performClick();
    }

    @Test
    public void registerStoresNewCustomerWithBlankAddressesThenOpensMain() throws Exception {
        // A stale address is set first to show that registration replaces it with a blank one.
        Common.setStringPrefrences(app(), "billAddress_customer_address", "old", pref());
        String email = newEmail();
        fillRegistration("Ann", "Lee", email, "01/02/1990", "pw", "5550100");
        waitForStarted(MainActivity.class);
        assertEquals(email, Common.getStringPrefrences(app(), "email", pref()));
        assertEquals("01/02/1990", Common.getStringPrefrences(app(), "dob", pref()));
        assertEquals("", Common.getStringPrefrences(app(), "billAddress_customer_address", pref()));
    }

    @Test
    public void registerAfterSkipGoesOnToConfirmAddress() throws Exception {
        Common.setBooleanPrefrences(app(), "isloginskip", true, skipPref());
        fillRegistration("Ann", "Lee", newEmail(), "01/02/1990", "pw", "5550100");
        waitForStarted(ConfirmAddressActivity.class);
    }

    @Test
    public void registerChecksRunInFormOrderAndRefuseAUsedEmail() throws Exception {
        fillRegistration(" ", "", "", "", "", "");
        waitForAlert(str(R.string.validation_first_name));
        fillRegistration("Ann", "", "", "", "", "");
        waitForAlert(str(R.string.validation_last_name));
        fillRegistration("Ann", "Lee", "", "", "", "");
        waitForAlert(str(R.string.validation_email));
        fillRegistration("Ann", "Lee", "ann@", "", "", "");
        waitForAlert(str(R.string.validation_email_not_valid));
        fillRegistration("Ann", "Lee", "ann@example.com", "", "", "");
        waitForAlert(str(R.string.validation_add_birthday));
        fillRegistration("Ann", "Lee", "ann@example.com", "01/02/1990", "", "");
        waitForAlert(str(R.string.validation_password));
        fillRegistration("Ann", "Lee", "ann@example.com", "01/02/1990", "pw", "");
        waitForAlert(str(R.string.validation_mobile));
        String email = existingCustomer();
        fillRegistration("Ann", "Lee", email, "01/02/1990", "pw", "5550100");
        // The used-email message comes from the service's reply.
        waitForAlert("An account with " + email + " already exists.");
    }

    @Test
    public void birthdatePickerWritesTheDateAsDayMonthYear() throws Exception {
        root.findViewById(R.id.log_in_page_linear_birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 1 is February, and the label shows day, month and
        // year zero-padded: 03/02/1990.
        picker.updateDate(1990, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
        assertEquals("03/02/1990", text(root, R.id.log_in_page_txt_birthdate));
    }

    @Test
    public void forgotPasswordShowsTheServiceMessage() throws Exception {
        String email = existingCustomer();
        // The forgot password link opens a prompt whose userInput field takes the email.
        root.findViewById(R.id.login_page_txt_forgot_password).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.userInput)).setText(email);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation text is the service's reply for that email.
        waitForAlert("Instructions to reset your password have been sent to " + email + ".");
    }

    @Test
    public void skipSetsItsFlagOpensMainAndIsHiddenAfterwards() throws Exception {
        TextView skip = (TextView) root.findViewById(R.id.toolbar_login_skip);
        // The skip link is visible until the skip flag has been set once.
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        waitForStarted(MainActivity.class);
        assertTrue(Common.getBooleanPrefrences(app(), "isloginskip", skipPref()));

        // A new LoginActivity reads the flag set by the skip and hides the link.
        View again = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        TextView hidden = (TextView) again.findViewById(R.id.toolbar_login_skip);
        assertEquals(View.INVISIBLE, hidden.getVisibility());
        // performClick still reaches an invisible view, so the empty result below shows that the
        // hidden link starts nothing.
        hidden.performClick();
        waitFor(() -> true);
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }
}
