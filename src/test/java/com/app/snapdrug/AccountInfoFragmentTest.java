/*
 * Robolectric tests of the account info section of MainActivity and of ChangePasswordActivity, run
 * against the service started in setUp. Each test first registers a fresh customer, with password
 * old-pw and both addresses, and marks them as logged in. The tests check what the section shows,
 * the order of its field checks and which screens its buttons open. They also check that saves
 * reach both the local preferences and the service, which is read back by logging in directly.
 */
package com.app.snapdrug;

import android.view.View;
import android.widget.TextView;

import com.app.snapdrug.ModelClass.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.app.snapdrug.AppTestSupport.app;
import static com.app.snapdrug.AppTestSupport.click;
import static com.app.snapdrug.AppTestSupport.newEmail;
import static com.app.snapdrug.AppTestSupport.openSection;
import static com.app.snapdrug.AppTestSupport.post;
import static com.app.snapdrug.AppTestSupport.pref;
import static com.app.snapdrug.AppTestSupport.registerLoggedIn;
import static com.app.snapdrug.AppTestSupport.saveAddresses;
import static com.app.snapdrug.AppTestSupport.str;
import static com.app.snapdrug.AppTestSupport.text;
import static com.app.snapdrug.AppTestSupport.type;
import static com.app.snapdrug.AppTestSupport.waitForAlert;
import static com.app.snapdrug.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoFragmentTest {

    private String email;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startService();
        email = newEmail();
        // Sets the customer's preferences, the islogin flag and both addresses, so the section
        // opens with a full profile and billing block.
        saveAddresses(registerLoggedIn(email, "old-pw"));
    }

    /**
     * Builds MainActivity, opens the section from the drawer and returns the view of whatever
     * fragment now fills main_container.
     */
    private static View openAccount() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSection(activity, R.string.menu_account_info);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
    }

    /**
     * Posts a login request straight to the service, bypassing the UI, so a test can read back
     * what the service stored.
     */
    private static JSONObject login(String email, String password) throws Exception {
        return post(new JSONObject().put("msg", str(R.string.service_login)).put("emailId", email).put("password", password));
    }

    @Test
    public void showsTheStoredProfileAndSavesItsChanges() throws Exception {
        View section = openAccount();
        assertEquals(email, text(section, R.id.acc_info_username));
        assertEquals("01/02/1990", text(section, R.id.acc_info_txt_birthdate));
        // The billing block joins the four parts stored by saveAddresses with newlines: address,
        // city, state and pincode.
        assertEquals("1 Main Road\nMumbai\nMH\n400001", text(section, R.id.acc_info_edt_biiling_info));

        type(section, R.id.acc_info_edt_first_name, "Anna");
        type(section, R.id.acc_info_edt_mobile, "5550199");
        section.findViewById(R.id.acc_info_ll_save_info).performClick();
        waitForAlert(str(R.string.service_response_success));
        assertEquals("Anna", Common.getStringPrefrences(app(), "first_name", pref()));
        // The new phone is read back from the service's login data, proving the save was sent and
        // not only kept in the preferences.
        assertEquals("5550199", login(email, "old-pw").getJSONObject("logindata").getString("phone"));
    }

    @Test
    public void saveThatAnswersAfterLeavingTheSectionIsStillStored() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSection(activity, R.string.menu_account_info);
        View section = activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        type(section, R.id.acc_info_edt_first_name, "Anna");
        section.findViewById(R.id.acc_info_ll_save_info).performClick();
        // Switching to About Us replaces the account fragment while the save request is still out.
        openSection(activity, R.string.menu_about_us);
        waitForAlert(str(R.string.service_response_success));
        assertEquals("Anna", Common.getStringPrefrences(app(), "first_name", pref()));
    }

    @Test
    public void saveChecksRunInOrder() throws Exception {
        View section = openAccount();
        type(section, R.id.acc_info_edt_first_name, "");
        section.findViewById(R.id.acc_info_ll_save_info).performClick();
        waitForAlert(str(R.string.validation_first_name));
        type(section, R.id.acc_info_edt_first_name, "Ann");
        // A lone space is refused as a missing last name, just like an empty field.
        type(section, R.id.acc_info_edt_last_name, " ");
        section.findViewById(R.id.acc_info_ll_save_info).performClick();
        waitForAlert(str(R.string.validation_last_name));
        type(section, R.id.acc_info_edt_last_name, "Lee");
        ((TextView) section.findViewById(R.id.acc_info_txt_birthdate)).setText("");
        section.findViewById(R.id.acc_info_ll_save_info).performClick();
        waitForAlert(str(R.string.validation_add_birthday));
        ((TextView) section.findViewById(R.id.acc_info_txt_birthdate)).setText("01/02/1990");
        type(section, R.id.acc_info_edt_mobile, "");
        section.findViewById(R.id.acc_info_ll_save_info).performClick();
        waitForAlert(str(R.string.validation_mobile));
    }

    @Test
    public void buttonsOpenAddressAndPasswordScreens() throws Exception {
        View section = openAccount();
        section.findViewById(R.id.acc_inof_modifyaddress).performClick();
        // waitForStarted drops permission intents and fails if the next screen started is any
        // other activity.
        waitForStarted(AccountInfoConfirmAddressActivity.class);
        section.findViewById(R.id.acc_inof_change_password).performClick();
        waitForStarted(ChangePasswordActivity.class);
    }

    @Test
    public void changePasswordChecksThenChangesIt() throws Exception {
        View root = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get().getWindow().getDecorView();
        click(root, R.string.acc_info_change_password);
        waitForAlert(str(R.string.validation_old_pass));
        type(root, R.id.edt_change_pass_old, "wrong");
        click(root, R.string.acc_info_change_password);
        waitForAlert(str(R.string.validation_new_pass));
        type(root, R.id.edt_change_pass_new, "new-pw");
        type(root, R.id.edt_change_pass_confirm_new, "other");
        click(root, R.string.acc_info_change_password);
        waitForAlert(str(R.string.validation_pass_not_match));
        type(root, R.id.edt_change_pass_confirm_new, "new-pw");
        click(root, R.string.acc_info_change_password);
        // This text comes from the service's reply, not from a string resource.
        waitForAlert("Your old password is wrong.");
        type(root, R.id.edt_change_pass_old, "old-pw");
        click(root, R.string.acc_info_change_password);
        waitForAlert(str(R.string.change_password_chenged));
        // Logging in with the new password proves the service now holds it.
        assertEquals(str(R.string.service_response_success), login(email, "new-pw").getString(str(R.string.service_response_type)));
    }
}
