/*
 * Builds a navigation drawer whose entries depend on the stored login flag, and swaps the matching
 * fragment into main_container when one is tapped. setupviews must run first in onCreate, since it
 * sets activity, res, the views and menuitems, which the listeners and the opening selectItem use.
 * menuitems and the drawer's adapter share one order, so a row's position gives the string id that
 * selectItem switches on. Picking sign out attaches SignOutFragment, then fetches a device token
 * on a background thread and starts that fragment's SignOutHttpTask with it.
 */
package com.app.snapdrug;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.fragments.AboutUsFragment;
import com.app.snapdrug.fragments.AccountInfoFragment;
import com.app.snapdrug.fragments.ContactUsFragment;
import com.app.snapdrug.fragments.DeliveryAreasFragment;
import com.app.snapdrug.fragments.FaqFragment;
import com.app.snapdrug.fragments.OrderHistoryFragment;
import com.app.snapdrug.fragments.PolicyFragment;
import com.app.snapdrug.fragments.SignOutFragment;
import com.app.snapdrug.fragments.TermsandConditionsFragment;
import com.app.snapdrug.fragments.TestimonialsFragment;
import com.app.snapdrug.fragments.UploadprescriptionFragment;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Hosts every section in one container, chosen from the navigation drawer. Order history, account
 * info and sign out are offered only while logged in; otherwise the last entry is sign in.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set once in setupviews; the shared preference and dialog helpers in Common take activity as
     * their context.
     */
    Activity activity;
    Resources res;
    private Toolbar toolbar;
    TextView mTitle;
    ImageView imgbackbtn;
    DrawerLayout drawer_layout;
    ListView nav_list;
    /**
     * The string ids of the drawer's entries, in their order.
     */
    ArrayList<Integer> menuitems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Has to come before the listeners below and the opening selectItem, which read nav_list,
        // menuitems, res and activity only after this sets them.
        setupviews();
        imgbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back button carries the menu icon set in setupviews and opens the
                // drawer from the left instead of leaving the screen.
                drawer_layout.openDrawer(GravityCompat.START);
            }
        });
        nav_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer_layout.closeDrawer(GravityCompat.START);
                // The adapter was built from menuitems in the same order, so position indexes it
                // directly: logged out, position 1 is delivery areas; logged in, it is order
                // history.
                selectItem(menuitems.get(position));
            }
        });

        // A cancelled order comes back to its list, and a sign-out to the sign-in form. Each flag
        // is read once. A recreated screen keeps the section it had, which may await a result.
        if (savedInstanceState != null) {
            return;
        } else if (Common.getBooleanPrefrences(activity, "isgotoorder", res.getString(R.string.snap_drug_pref_name))) {
            Common.setBooleanPrefrences(activity, "isgotoorder", false, res.getString(R.string.snap_drug_pref_name));
            selectItem(R.string.menu_order_history);
        } else if (Common.getBooleanPrefrences(activity, "issignout", res.getString(R.string.snap_drug_pref_name))) {
            Common.setBooleanPrefrences(activity, "issignout", false, res.getString(R.string.snap_drug_pref_name));
            selectItem(R.string.menu_sign_in);
        } else {
            selectItem(R.string.menu_upload_prescription);
        }
    }

    private void setupviews() {
        activity = this;
        res = getResources();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        imgbackbtn = (ImageView) toolbar.findViewById(R.id.imgbackbtn);
        imgbackbtn.setImageResource(R.drawable.ic_menu);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        nav_list = (ListView) findViewById(R.id.nav_list);

        // Read only here, so the menu reflects the login state when the activity was created; a
        // flag never written reads false and gives the guest menu.
        boolean islogin = Common.getBooleanPrefrences(activity, "islogin", res.getString(R.string.snap_drug_pref_name));
        // Nine entries when logged out and eleven when logged in: order history and account info
        // go straight after upload prescription, and the last entry switches between sign in and
        // sign out.
        menuitems = new ArrayList<>();
        menuitems.add(R.string.menu_upload_prescription);
        if (islogin) {
            menuitems.add(R.string.menu_order_history);
            menuitems.add(R.string.menu_account_info);
        }
        menuitems.add(R.string.menu_delivery_areas);
        menuitems.add(R.string.menu_faqs);
        menuitems.add(R.string.menu_testimonials);
        menuitems.add(R.string.menu_about_us);
        menuitems.add(R.string.menu_contact_us);
        menuitems.add(R.string.menu_terms);
        menuitems.add(R.string.menu_privacy);
        menuitems.add(islogin ? R.string.menu_sign_out : R.string.menu_sign_in);

        // Resolved in the same order, so row i of the list shows the text of menuitems.get(i).
        ArrayList<String> menunames = new ArrayList<>();
        for (int item : menuitems) {
            menunames.add(res.getString(item));
        }
        nav_list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, menunames));
    }

    /**
     * Shows the section of a drawer entry and its name in the toolbar.
     */
    private void selectItem(int item) {
        Fragment fragment;
        // Switches on string resource ids; upload prescription falls to default, as does any id
        // not listed.
        switch (item) {
            case R.string.menu_order_history:
                fragment = new OrderHistoryFragment();
                break;
            case R.string.menu_account_info:
                fragment = new AccountInfoFragment();
                break;
            case R.string.menu_delivery_areas:
                fragment = new DeliveryAreasFragment();
                break;
            case R.string.menu_faqs:
                fragment = new FaqFragment();
                break;
            case R.string.menu_testimonials:
                fragment = new TestimonialsFragment();
                break;
            case R.string.menu_about_us:
                fragment = new AboutUsFragment();
                break;
            case R.string.menu_contact_us:
                fragment = new ContactUsFragment();
                break;
            case R.string.menu_terms:
                fragment = new TermsandConditionsFragment();
                break;
            case R.string.menu_privacy:
                fragment = new PolicyFragment();
                break;
            // Both entries show SignOutFragment; only sign out goes on to call signOut below.
            case R.string.menu_sign_in:
            case R.string.menu_sign_out:
                fragment = new SignOutFragment();
                break;
            default:
                fragment = new UploadprescriptionFragment();
        }
        // commitNow attaches the fragment synchronously, before signOut starts a task on it.
        // Nothing is added to the back stack, so back does not return to an earlier section.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitNow();
        mTitle.setText(res.getString(item));
        if (item == R.string.menu_sign_out) {
            signOut((SignOutFragment) fragment);
        }
    }

    /**
     * Gets the device token as login does, then hands SignOutHttpTask its values in its order:
     * customer id, device id, device type, device token, operation name.
     */
    private void signOut(final SignOutFragment fragment) {
        // Without a connection only the alert shows; the sign-out screen stays up and no request
        // is sent.
        if (!Common.isNetworkAvailable(activity)) {
            Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet), false);
            return;
        }
        final String senderId = res.getString(R.string.gcm_default_SenderId);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // If getToken throws, a toast reports it and this empty value is what
                // onPostExecute passes on as the token.
                String returnid = "";
                try {
                    // getToken blocks on network I/O, which is why it runs in doInBackground
                    // rather than on the main thread.
                    returnid = InstanceID.getInstance(activity).getToken(senderId, "GCM", null);
                } catch (IOException e) {
                    Common.showToast(activity, R.string.iid_toast_error, e.getMessage());
                }
                return returnid;
            }

            @Override
            protected void onPostExecute(String devicetoken) {
                // onPostExecute runs on the main thread; customerId reads as empty when it was
                // never stored.
                String customerId = Common.getStringPrefrences(activity, "customerId", res.getString(R.string.snap_drug_pref_name));
                String deviceid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                // fragment.new is needed because SignOutHttpTask is an inner class of
                // SignOutFragment, which ties the task to the fragment selectItem just attached.
                fragment.new SignOutHttpTask().execute(customerId, deviceid, res.getString(R.string.service_device_type), devicetoken, res.getString(R.string.service_SignOut));
            }
        }.execute();
    }
}
