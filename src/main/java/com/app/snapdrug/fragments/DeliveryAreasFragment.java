/*
 * Lets the user submit a pincode and shows the server's reply to a delivery-area check in an
 * alert. The button's click handler checks the network, then that the pincode field is not empty,
 * and only then starts DeliveryAreasHttpTask with the pincode and the service message string. The
 * task posts both as JSON on a background thread behind a progress dialog, keeps the raw reply in
 * a field, and on the main thread parses it and shows its message, or a request-failed alert when
 * the reply is empty or lacks the expected keys.
 */
package com.app.snapdrug.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAreasFragment extends Fragment {

    View view;
    /**
     * Set in setupviews before the click listener is attached, and read by the click handler and
     * by the task's main-thread callbacks.
     */
    Activity activity;
    Resources res;

    EditText delivery_areas_edt_enter_pincode;
    Button delivery_areas_btn_submit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_delivery_areas, container, false);

        // Must run before the listener is set, since it finds the button and stores the activity
        // and resources that the handler uses.
        setupviews();

        delivery_areas_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline check comes first, so with no connection no task starts and the
                // field is not checked.
                if (!Common.isNetworkAvailable(activity)) {

                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet), false);

                } else {

                    if (Common.isEmptyEditText(delivery_areas_edt_enter_pincode)) {
                        Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_username), true);
                    } else {
                        // The text is sent as typed; nothing here trims it or checks its format.
                        String deliveryareapincode = delivery_areas_edt_enter_pincode.getText().toString();
                        String deliveryareaservicemsg = res.getString(R.string.service_delivery_areas);

                        // Order matters: doInBackground reads the pincode from params[0] and the
                        // service message from params[1]. Each click builds a new task, since an
                        // AsyncTask instance can be executed only once.
                        new DeliveryAreasHttpTask().execute(deliveryareapincode,deliveryareaservicemsg);
                    }

                }

            }
        });


        return view;
    }

    private void setupviews() {

        activity = getActivity();
        res = getResources();

        delivery_areas_edt_enter_pincode = (EditText)view.findViewById(R.id.delivery_areas_edt_enter_pincode);
        delivery_areas_btn_submit = (Button)view.findViewById(R.id.delivery_areas_btn_submit);

    }

    public class DeliveryAreasHttpTask extends AsyncTask<String, Void, Integer> {

        /**
         * Unchanged if the post throws, and onPostExecute then says the request failed.
         */
        String loginresponse = "";

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the post and dismissed at the start of
            // onPostExecute; being non-cancelable, it holds the screen for the whole request.
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 on every path; the outcome travels in loginresponse instead.
            int result = 0;

            try {
                JSONObject jsonloginpost = new JSONObject();
                jsonloginpost.put("pincode", params[0]);
                jsonloginpost.put("msg", params[1]);

                loginresponse = Common.excutePost(jsonloginpost.toString());

            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null", so the log
                // call always gets a string.
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed before any alert is shown, so the dialog never sits over the result.
            pd.dismiss();

            // Empty means the post threw or returned empty text; both get the same failure alert.
            if (!loginresponse.equals("")) {
                try {

                    JSONObject jsonobjdeliveryareamain = new JSONObject(loginresponse);
                    // Response type must be present; the message is shown either way
                    jsonobjdeliveryareamain.getString(res.getString(R.string.service_response_type));
                    // A missing type or message key throws JSONException, and then an alert says
                    // the request failed.
                    String failureresponse = jsonobjdeliveryareamain.getString(res.getString(R.string.service_response_msg));
                    Common.showAlertDialog(activity, getString(R.string.app_name), failureresponse, false);

                } catch (JSONException e) {

                    e.printStackTrace();
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
                }
            } else {
                Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
            }

        }
    }

}
