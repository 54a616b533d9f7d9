/*
 * Drives the sign-in screen, which holds a login form, a sign-up form, a forgot-password dialog
 * and a skip link. Login and sign-up each run their field checks on the main thread half a second
 * after the tap. They then fetch a GCM instance ID token in the background and start an AsyncTask
 * that builds a JSON request, hands it to Common.excutePost and parses the reply back on the main
 * thread. A successful login or registration writes the customer profile and address keys into one
 * preference file, sets islogin, and then picks the next screen from the isloginskip flag kept in
 * a separate preference file. The activity and res fields are assigned in setupviews, which
 * onCreate calls before any listener is attached, and every later step reads them.
 */
package com.app.snapdrug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.snapdrug.ModelClass.Common;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Cached resources, assigned in setupviews and used for every message, preference file name
     * and service string in this class and its inner tasks.
     */
    Resources res;
    /**
     * Points at this activity and is set in setupviews. It serves as the Context for dialogs,
     * preferences, intents and the token fetch, including inside the inner task classes.
     */
    Activity activity;
    private Toolbar toolbar;
    /**
     * The first two fields belong to the login form and the other five to the sign-up form. All
     * are bound by view id in setupviews and read again only when a request is sent.
     */
    EditText log_in_page_edt_user_name, log_in_page_edt_password, log_in_page_edt_first_name, log_in_page_last_name, log_in_page_edt_email_address, log_in_page_edt_Password_sign_up, log_in_page_mobile_number;
    /**
     * The birthdate text is filled by the date picker and checked for emptiness at sign-up. The
     * forgot-password text is the tap target that opens the reset dialog.
     */
    TextView log_in_page_txt_birthdate, login_page_txt_forgot_password;
    /**
     * Row wrapping the birthdate text. A tap anywhere on it opens the date picker.
     */
    LinearLayout log_in_page_linear_birthdate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_in_view);
        // Must run before the listeners below because it assigns the views and the activity and
        // res fields they use. Attaching a listener first would call setOnClickListener on a null
        // field.
        setupviews();
        log_in_page_linear_birthdate.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // The picker writes the chosen date into the
                                                                // birthdate TextView as dd/MM/yyyy. That text is
                                                                // later sent unchanged as the dob value at sign-up.
                                                                Common.showDatePickerDialog(activity, "dd/MM/yyyy", log_in_page_txt_birthdate);
                                                            }
                                                        });
                login_page_txt_forgot_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Open Forgot Password Dialog
                    LayoutInflater li = LayoutInflater.from(activity);
                    View promptsView = li.inflate(R.layout.forgot_password_dialog, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setView(promptsView);
                    // Input field from the inflated dialog layout. It is final so the OK listener
                    // below can read it when the button is pressed.
                    final EditText edtforgotpassemailid = (EditText) promptsView
                            .findViewById(R.id.userInput);

                    // set dialog message
                    alertDialogBuilder.setTitle( res.getString(R.string.log_in_forgot_password_txt));
                    // Not cancelable, so back or an outside tap does not close the dialog and only
                    // the two buttons do. Buttons set through the builder also close the dialog
                    // after their listener runs, so a failed check still closes it and the user
                    // has to reopen it.
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        // Checks run in order and stop at the first failure:
                                        // network first, then an empty field. Unlike login, no
                                        // email format check is made here.
                                        if (!Common.isNetworkAvailable(activity)) {
                                            Common.showAlertDialog(activity,getString(R.string.app_name), res.getString(R.string.validation_internet), false);
                                        } else if (Common.isEmptyEditText(edtforgotpassemailid)) {
                                            Common.showAlertDialog(activity,getString(R.string.app_name), res.getString(R.string.validation_username), true);
                                        } else {
                                            String forgotpasswordemailid = edtforgotpassemailid.getText().toString();
                                            String forgotpasswordmsgemsg = res.getString(R.string.service_ForgetPassword);
                                            // Argument order matters: doInBackground reads the
                                            // email as params[0] and the service message as
                                            // params[1].
                                            new ForgotpasswordHttpTask().execute(forgotpasswordemailid,forgotpasswordmsgemsg);
                                         }
                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    // create alert dialog
                    AlertDialog alertD = alertDialogBuilder.create();

                    // show it
                    alertD.show();
                }
            });

    }

    /**
     * Does the same as the birthdate row listener. The View argument is not used.
     */
    public void viewcalendarmethod(View v) {
           Common.showDatePickerDialog(activity, "dd/MM/yyyy", log_in_page_txt_birthdate);
    }

    public void registerMethod(View v) {
        // The Handler is bound to the looper of the calling thread, which for a click is the main
        // thread. The checks and the token task therefore start there 500 ms after the tap.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks run in a fixed order and stop at the first failure: network, first name,
                // last name, email present, email valid after trimming, birthdate, password,
                // mobile. For example, a form with everything filled except the mobile number
                // shows only the mobile message.
                if (!Common.isNetworkAvailable(activity)) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet), false);
                } else if (Common.isEmptyEditText(log_in_page_edt_first_name)) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_first_name), true);
                } else if (Common.isEmptyEditText(log_in_page_last_name)) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_last_name), true);
                } else if (Common.isEmptyEditText(log_in_page_edt_email_address)) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_email), true);
                } else if (!Common.isEmailIdValid(log_in_page_edt_email_address.getText().toString().trim())) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_email_not_valid), true);
                } else if (Common.isEmptyTextview(log_in_page_txt_birthdate)) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_add_birthday), true);
                } else if (Common.isEmptyEditText(log_in_page_edt_Password_sign_up)) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_password), true);
                } else if (Common.isEmptyEditText(log_in_page_mobile_number)) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_mobile), true);
                } else {
                    // Read on the main thread and captured as final so the background token fetch
                    // can use it.
                    final String senderId = getResources().getString(R.string.gcm_default_SenderId);
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String returnid="";
                            try {
                                InstanceID instanceID = InstanceID.getInstance(activity);
                                String scope = "GCM";
                                // If getToken throws IOException, returnid stays "" and
                                // registration still goes ahead with an empty deviceToken.
                                returnid = instanceID.getToken(senderId,scope,null);
                            } catch (IOException e) {
                                Common.showToast(activity,R.string.iid_toast_error,e.getMessage());
                            }
                            return returnid;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);

                            //Sending Registration Details to Service
                            String deviceid = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
                            String devicetoken = s;
                            // Ten arguments whose positions must match params[0] to params[9] in
                            // RegisterHttpTask: first name, last name, trimmed email, birthdate
                            // text, password, mobile, device id, token, device type and service
                            // message. Only the email is trimmed.
                            new RegisterHttpTask().execute(log_in_page_edt_first_name.getText().toString(),log_in_page_last_name.getText().toString(), log_in_page_edt_email_address.getText().toString().trim(), log_in_page_txt_birthdate.getText().toString(), log_in_page_edt_Password_sign_up.getText().toString(), log_in_page_mobile_number.getText().toString(), deviceid, devicetoken, res.getString(R.string.service_device_type), res.getString(R.string.service_register));
                        }
                    }.execute();
                }
            }
        },500);
    }

    public void loginMethod(View v) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Login requires the user name to be non-empty and, once trimmed, a valid email
                // before the password is checked. Each failure shows its own message and stops the
                // chain.
                if (!Common.isNetworkAvailable(activity)) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet), false);
                } else if (Common.isEmptyEditText(log_in_page_edt_user_name)) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_username), true);
                } else if (!Common.isEmailIdValid(log_in_page_edt_user_name.getText().toString().trim())) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_email_not_valid), true);
                } else if (Common.isEmptyEditText(log_in_page_edt_password)) {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_password), true);
                } else {
                    final String senderId = getResources().getString(R.string.gcm_default_SenderId);
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String returnid="";
                            try {
                                InstanceID instanceID = InstanceID.getInstance(activity);
                                String scope = "GCM";
                                // Same fallback as sign-up: on IOException the token stays "" and
                                // login is still attempted.
                                returnid = instanceID.getToken(senderId,scope,null);
                            } catch (IOException e) {
                               Common.showToast(activity,R.string.iid_toast_error,e.getMessage());
                            }
                            return returnid;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);

                            //Sending Login Details to Service
                            String deviceid = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
                            String devicetoken = s;
                            // Six arguments matched by position to params[0] to params[5] in
                            // LoginHttpTask. The user name is trimmed here; the password is sent
                            // as typed.
                            new LoginHttpTask().execute(log_in_page_edt_user_name.getText().toString().trim(), log_in_page_edt_password.getText().toString(), deviceid, devicetoken, res.getString(R.string.service_device_type), res.getString(R.string.service_login));
                        }
                    }.execute();
                }
            }
        },500);
    }
    //Add all widget in class member
    private void setupviews() {
        // activity and res are set first because the preference read just below and every handler
        // attached later depend on them.
        activity = LoginActivity.this;
        res = getResources();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle =  (TextView) toolbar.findViewById(R.id.toolbar_title);
        final TextView toolbar_login_skip = (TextView) toolbar.findViewById(R.id.toolbar_login_skip);
        // The skip link shows only while isloginskip is false in the skip preference file. Once
        // the user has skipped, the link is hidden and its text cleared, and that empty text is
        // what makes the click listener below do nothing.
        if (!Common.getBooleanPrefrences(activity, "isloginskip",res.getString(R.string.snap_drug_login_skip_pref_name))) {
            toolbar_login_skip.setText(res.getString(R.string.log_in_skip_txt));
            toolbar_login_skip.setVisibility(View.VISIBLE);
        }else {
            toolbar_login_skip.setVisibility(View.INVISIBLE);
            toolbar_login_skip.setText("");
        }
        mTitle.setText(res.getString(R.string.log_in_txt));

        login_page_txt_forgot_password = (TextView) findViewById(R.id.login_page_txt_forgot_password);

        log_in_page_linear_birthdate = (LinearLayout) findViewById(R.id.log_in_page_linear_birthdate);
        log_in_page_txt_birthdate = (TextView) findViewById(R.id.log_in_page_txt_birthdate);

        log_in_page_edt_user_name = (EditText) findViewById(R.id.log_in_page_edt_user_name);
        log_in_page_edt_password = (EditText) findViewById(R.id.log_in_page_edt_password);

        log_in_page_edt_first_name = (EditText) findViewById(R.id.log_in_page_edt_first_name);
        log_in_page_last_name = (EditText) findViewById(R.id.log_in_page_last_name);
        log_in_page_edt_email_address = (EditText) findViewById(R.id.log_in_page_edt_email_address);
        log_in_page_edt_Password_sign_up = (EditText) findViewById(R.id.log_in_page_edt_Password_sign_up);
        log_in_page_mobile_number = (EditText) findViewById(R.id.log_in_page_mobile_number);
        toolbar_login_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {    //Validation for skip button is visible or not
                // For example, on a first visit the flag is false and the text is set, so a tap
                // stores isloginskip as true and opens MainActivity. This activity is not finished
                // here, so it stays on the back stack.
                if (!Common.isEmptyTextview(toolbar_login_skip)) {
                    Common.setBooleanPrefrences(activity, "isloginskip", true,res.getString(R.string.snap_drug_login_skip_pref_name));
                    Intent intentloginskip = new Intent(activity, MainActivity.class);
                    activity.startActivity(intentloginskip);
                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }
            }
        });
    }

    /**
     * Posts the login request and, on success, stores the profile and both addresses before
     * leaving for the next screen. loginresponse carries the reply from the worker thread to
     * onPostExecute. The Integer result is always 0 and is not read.
     */
    public class LoginHttpTask extends AsyncTask<String, Void, Integer> {
        String loginresponse = "";
        private ProgressBar progressBar;
        private ProgressDialog pd;

        /**
         * Shows a modal, non-cancelable progress dialog. onPostExecute dismisses it as its first
         * step, on every path.
         */
        protected void onPreExecute() {
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;
            try {
                JSONObject jsonloginpost = new JSONObject();
                // The keys are filled from params by position, so the order of arguments in
                // loginMethod defines which value lands under which key.
                jsonloginpost.put("emailId", params[0]);
                jsonloginpost.put("password", params[1]);
                jsonloginpost.put("deviceId", params[2]);
                jsonloginpost.put("deviceToken", params[3]);
                jsonloginpost.put("deviceType", params[4]);
                jsonloginpost.put("msg",params[5]);
                String request = jsonloginpost.toString();
                // Whatever excutePost returns becomes the response. Any exception from building
                // the JSON or from the call is only logged, so the main thread learns of a failure
                // solely through the response staying "".
                loginresponse  = Common.excutePost(request);
            } catch (Exception e) {
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }
            return result;
        }

        protected void onPostExecute(Integer result) {
            // Dismissed before any parsing, so the dialog closes whether the reply is good, bad or
            // empty.
            pd.dismiss();
            try {

                // loginresponse is only assigned when excutePost returns. If building or posting
                // threw, it stays "" and an alert says the request failed.
                if (!loginresponse.equals("")) {
                    JSONObject jsonobjloginmain = new JSONObject(loginresponse);
                    // The status key, message key and success value all come from string
                    // resources. A reply whose status equals the success string takes the storing
                    // branch; any other status shows the server's message.
                    String loginstatus = jsonobjloginmain.getString(res.getString(R.string.service_response_type));
                    if (loginstatus.equals(res.getString(R.string.service_response_success))) {

                        // Profile fields sit under logindata, while the two addresses sit beside
                        // it at the top level of the reply. getString throws JSONException for any
                        // missing profile key, which sends the whole reply to the failed-request
                        // alert.
                        JSONObject jsonobjlogindata = jsonobjloginmain.getJSONObject("logindata");
                        // The customer fields are written before the address keys are read, in the
                        // order the response is parsed; islogin only once all are read.
                        Common.setStringPrefrences(activity, "customerId", jsonobjlogindata.getString("customerId"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "first_name", jsonobjlogindata.getString("first_name"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "last_name", jsonobjlogindata.getString("last_name"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "email", jsonobjlogindata.getString("email"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "dob", jsonobjlogindata.getString("dob"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "phone", jsonobjlogindata.getString("phone"),res.getString(R.string.snap_drug_pref_name));

                            // get throws JSONException when the key is absent. A key that is
                            // present but not an object, such as JSON null, stores blanks instead,
                            // so address values from an earlier account do not linger.
                            if(jsonobjloginmain.get("deliveryAddress") instanceof JSONObject) {
                                JSONObject deliveryAddressdata = jsonobjloginmain.getJSONObject("deliveryAddress");
                                Common.setStringPrefrences(activity, "deliveryAddress_addressid", deliveryAddressdata.getString("id"),res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "deliveryAddress_addressType", deliveryAddressdata.getString("addressType"),res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "deliveryAddress_customer_address", deliveryAddressdata.getString("customer_address"),res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "deliveryAddress_customer_city", deliveryAddressdata.getString("customer_city"),res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "deliveryAddress_customer_state", deliveryAddressdata.getString("customer_state"),res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "deliveryAddress_customer_pincode", deliveryAddressdata.getString("customer_pincode"),res.getString(R.string.snap_drug_pref_name));
                            } else {
                                Common.setStringPrefrences(activity, "deliveryAddress_addressid", "",res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "deliveryAddress_addressType", "",res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "deliveryAddress_customer_address", "",res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "deliveryAddress_customer_city", "",res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "deliveryAddress_customer_state", "",res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "deliveryAddress_customer_pincode", "",res.getString(R.string.snap_drug_pref_name));
                            }

                            // The bill address is read without an id key, unlike the delivery
                            // address, so only five keys are written for it.
                            if(jsonobjloginmain.get("billAddress") instanceof JSONObject) {
                                JSONObject billAddressdata = jsonobjloginmain.getJSONObject("billAddress");
                                Common.setStringPrefrences(activity, "billAddress_addressType", billAddressdata.getString("addressType"),res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "billAddress_customer_address", billAddressdata.getString("customer_address"),res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "billAddress_customer_city", billAddressdata.getString("customer_city"),res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "billAddress_customer_state", billAddressdata.getString("customer_state"),res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "billAddress_customer_pincode", billAddressdata.getString("customer_pincode"),res.getString(R.string.snap_drug_pref_name));
                            } else {
                                Common.setStringPrefrences(activity, "billAddress_addressType", "",res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "billAddress_customer_address", "",res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "billAddress_customer_city", "",res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "billAddress_customer_state", "",res.getString(R.string.snap_drug_pref_name));
                                Common.setStringPrefrences(activity, "billAddress_customer_pincode", "",res.getString(R.string.snap_drug_pref_name));
                            }
                        // Sets the logged-in flag in the main preference file, not in the skip
                        // file that holds isloginskip.
                        Common.setBooleanPrefrences(activity, "islogin", true,res.getString(R.string.snap_drug_pref_name));
                        // A user who skipped login earlier lands on PlaceOrderActivity; everyone
                        // else goes to MainActivity. Either way finish removes this screen, so
                        // back does not return to the login form.
                        if(Common.getBooleanPrefrences(activity, "isloginskip",res.getString(R.string.snap_drug_login_skip_pref_name))){
                            Intent intentlogindone = new Intent(activity, PlaceOrderActivity.class);
                            activity.startActivity(intentlogindone);
                            finish();
                            activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                        }else {
                            Intent intentlogindone = new Intent(activity, MainActivity.class);
                            activity.startActivity(intentlogindone);
                            finish();
                            activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                        }
                    }else {
                        // The failure message is read with getString. If the key is missing, the
                        // JSONException is caught below and an alert says the request failed.
                        String failureresponse = jsonobjloginmain.getString(res.getString(R.string.service_response_msg));
                        // The server's own text is shown as the alert message, so the user sees
                        // whatever the reply carries.
                        Common.showAlertDialog(activity, getString(R.string.app_name), failureresponse, false);
                    }
                } else {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
            }
        }
    }


    /**
     * Posts the sign-up request. On success it stores the new customer's profile, blanks every
     * address key so values from an earlier session do not carry over, sets islogin and moves on.
     * It shares the empty-response and JSONException handling of the login task.
     */
    public class RegisterHttpTask extends AsyncTask<String, Void, Integer> {
        String registerresponse = "";
        private ProgressBar progressBar;
        private ProgressDialog pd;
        protected void onPreExecute() {
            // Same non-cancelable progress dialog as the login task, dismissed at the start of
            // onPostExecute.
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;
            try {
                JSONObject jsonloginpost = new JSONObject();
                // Request keys use camelCase, such as firstName, while the reply read below uses
                // snake_case, such as first_name.
                jsonloginpost.put("firstName", params[0]);
                jsonloginpost.put("lastName", params[1]);
                jsonloginpost.put("email", params[2]);
                jsonloginpost.put("dob", params[3]);
                jsonloginpost.put("password", params[4]);
                jsonloginpost.put("phone", params[5]);
                jsonloginpost.put("deviceId", params[6]);
                jsonloginpost.put("deviceToken", params[7]);
                jsonloginpost.put("deviceType", params[8]);
                jsonloginpost.put("msg",params[9]);
                // Exceptions are only logged, so a failed build or post leaves registerresponse at
                // "" and the main thread shows the failed-request alert.
                registerresponse = Common.excutePost(jsonloginpost.toString());

            } catch (Exception e) {
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }
            return result;

        }
        protected void onPostExecute(Integer result) {
            // Dismissed before parsing so the progress dialog never stays up after the task ends.
            pd.dismiss();
            try {
                if (!registerresponse.equals("")) {
                    JSONObject jsonobjregistermain = new JSONObject(registerresponse);
                    String registerstatus = jsonobjregistermain.getString(res.getString(R.string.service_response_type));
                    if (registerstatus.equals(res.getString(R.string.service_response_success))) {

                        // Here the profile comes under getCustomerData, not under logindata as in
                        // the login reply. A missing key or field raises JSONException and shows
                        // the generic failure alert.
                        JSONObject jsonobjregisterdata = jsonobjregistermain.getJSONObject("getCustomerData");
                        Common.setStringPrefrences(activity, "customerId", jsonobjregisterdata.getString("customerId"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "first_name", jsonobjregisterdata.getString("first_name"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "last_name", jsonobjregisterdata.getString("last_name"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "email", jsonobjregisterdata.getString("email"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "dob", jsonobjregisterdata.getString("dob"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "phone", jsonobjregisterdata.getString("phone"),res.getString(R.string.snap_drug_pref_name));

                        // All eleven address keys are written as "", because this reply carries no
                        // address.
                        Common.setStringPrefrences(activity, "deliveryAddress_addressid", "",res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_addressType", "",res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_customer_address", "",res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_customer_city", "",res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_customer_state", "",res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_customer_pincode", "",res.getString(R.string.snap_drug_pref_name));

                        Common.setStringPrefrences(activity, "billAddress_addressType", "",res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_customer_address", "",res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_customer_city", "",res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_customer_state", "",res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_customer_pincode", "",res.getString(R.string.snap_drug_pref_name));

                        // Set only after the profile and the blanked addresses are stored.
                        Common.setBooleanPrefrences(activity, "islogin", true,res.getString(R.string.snap_drug_pref_name));
                        // Users who skipped login go to ConfirmAddressActivity after a further 500
                        // ms on the main thread; others go to MainActivity at once. finish runs in
                        // both branches.
                        if(Common.getBooleanPrefrences(activity, "isloginskip",res.getString(R.string.snap_drug_login_skip_pref_name))){
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intentlogindone = new Intent(activity, ConfirmAddressActivity.class);
                                    activity.startActivity(intentlogindone);
                                    finish();
                                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                                }
                            }, 500);

                        }else {
                            Intent intentlogindone = new Intent(activity, MainActivity.class);
                            activity.startActivity(intentlogindone);
                            finish();
                            activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                        }
                    } else {
                        // A missing message key raises JSONException, which the catch turns into
                        // the generic failed-request alert.
                        String failureresponse = jsonobjregistermain.getString(res.getString(R.string.service_response_msg));
                        Common.showAlertDialog(activity, getString(R.string.app_name), failureresponse, false);
                    }
                } else {
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
            }
        }
    }

    /**
     * Sends the reset request. The server's message is shown on both success and failure, and an
     * empty response says the request failed.
     */
    public class ForgotpasswordHttpTask extends AsyncTask<String, Void, Integer> {
        /**
         * Written on the worker thread and read in onPostExecute. It stays "" if building the JSON
         * or the call throws.
         */
        String forgotpassresponse = "";
        private ProgressBar progressBar;
        private ProgressDialog pd;
        protected void onPreExecute() {
            // Modal progress dialog shown while the reset request runs. Dismissing it first in
            // onPostExecute keeps any alert from opening beneath it.
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;
            try {
                JSONObject jsonforgotpasspost = new JSONObject();
                // Only two keys are sent: the email as typed in the dialog, and the service
                // message taken from resources.
                jsonforgotpasspost.put("email", params[0]);
                jsonforgotpasspost.put("msg", params[1]);
                String request = jsonforgotpasspost.toString();
                // The reply, whatever excutePost returns, is kept as text for the main thread.
                // Exceptions are logged and leave it at "".
                forgotpassresponse = Common.excutePost(request);
            } catch (Exception e) {
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }
            return result;
        }
        protected void onPostExecute(Integer result) {
            // Closed first so the server message or failure alert is shown without the progress
            // dialog over it.
            pd.dismiss();
            // Parsing is skipped entirely when the response stayed "", and an alert says so.
            if (!forgotpassresponse.equals("")) {
                try {

                    JSONObject jsonobjforgotpassmain = new JSONObject(forgotpassresponse);

                    // A reply that is not JSON, or lacks the status key, raises JSONException and
                    // shows the generic failure alert instead of a server message.
                    String deliveryareamainstatus = jsonobjforgotpassmain.getString(res.getString(R.string.service_response_type));
                    // The status only chooses the branch; both branches read the same message key
                    // and show it in the same alert form.
                    if (deliveryareamainstatus.equals(res.getString(R.string.service_response_success))) {
                        String successresponse = jsonobjforgotpassmain.getString(res.getString(R.string.service_response_msg));
                       Common.showAlertDialog(activity, res.getString(R.string.app_name), successresponse , false);
                    }else {
                        String failureresponse = jsonobjforgotpassmain.getString(res.getString(R.string.service_response_msg));
                        Common.showAlertDialog(activity, res.getString(R.string.app_name), failureresponse , false);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Reached on any parse failure, including a missing message key in either
                    // branch.
                    Common.showAlertDialog(activity, res.getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
                }
            } else {
                Common.showAlertDialog(activity, res.getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
            }
        }

    }
}
