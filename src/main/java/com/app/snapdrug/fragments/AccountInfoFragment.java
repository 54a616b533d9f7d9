/*
 * Lets the customer view and edit account details stored in the app's named preference file.
 * setupviews binds the widgets and fills them from preference keys. onResume rebuilds the two
 * address boxes, so address values written while the fragment was hidden appear again. The save
 * control checks the fields in a fixed order; if all pass, it runs UpdateAccountInfoHttpTask,
 * which posts them as JSON on a worker thread and writes them back to the same keys on a success
 * status. The other controls open a date picker, the address screen and the password screen.
 */
package com.app.snapdrug.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.snapdrug.AccountInfoConfirmAddressActivity;
import com.app.snapdrug.ChangePasswordActivity;
import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoFragment extends Fragment {

    TextView acc_info_password;
    TextView acc_info_txt_birthdate;
    TextView acc_info_username;
    ImageButton acc_info_btn_calendar;

    Resources res;
    LinearLayout acc_info_ll_save_info;

    EditText acc_info_edt_biiling_info;
    EditText acc_info_edt_delivery_info;
    EditText acc_info_edt_first_name;
    EditText acc_info_edt_last_name;
    EditText acc_info_edt_email;
    EditText acc_info_edt_mobile;

    View view;
    Activity activity;
    Button acc_inof_modifyaddress,acc_inof_change_password;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment manager adds the returned view
        // to the container. setupviews has to run next, because every listener below uses the
        // fields it assigns.
        view = inflater.inflate(R.layout.fragment_account_info, container, false);
        setupviews();

        acc_info_ll_save_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String customerid;

                // The checks run in this order and only the first failure is reported. With no
                // network, none of the fields are checked. A request is sent only when all five
                // checks pass.
                if (!Common.isNetworkAvailable(activity))
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet), false);
                else if (Common.isEmptyEditText(acc_info_edt_first_name))
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_first_name), true);
                else if (Common.isEmptyEditText(acc_info_edt_last_name))
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_last_name), true);
                else if (Common.isEmptyTextview(acc_info_txt_birthdate))
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_add_birthday), true);
                else if (Common.isEmptyEditText(acc_info_edt_mobile))
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_mobile), true);
                else {
                    // The customer id is read from the same preference file as the displayed
                    // values and goes out as the customerId field.
                    customerid = Common.getStringPrefrences(activity, "customerId", res.getString(R.string.snap_drug_pref_name));
                    UpdateAccountInfoHttpTask task = new UpdateAccountInfoHttpTask();
                    // The argument order is fixed: doInBackground reads indexes 0 to 5 as first
                    // name, last name, birthdate, mobile, customer id and the service name. The
                    // billing, delivery and email boxes are not sent.
                    task.execute(acc_info_edt_first_name.getText().toString(), acc_info_edt_last_name.getText().toString(), acc_info_txt_birthdate.getText().toString(), acc_info_edt_mobile.getText().toString(), customerid, res.getString(R.string.service_UpdateAccount));
                }
            }
        });

        acc_info_btn_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pattern and the birthdate view are handed to Common.showDatePickerDialog.
                // The save check and the request both read this same view, so its text is what
                // gets sent as dob.
                Common.showDatePickerDialog(activity, "dd/MM/yyyy", acc_info_txt_birthdate);
            }
        });

        acc_inof_modifyaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentmodifyaddressdone = new Intent(activity, AccountInfoConfirmAddressActivity.class);
                activity.startActivity(intentmodifyaddressdone);
                // overridePendingTransition must follow startActivity directly for these slide
                // animations to apply to that transition.
                activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
            }
        });

        acc_inof_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ChangePasswordActivity in the same way as the address button, with the
                // same slide animations.
                Intent intentmodifyaddressdone = new Intent(activity, ChangePasswordActivity.class);
                activity.startActivity(intentmodifyaddressdone);
                activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
            }
        });

        return view;
    }

    /**
     * Caches the activity and Resources used by the listeners and the task, binds each widget from
     * the inflated view, then fills the widgets from preferences. It relies on view having been
     * set by onCreateView.
     */
    private void setupviews() {
        activity = getActivity();
        res = getResources();
        acc_info_txt_birthdate = (TextView) view.findViewById(R.id.acc_info_txt_birthdate);
        acc_info_btn_calendar = (ImageButton) view.findViewById(R.id.acc_info_btn_calendar);
        acc_info_username = (TextView) view.findViewById(R.id.acc_info_username);
        acc_info_password = (TextView) view.findViewById(R.id.acc_info_password);
        acc_info_edt_biiling_info = (EditText) view.findViewById(R.id.acc_info_edt_biiling_info);
        acc_info_edt_delivery_info = (EditText) view.findViewById(R.id.acc_info_edt_delivery_info);
        acc_info_edt_first_name = (EditText) view.findViewById(R.id.acc_info_edt_first_name);
        acc_info_edt_last_name = (EditText) view.findViewById(R.id.acc_info_edt_last_name);
        acc_info_edt_email = (EditText) view.findViewById(R.id.acc_info_edt_email);
        acc_info_edt_mobile = (EditText) view.findViewById(R.id.acc_info_edt_mobile);
        acc_inof_modifyaddress = (Button) view.findViewById(R.id.acc_inof_modifyaddress);
        acc_inof_change_password = (Button) view.findViewById(R.id.acc_inof_change_password);

        acc_info_ll_save_info = (LinearLayout) view.findViewById(R.id.acc_info_ll_save_info);

        // The username view shows the stored email, which is the same key that fills the email box
        // below.
        acc_info_username.setText(Common.getStringPrefrences(activity, "email", res.getString(R.string.snap_drug_pref_name)));
        // The view named for the password is filled from the first_name key.
        acc_info_password.setText(Common.getStringPrefrences(activity, "first_name", res.getString(R.string.snap_drug_pref_name)));
        acc_info_txt_birthdate.setText(Common.getStringPrefrences(activity, "dob", res.getString(R.string.snap_drug_pref_name)));
        // The box joins four keys with newlines in the order address, city, state, pincode. For
        // example, stored values "12 Main Rd", "City", "State" and "400001" appear as four lines.
        acc_info_edt_biiling_info.setText(Common.getStringPrefrences(activity, "billAddress_customer_address", res.getString(R.string.snap_drug_pref_name)) + "\n" + Common.getStringPrefrences(activity, "billAddress_customer_city", res.getString(R.string.snap_drug_pref_name)) + "\n" + Common.getStringPrefrences(activity, "billAddress_customer_state", res.getString(R.string.snap_drug_pref_name)) + "\n" + Common.getStringPrefrences(activity, "billAddress_customer_pincode", res.getString(R.string.snap_drug_pref_name)));
        // The delivery box uses the same four-line layout, built from the deliveryAddress_ keys.
        acc_info_edt_delivery_info.setText(Common.getStringPrefrences(activity, "deliveryAddress_customer_address", res.getString(R.string.snap_drug_pref_name)) + "\n" + Common.getStringPrefrences(activity, "deliveryAddress_customer_city", res.getString(R.string.snap_drug_pref_name)) + "\n" + Common.getStringPrefrences(activity, "deliveryAddress_customer_state", res.getString(R.string.snap_drug_pref_name)) + "\n" + Common.getStringPrefrences(activity, "deliveryAddress_customer_pincode", res.getString(R.string.snap_drug_pref_name)));
        acc_info_edt_first_name.setText(Common.getStringPrefrences(activity, "first_name", res.getString(R.string.snap_drug_pref_name)));
        acc_info_edt_last_name.setText(Common.getStringPrefrences(activity, "last_name", res.getString(R.string.snap_drug_pref_name)));
        acc_info_edt_email.setText(Common.getStringPrefrences(activity, "email", res.getString(R.string.snap_drug_pref_name)));
        acc_info_edt_mobile.setText(Common.getStringPrefrences(activity, "phone", res.getString(R.string.snap_drug_pref_name)));
    }

    /**
     * Rebuilds both address boxes from the same keys as setupviews, so a change to those key names
     * must be made in both places. Only the address boxes are refreshed here; the name, birthdate
     * and mobile fields keep whatever they hold.
     */
    @Override
    public void onResume() {

        acc_info_edt_biiling_info.setText(Common.getStringPrefrences(activity, "billAddress_customer_address", res.getString(R.string.snap_drug_pref_name)) + "\n" + Common.getStringPrefrences(activity, "billAddress_customer_city", res.getString(R.string.snap_drug_pref_name)) + "\n" + Common.getStringPrefrences(activity, "billAddress_customer_state", res.getString(R.string.snap_drug_pref_name)) + "\n" + Common.getStringPrefrences(activity, "billAddress_customer_pincode", res.getString(R.string.snap_drug_pref_name))
        );
        acc_info_edt_delivery_info.setText(Common.getStringPrefrences(activity, "deliveryAddress_customer_address", res.getString(R.string.snap_drug_pref_name)) + "\n" + Common.getStringPrefrences(activity, "deliveryAddress_customer_city", res.getString(R.string.snap_drug_pref_name)) + "\n" + Common.getStringPrefrences(activity, "deliveryAddress_customer_state", res.getString(R.string.snap_drug_pref_name)) + "\n" + Common.getStringPrefrences(activity, "deliveryAddress_customer_pincode", res.getString(R.string.snap_drug_pref_name))
        );
        super.onResume();
    }

    /**
     * The task is an inner, non-static class so that it can read the fragment's activity, res and
     * input fields. onPreExecute and onPostExecute run on the main thread, and doInBackground runs
     * on a worker thread between them.
     */
    public class UpdateAccountInfoHttpTask extends AsyncTask<String, Void, Integer> {

        private ProgressDialog progressBar;
        /**
         * Holds the server reply. If excutePost throws, it stays empty, and onPostExecute treats
         * empty as a failed request.
         */
        String updateaccountresponse = "";

        @Override
        protected void onPreExecute() {
            // The dialog cannot be dismissed, which blocks edits while the request runs, so the
            // fields still hold what was sent when onPostExecute saves them.
            progressBar = new ProgressDialog(activity);
            progressBar.setMessage("Please wait...");
            progressBar.setCancelable(false);
            progressBar.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            Integer result = 0;
            try {
                // The keys follow the argument order set when the task is executed; msg carries
                // the service name taken from resources.
                JSONObject jsonloginpost = new JSONObject();
                jsonloginpost.put("firstName", params[0]);
                jsonloginpost.put("lastName", params[1]);
                jsonloginpost.put("dob", params[2]);
                jsonloginpost.put("phone", params[3]);
                jsonloginpost.put("customerId", params[4]);
                jsonloginpost.put("msg", params[5]);

                // The post runs on the worker thread, so a slow reply does not block the screen.
                updateaccountresponse = Common.excutePost(jsonloginpost.toString());

            } catch (Exception e) {
                // Any failure, including one while building the JSON, is only logged.
                // String.valueOf turns a null message into the text "null", so Log.d always
                // receives a string.
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            String updateaccountstatus;
            JSONObject jsonobjupdateaccountmain;
            progressBar.dismiss();
            // An empty response means nothing came back, and an alert says the request failed.
            // Resources are read through res, which still works once the fragment is detached.
            if (!updateaccountresponse.equals("")) {
                try {
                    jsonobjupdateaccountmain = new JSONObject(updateaccountresponse);
                    // The status is read from the key named by the service_response_type resource.
                    // If that key is missing, getString throws and the catch below shows the
                    // request-failed alert.
                    updateaccountstatus = jsonobjupdateaccountmain.getString(res.getString(R.string.service_response_type));
                    // This alert shows the status text for both outcomes. On failure, the user
                    // sees it followed by a second alert carrying the server's message.
                    Common.showAlertDialog(activity, res.getString(R.string.app_name), updateaccountstatus, false);
                    // Edited values are written back to preferences only on success. They are read
                    // from the fields at completion time, which the dialog kept as they were sent.
                    if (updateaccountstatus.equals(res.getString(R.string.service_response_success))) {
                        Common.setStringPrefrences(activity, "first_name", acc_info_edt_first_name.getText().toString(), res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "last_name", acc_info_edt_last_name.getText().toString(), res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "dob", acc_info_txt_birthdate.getText().toString(), res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "phone", acc_info_edt_mobile.getText().toString(), res.getString(R.string.snap_drug_pref_name));
                    } else {
                        // If the message key is absent, this throws after the status alert has
                        // already been shown, and the request-failed alert follows it.
                        String failureresponse = jsonobjupdateaccountmain.getString(res.getString(R.string.service_response_msg));
                        Common.showAlertDialog(activity, res.getString(R.string.app_name), failureresponse, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Common.showAlertDialog(activity, res.getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
                }
            } else {
                Common.showAlertDialog(activity, res.getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
            }
        }
    }
}
