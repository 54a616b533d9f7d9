/*
 * Shows a sign-in and sign-up screen with a forgot-password dialog, and holds a sign-out request
 * task that clears the stored session. A button tap checks the form fields in a fixed order and
 * shows an alert for the first check that fails. Valid input starts a background fetch of a GCM
 * InstanceID token, then reads ANDROID_ID on the UI thread and packs everything into a String
 * array for an HTTP task. Each HTTP task shows a progress dialog that cannot be cancelled, turns
 * the array into a JSON body by index, posts it with Common.excutePost and parses the reply on the
 * UI thread. A successful login or register writes customer fields to the preferences file named
 * by snap_drug_pref_name, sets islogin and starts MainActivity. The listeners and tasks all read
 * activity, res and the widget fields that setupviews fills in from onCreateView, so none of them
 * can run before that.
 */
package com.app.snapdrug.fragments;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.snapdrug.MainActivity;
import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.R;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner classes are non-static, so each task reads this fragment's activity, res and form
 * widgets directly, not copies passed in.
 */
public class SignOutFragment extends Fragment
{
    /**
     * The inflated root layout. setupviews finds every widget inside it, so it must be assigned
     * before setupviews is called.
     */
    View view;
    /**
     * activity and res are captured once in setupviews. Every alert, preference write, dialog and
     * task later uses them instead of calling getActivity or getResources each time.
     */
    Activity activity;
    Resources res;

    Button login_page_btn_log_in,login_page_btn_register;
    ImageButton login_ing_btn_calendar;
    LinearLayout log_in_page_linear_birthdate;
    TextView log_in_page_txt_birthdate,login_page_txt_forgot_password;
    /**
     * The sign-in half uses log_in_page_edt_user_name and log_in_page_edt_password. The sign-up
     * half uses first name, last name, email, Password_sign_up and mobile number, plus the
     * birthdate TextView filled in by the date picker.
     */
    EditText log_in_page_edt_user_name,log_in_page_edt_password,log_in_page_edt_first_name,
            log_in_page_last_name,log_in_page_edt_email_address,log_in_page_edt_Password_sign_up,
            log_in_page_mobile_number;

    /**
     * The framework recreates fragments through a public no-argument constructor, so any setup
     * belongs in onCreateView, not here.
     */
    public SignOutFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,final Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.sign_out_login_view,container,false);

        // Must come before the listener setup below, which dereferences the widget fields. Calling
        // it later would give a NullPointerException on the first setOnClickListener.
        setupviews();

        // The birthdate row and the calendar button open the same picker. It writes the chosen
        // date into log_in_page_txt_birthdate using the pattern dd/MM/yyyy, for example 05/03/1990
        // for the fifth of March. Registration sends that text as dob unchanged.
        log_in_page_linear_birthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.showDatePickerDialog(activity, "dd/MM/yyyy", log_in_page_txt_birthdate);
            }
        });

        login_ing_btn_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewcalendarmethod(v);
            }
        });

        login_page_btn_log_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginMethod(v);
            }
        });

        login_page_btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerMethod(v);
            }
        });

        // A new dialog and layout are built on every tap, so the email box always starts empty.
        login_page_txt_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                LayoutInflater li = LayoutInflater.from(activity);
                // The root is null because the AlertDialog, not the fragment, hosts this view.
                View promptView = li.inflate(R.layout.forgot_password_dialog, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                alertDialogBuilder.setView(promptView);

                // Looked up in the dialog's layout, not the fragment's view, because the input box
                // exists only inside promptView.
                final EditText edtforgotpassemailid = (EditText) promptView.findViewById(R.id.userInput);

                alertDialogBuilder.setTitle(res.getString(R.string.log_in_forgot_password_txt));

                // setCancelable(false) means only the OK or Cancel buttons close the dialog. The
                // dialog closes as soon as OK is pressed, even when a validation alert then
                // appears.
                alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The order is network first, then an empty address. Unlike login, the
                        // address is not run through isEmailIdValid here, so any non-empty text is
                        // posted.
                        if (!Common.isNetworkAvailable(activity))
                        {
                            Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_internet),false);
                        }
                        else if (Common.isEmptyEditText(edtforgotpassemailid))
                        {
                            Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_username), true);
                        }
                        else
                        {
                            String forgotpasswordemailid = edtforgotpassemailid.getText().toString();
                            String forgotpasswordmsgemsg = res.getString(R.string.service_ForgetPassword);
                            // The order must match ForgotpasswordHttpTask, which reads params[0]
                            // as email and params[1] as msg.
                            String[] forgotpasswordvalues = new String[] { forgotpasswordemailid, forgotpasswordmsgemsg };
                            new ForgotpasswordHttpTask().execute(forgotpasswordvalues);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // cancel closes the dialog without sending a request.
                        dialog.cancel();
                    }
                });

                AlertDialog alertD = alertDialogBuilder.create();

                alertD.show();
            }
        });

        return view;
    }

    /**
     * Caches the host activity and resources, then finds each widget in the inflated view. It must
     * run after view is assigned and while the fragment is attached, because getActivity and
     * getResources need an attached host.
     */
    private void setupviews()
    {
        activity = getActivity();
        res = getResources();

        login_page_btn_log_in = (Button) view.findViewById(R.id.login_page_btn_log_in);
        login_page_btn_register = (Button) view.findViewById(R.id.login_page_btn_register);
        login_ing_btn_calendar = (ImageButton) view.findViewById(R.id.login_ing_btn_calendar);
        log_in_page_linear_birthdate = (LinearLayout) view.findViewById(R.id.log_in_page_linear_birthdate);
        log_in_page_txt_birthdate = (TextView) view.findViewById(R.id.log_in_page_txt_birthdate);
        login_page_txt_forgot_password = (TextView) view.findViewById(R.id.login_page_txt_forgot_password);

        log_in_page_edt_user_name = (EditText) view.findViewById(R.id.log_in_page_edt_user_name);
        log_in_page_edt_password = (EditText) view.findViewById(R.id.log_in_page_edt_password);
        log_in_page_edt_first_name = (EditText) view.findViewById(R.id.log_in_page_edt_first_name);
        log_in_page_last_name = (EditText) view.findViewById(R.id.log_in_page_last_name);
        log_in_page_edt_email_address = (EditText) view.findViewById(R.id.log_in_page_edt_email_address);
        log_in_page_edt_Password_sign_up = (EditText) view.findViewById(R.id.log_in_page_edt_Password_sign_up);
        log_in_page_mobile_number = (EditText) view.findViewById(R.id.log_in_page_mobile_number);
    }

    /**
     * Posts the validation and sign-up work 500 ms later on the calling thread's Looper. Clicks
     * arrive on the main thread, so the checks read the fields and show alerts on the UI thread
     * half a second after the tap. Each tap queues its own run, so two quick taps can start two
     * registrations.
     */
    public void registerMethod(View v)
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run()
            {
                // The checks run in this order: network, first name, last name, email present,
                // email format, birthdate, password, mobile. Only the first failure is shown, so a
                // form with every field empty reports just the first name.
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
                }
                else {

                    // The sender id is read on the UI thread before the background task starts,
                    // and the task then uses the final local copy.
                    final String senderId = getResources().getString(R.string.gcm_default_SenderId);
                    // Runs in two steps: getToken blocks on network I/O, so it runs in
                    // doInBackground. onPostExecute then runs on the UI thread, where it reads the
                    // widgets and starts RegisterHttpTask.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            // If getToken throws IOException, returnid stays the empty string and
                            // registration still goes ahead with an empty deviceToken.
                            String returnid = "";
                            try {
                                InstanceID instanceID = InstanceID.getInstance(activity);
                                String scope = "GCM";
                                // The token is requested for the configured sender with scope
                                // "GCM" and no extra options.
                                returnid = instanceID.getToken(senderId, scope, null);
                            } catch (IOException e) {
                                Common.showToast(activity, R.string.iid_toast_error, e.getMessage());
                            }
                            return returnid;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            // Settings.Secure.ANDROID_ID identifies the device. It is sent
                            // alongside the push token.
                            String deviceid = Settings.Secure.getString(activity.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            String devicetoken = s;

                            // Positions 0 to 9 must match RegisterHttpTask.doInBackground. For
                            // example, values[2], the trimmed email, becomes "email", values[8]
                            // becomes "deviceType" and values[9], service_register, becomes "msg".
                            // Only the email is trimmed; names, password and mobile are sent
                            // exactly as typed.
                            String[] values = new String[]{log_in_page_edt_first_name.getText().toString(), log_in_page_last_name.getText().toString(), log_in_page_edt_email_address.getText().toString().trim(),
                                    log_in_page_txt_birthdate.getText().toString(), log_in_page_edt_Password_sign_up.getText().toString(), log_in_page_mobile_number.getText().toString(),
                                    deviceid, devicetoken, res.getString(R.string.service_device_type),
                                    res.getString(R.string.service_register)};
                            new RegisterHttpTask().execute(values);
                        }
                    }.execute();
                }
            }

        } , 500);
    }

    /**
     * Unlike registerMethod, this runs the checks at once, with no delay. The checks are network,
     * non-empty username, username in email format and non-empty password, and only the first
     * failure is reported.
     */
    public void loginMethod(View v)
    {
        if(!Common.isNetworkAvailable(activity))
        {
            Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_internet),false);
        }
        else if(Common.isEmptyEditText(log_in_page_edt_user_name))
        {
            Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_username),true);
        }
        else if(!Common.isEmailIdValid(log_in_page_edt_user_name.getText().toString().trim()))
        {
            Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_email_not_valid),true);
        }
        else if(Common.isEmptyEditText(log_in_page_edt_password))
        {
            Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_password),true);
        }
        else
        {
            // Same token flow as registration: the token is fetched in the background, and the UI
            // thread then builds the array and starts LoginHttpTask. A token failure leaves
            // devicetoken as the empty string.
            final String senderId = getResources().getString(R.string.gcm_default_SenderId);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String returnid = "";
                    try {
                        InstanceID instanceID = InstanceID.getInstance(activity);
                        String scope = "GCM";
                        returnid = instanceID.getToken(senderId,scope, null);
                    } catch (IOException e) {
                        Common.showToast(activity, R.string.iid_toast_error, e.getMessage());
                    }
                    return returnid;
                }

                @Override
                protected void onPostExecute(String s)
                {
                    super.onPostExecute(s);
                    String deviceid = Settings.Secure.getString(activity.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    String devicetoken = s;

                    // Positions 0 to 5 map in LoginHttpTask to emailId, password, deviceId,
                    // deviceToken, deviceType and msg. The username is trimmed but the password is
                    // not.
                    String[] values = new String[] {log_in_page_edt_user_name.getText().toString().trim(),
                            log_in_page_edt_password.getText().toString(), deviceid,devicetoken,res.getString(R.string.service_device_type),
                    res.getString(R.string.service_login)};
                    new LoginHttpTask().execute(values);
                }
            }.execute();
        }
    }

    /**
     * Does the same as tapping the birthdate row: it opens the dd/MM/yyyy picker that writes into
     * the birthdate TextView.
     */
    public void viewcalendarmethod(View v)
    {
        Common.showDatePickerDialog(activity, "dd/MM/yyyy", log_in_page_txt_birthdate);
    }

    /**
     * Posts the login request and stores the session on success. loginresponse is written in
     * doInBackground and read in onPostExecute. AsyncTask makes writes done in the background step
     * visible to onPostExecute on the UI thread.
     */
    public class LoginHttpTask extends AsyncTask<String, Void, Integer>
    {
        /**
         * Created and shown on the UI thread in onPreExecute, and dismissed first thing in
         * onPostExecute.
         */
        private ProgressDialog pd;
        String loginresponse = "";

        @Override
        protected void onPreExecute()
        {
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            // Not cancellable, so back cannot close it while the post is running; the user waits
            // until a reply or an error.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // Always 0. onPostExecute decides what to do from loginresponse, not from this value.
            Integer result = 0;
            try
            {
                // The key names are the ones the server reads. Each value comes from the array
                // built in loginMethod by position, so changing that order changes which value
                // goes under which key.
                JSONObject jsonloginpost = new JSONObject();
                jsonloginpost.put("emailId",params[0]);
                jsonloginpost.put("password",params[1]);
                jsonloginpost.put("deviceId",params[2]);
                jsonloginpost.put("deviceToken",params[3]);
                jsonloginpost.put("deviceType",params[4]);
                jsonloginpost.put("msg",params[5]);

                // If the post throws, loginresponse stays "". onPostExecute then dismisses the
                // dialog and says the request failed.
                loginresponse = Common.excutePost(jsonloginpost.toString());
            }
            catch (Exception e)
            {
                // String.valueOf turns a null exception message into the text "null" before
                // logging. The task still returns normally, so onPostExecute runs with the empty
                // response.
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Dismissed before any alert or navigation, so nothing is left covering the result or
            // tied to a finishing activity.
            pd.dismiss();
            // An empty reply means the post failed or returned nothing. The dialog is closed and an
            // alert says so.
            if(!loginresponse.equals(""))
            {
                try
                {
                    JSONObject jsonobjloginmain = new JSONObject(loginresponse);
                    // Both the status key and the success value come from string resources. Any
                    // other status counts as failure and shows the server's text from the
                    // service_response_msg key.
                    String loginstatus = jsonobjloginmain.getString(res.getString(R.string.service_response_type));
                    if(loginstatus.equals(res.getString(R.string.service_response_success)))
                    {
                        // Any missing key in logindata makes getString throw. The catch below then
                        // says the request failed. Preferences already written by then stay
                        // written, but islogin is only set once all are read, and no navigation
                        // happens.
                        JSONObject jsonobjlogindata = jsonobjloginmain.getJSONObject("logindata");

                        Common.setStringPrefrences(activity,"customerId",jsonobjlogindata.getString("customerId"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"first_name",jsonobjlogindata.getString("first_name"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"last_name",jsonobjlogindata.getString("last_name"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"email",jsonobjlogindata.getString("email"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"dob",jsonobjlogindata.getString("dob"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"phone",jsonobjlogindata.getString("phone"),res.getString(R.string.snap_drug_pref_name));

                        // get throws JSONException when deliveryAddress is missing, which ends in
                        // the generic failure alert. When the key exists but holds something other
                        // than an object, the else branch writes empty strings, so address fields
                        // from an earlier account are overwritten.
                        if(jsonobjloginmain.get("deliveryAddress") instanceof JSONObject)
                        {
                            JSONObject deliveryAddressdata = jsonobjloginmain.getJSONObject("deliveryAddress");
                            // Only the delivery address stores an id. The billing block reads five
                            // keys, with no id.
                            Common.setStringPrefrences(activity, "deliveryAddress_addressid", deliveryAddressdata.getString("id"), res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "deliveryAddress_addressType", deliveryAddressdata.getString("addressType"), res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "deliveryAddress_customer_address", deliveryAddressdata.getString("customer_address"), res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "deliveryAddress_customer_city", deliveryAddressdata.getString("customer_city"), res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "deliveryAddress_customer_state", deliveryAddressdata.getString("customer_state"), res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "deliveryAddress_customer_pincode", deliveryAddressdata.getString("customer_pincode"), res.getString(R.string.snap_drug_pref_name));
                        }
                        else
                        {
                            Common.setStringPrefrences(activity, "deliveryAddress_addressid", "", res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "deliveryAddress_addressType", "", res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "deliveryAddress_customer_address", "", res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "deliveryAddress_customer_city", "", res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "deliveryAddress_customer_state", "", res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "deliveryAddress_customer_pincode", "", res.getString(R.string.snap_drug_pref_name));
                        }

                        // Same pattern as delivery: the key must exist, and a non-object value
                        // blanks the five billing fields.
                        if(jsonobjloginmain.get("billAddress") instanceof JSONObject)
                        {
                            JSONObject billAddressdata = jsonobjloginmain.getJSONObject("billAddress");
                            Common.setStringPrefrences(activity, "billAddress_addressType", billAddressdata.getString("addressType"), res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "billAddress_customer_address", billAddressdata.getString("customer_address"), res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "billAddress_customer_city", billAddressdata.getString("customer_city"), res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "billAddress_customer_state", billAddressdata.getString("customer_state"), res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "billAddress_customer_pincode", billAddressdata.getString("customer_pincode"), res.getString(R.string.snap_drug_pref_name));
                        }
                        else
                        {
                            Common.setStringPrefrences(activity, "billAddress_addressType", "", res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "billAddress_customer_address", "", res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "billAddress_customer_city","", res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "billAddress_customer_state","", res.getString(R.string.snap_drug_pref_name));
                            Common.setStringPrefrences(activity, "billAddress_customer_pincode","", res.getString(R.string.snap_drug_pref_name));
                        }

                        // islogin is written only after every required key has been read, so a
                        // reply that fails part way through does not mark the user as logged in.
                        Common.setBooleanPrefrences(activity,"islogin",true,res.getString(R.string.snap_drug_pref_name));
                        Intent intentlogindone = new Intent(activity,MainActivity.class);
                        // finish removes this screen from the back stack, so back from
                        // MainActivity does not return to the login form.
                        activity.startActivity(intentlogindone);
                        activity.finish();
                    }
                    else
                    {
                        // A failure reply must still carry the message key; if it does not,
                        // getString throws and the generic failure alert is shown instead.
                        String failureresponse = jsonobjloginmain.getString(res.getString(R.string.service_response_msg));
                        Common.showAlertDialog(activity,getString(R.string.app_name),failureresponse,false);
                    }
                }
                catch (JSONException e)
                {
                    // Any parse error, including a reply that is not JSON, lands here and shows
                    // validation_request_failed.
                    e.printStackTrace();
                    Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_request_failed),false);
                }
            }
            else
            {
                Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_request_failed),false);
            }
        }
    }

    /**
     * Posts the sign-up form and, on success, stores the returned customer and starts
     * MainActivity. It is built like LoginHttpTask: registerresponse stays empty on any exception,
     * and that empty value leads to the generic failure alert.
     */
    public class RegisterHttpTask extends AsyncTask<String, Void, Integer>
    {
        private ProgressBar progressBar;
        private ProgressDialog pd;
        String registerresponse = "";

        @Override
        protected void onPreExecute()
        {
            // Shown on the UI thread before the post starts; back cannot dismiss it.
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            Integer result = 0;
            try
            {
                // Ten keys filled from params[0] to params[9] in the order registerMethod builds
                // them; msg carries the service_register string.
                JSONObject jsonloginpost = new JSONObject();
                jsonloginpost.put("firstName",params[0]);
                jsonloginpost.put("lastName",params[1]);
                jsonloginpost.put("email",params[2]);
                jsonloginpost.put("dob",params[3]);
                jsonloginpost.put("password",params[4]);
                jsonloginpost.put("phone",params[5]);
                jsonloginpost.put("deviceId",params[6]);
                jsonloginpost.put("deviceToken",params[7]);
                jsonloginpost.put("deviceType",params[8]);
                jsonloginpost.put("msg",params[9]);
                // If excutePost throws, registerresponse keeps its empty initial value.
                registerresponse = Common.excutePost(jsonloginpost.toString());
            }
            catch (Exception e)
            {
                // A null exception message is logged as the text "null".
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Dismissed before any alert or navigation below.
            pd.dismiss();
            if(!registerresponse.equals(""))
            {
                try
                {
                    JSONObject jsonobjregistermain = new JSONObject(registerresponse);
                    // Uses the same status key and success value as login; any other status shows
                    // the server's message.
                    String registerstatus = jsonobjregistermain.getString(res.getString(R.string.service_response_type));
                    if(registerstatus.equals(res.getString(R.string.service_response_success)))
                    {
                        // The customer data sits under getCustomerData here, not logindata as in
                        // login. A missing object or key throws and shows the generic failure
                        // alert.
                        JSONObject jsonobjregisterdata = jsonobjregistermain.getJSONObject("getCustomerData");
                        Common.setStringPrefrences(activity,"customerId",jsonobjregisterdata.getString("customerId"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"first_name",jsonobjregisterdata.getString("first_name"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"last_name",jsonobjregisterdata.getString("last_name"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"email",jsonobjregisterdata.getString("email"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"dob",jsonobjregisterdata.getString("dob"),res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"phone",jsonobjregisterdata.getString("phone"),res.getString(R.string.snap_drug_pref_name));

                        // The reply carries no addresses, so all eleven address preferences (six
                        // delivery, five billing) are set to empty strings, overwriting values
                        // left by an earlier session.
                        Common.setStringPrefrences(activity, "deliveryAddress_addressid","", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_addressType", "", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_customer_address", "", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_customer_city","", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_customer_state","", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_customer_pincode", "", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_addressType", "", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_customer_address", "", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_customer_city", "", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_customer_state", "", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_customer_pincode", "", res.getString(R.string.snap_drug_pref_name));

                        // Unlike login, the current activity is not finished here, so back returns
                        // to this screen. overridePendingTransition must follow startActivity to
                        // apply the slide animations. islogin is set once all customer data is read.
                        Common.setBooleanPrefrences(activity,"islogin",true,res.getString(R.string.snap_drug_pref_name));
                        Intent intentregisterationdone = new Intent(activity,MainActivity.class);
                        activity.startActivity(intentregisterationdone);
                        activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                    }
                    else
                    {
                        // The failure branch shows the server's own text; a reply without the
                        // message key ends in the generic alert.
                        String failureresponse = jsonobjregistermain.getString(res.getString(R.string.service_response_msg));
                        Common.showAlertDialog(activity,getString(R.string.app_name),failureresponse,false);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // Covers a reply that is not JSON or lacks a required key.
                    Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_request_failed),false);
                }
            }
            else
            {
                // Reached when the post threw or returned an empty body.
                Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_request_failed),false);
            }
        }
    }

    /**
     * Posts an address and a msg value, then shows whatever message the server returns. No
     * preference is written and no navigation happens, so the user stays on this screen.
     */
    public class ForgotpasswordHttpTask extends AsyncTask<String, Void, Integer>
    {
        private ProgressDialog pd;
        String forgotpassresponse = "";

        @Override
        protected void onPreExecute()
        {
            pd = new ProgressDialog(activity);
            // Shown while the forgot-password post runs; it is not cancellable.
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            Integer result = 0;
            try
            {
                // Only two keys: email from params[0] and msg from params[1], as built in the
                // dialog's OK handler.
                JSONObject jsonforgotpasspost = new JSONObject();
                jsonforgotpasspost.put("email",params[0]);
                jsonforgotpasspost.put("msg",params[1]);

                forgotpassresponse = Common.excutePost(jsonforgotpasspost.toString());
            }
            catch (Exception e)
            {
                // As in the other tasks, the exception is logged and forgotpassresponse stays
                // empty.
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Dismissed before the result alert.
            pd.dismiss();
            if(!forgotpassresponse.equals(""))
            {
                try
                {
                    JSONObject jsonobjforgotpassmain = new JSONObject(forgotpassresponse);
                    // Success and failure both show the text under service_response_msg in the
                    // same kind of alert. The status only decides which branch reads it.
                    String deliveryareamainstatus = jsonobjforgotpassmain.getString(res.getString(R.string.service_response_type));
                    if(deliveryareamainstatus.equals(res.getString(R.string.service_response_success)))
                    {
                        String successresponse = jsonobjforgotpassmain.getString(res.getString(R.string.service_response_msg));
                        Common.showAlertDialog(activity,getString(R.string.app_name),successresponse,false);
                    }
                    else{
                        String failureresponse = jsonobjforgotpassmain.getString(res.getString(R.string.service_response_msg));
                        Common.showAlertDialog(activity,getString(R.string.app_name),failureresponse,false);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // A reply that is not JSON or has no status or message key ends here.
                    Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_request_failed),false);
                }
            }
            else
            {
                // An empty body from the post, or an exception in the background step, ends in the
                // generic failure alert.
                Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_request_failed),false);
            }

        }
    }

    /**
     * Posts a sign-out request and, on success, resets the stored session and restarts
     * MainActivity. It expects five params: customerId, deviceId, deviceType, deviceToken, msg.
     * deviceType comes before deviceToken here, unlike the login and register arrays.
     */
    public class SignOutHttpTask extends AsyncTask<String, Void, Integer>
    {
        private ProgressBar progressBar;
        private ProgressDialog pd;
        String signoutresponse = "";

        @Override
        protected void onPreExecute()
        {
            // Not cancellable, so the screen stays blocked until the reply is handled.
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            Integer result = 0;
            try
            {
                // Keys are filled from params by index, so a caller must build the array in the
                // order listed for this class.
                JSONObject jsonsignoutpost = new JSONObject();
                jsonsignoutpost.put("customerId", params[0]);
                jsonsignoutpost.put("deviceId", params[1]);
                jsonsignoutpost.put("deviceType", params[2]);
                jsonsignoutpost.put("deviceToken", params[3]);
                jsonsignoutpost.put("msg", params[4]);
                signoutresponse = Common.excutePost(jsonsignoutpost.toString());
            }
            catch (Exception e)
            {
                // On an exception signoutresponse stays empty and the generic failure alert
                // follows.
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Dismissed before the preference changes and navigation.
            pd.dismiss();

            if(!signoutresponse.equals(""))
            {
                try
                {
                    JSONObject jsonobjsignoutmain = new JSONObject(signoutresponse);
                    String signoutstatus = jsonobjsignoutmain.getString(res.getString(R.string.service_response_type));
                    if(signoutstatus.equals(res.getString(R.string.service_response_success)))
                    {
                        // getString here requires the message key even on success; without it the
                        // catch shows the failure alert and no preference is changed.
                        String successresponse = jsonobjsignoutmain.getString(res.getString(R.string.service_response_msg));
                        // isloginskip goes to a separate preferences file, so the clear on the
                        // next line does not erase it.
                        Common.setBooleanPrefrences(activity, "isloginskip",true, res.getString(R.string.snap_drug_login_skip_pref_name));
                        // Removes everything in the main file, including islogin, customerId and
                        // all address fields.
                        Common.clearPrefrences(activity,res.getString(R.string.snap_drug_pref_name));
                        Intent intentgotoorders = new Intent(activity,MainActivity.class);
                        // Written after the clear, which is why it survives. Moving it above
                        // clearPrefrences would wipe the flag immediately.
                        Common.setBooleanPrefrences(activity,"issignout",true,res.getString(R.string.snap_drug_pref_name));
                        activity.startActivity(intentgotoorders);
                        // finish drops this screen so back from the new MainActivity does not
                        // return here.
                        activity.finish();
                    }
                    else{
                        String failureresponse = jsonobjsignoutmain.getString(res.getString(R.string.service_response_msg));
                        // A non-success status keeps the session intact and shows the server's
                        // message.
                        Common.showAlertDialog(activity,getString(R.string.app_name),failureresponse,false);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // Parse errors leave every preference unchanged and show
                    // validation_request_failed.
                    Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_request_failed),false);
                }
            }
            else
            {
                Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_request_failed),false);
            }

        }
    }
}
