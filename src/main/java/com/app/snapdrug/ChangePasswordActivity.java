/*
 * Lets the signed-in customer change their password. changepasswordmethod checks the form in a
 * fixed order and, when every check passes, hands the old and new passwords, the saved customer id
 * and a service message to ChangePasswordHttpTask. The task posts them as one JSON body in the
 * background. The reply's status then picks between a success alert and the server's own message,
 * and in both cases the screen stays open.
 */
package com.app.snapdrug;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.snapdrug.ModelClass.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {

    EditText edt_change_pass_old,edt_change_pass_new,edt_change_pass_confirm_new;
    CheckBox chksame_address;
    Resources res;
    ImageView imgbackbtn;
    Activity activity;
    TextView mTitle;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_view);
        // This call must come before the listener, because imgbackbtn is assigned in setupviews.
        setupviews();
        imgbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slid_in_back, R.anim.slid_out_back);
            }
        });

    }

    /**
     * The first failing check wins, in this order: network, empty old password, empty new
     * password, then a mismatch with the confirmation. The confirmation field needs no empty check
     * of its own: with a new password of "abc" and an empty confirmation, the equality test fails
     * and the mismatch alert shows.
     */
    public void changepasswordmethod(View v)
    {
        if (!Common.isNetworkAvailable(activity)) {
            Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet), false);
        } else if (Common.isEmptyEditText(edt_change_pass_old)) {
            Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_old_pass), true);
        } else if (Common.isEmptyEditText(edt_change_pass_new)) {
            Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_new_pass), true);
        }
        else if (!edt_change_pass_new.getText().toString().equals(edt_change_pass_confirm_new.getText().toString())) {
            Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_pass_not_match), true);
        }
        else {

            String oldPassword = edt_change_pass_old.getText().toString().trim();
            String newPassword = edt_change_pass_new.getText().toString().trim();
            String customerId=Common.getStringPrefrences(activity,"customerId",res.getString(R.string.snap_drug_pref_name));
            String changepassmsg=res.getString(R.string.service_ChangePassword);

            // The order is fixed by doInBackground, which reads 0 as the old password, 1 as the
            // new one, 2 as the customer id and 3 as the message.
            new ChangePasswordHttpTask().execute(oldPassword,newPassword,customerId,changepassmsg);
        }
    }

    private void setupviews() {
        activity = this;
        res = getResources();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        imgbackbtn = (ImageView) toolbar.findViewById(R.id.imgbackbtn);
        mTitle.setText(res.getString(R.string.acc_info_change_password));

        chksame_address=(CheckBox)findViewById(R.id.chksame_address);
        edt_change_pass_confirm_new=(EditText)findViewById(R.id.edt_change_pass_confirm_new);
        edt_change_pass_new=(EditText)findViewById(R.id.edt_change_pass_new);
        edt_change_pass_old=(EditText)findViewById(R.id.edt_change_pass_old);
    }

    public class ChangePasswordHttpTask extends AsyncTask<String, Void, Integer> {

        private ProgressDialog progressBar;
        /**
         * Stays "" if the post throws, which onPostExecute reports as a failed request.
         */
        String changepasswordresponse ="";

        @Override
        protected void onPreExecute() {
            progressBar = new ProgressDialog(activity);
            progressBar.setMessage("Please wait...");
            progressBar.setCancelable(false);
            // Non-cancelable so it stays up until onPostExecute dismisses it.
            progressBar.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;
            try {

                JSONObject jsonloginpost = new JSONObject();
                jsonloginpost.put("oldPassword",params[0]);
                jsonloginpost.put("newPassword",params[1]);
                jsonloginpost.put("customerId",params[2]);
                jsonloginpost.put("msg",params[3]);
                // Any exception here is only logged below, so the empty default becomes the
                // failure signal.
                changepasswordresponse = Common.excutePost(jsonloginpost.toString());
            } catch (Exception e) {
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressBar.dismiss();

            // An empty response means the post failed or threw, and an alert says so.
            if (!changepasswordresponse.equals(""))
            {
                try {
                    JSONObject jsonobjchangepassmain = new JSONObject(changepasswordresponse);

                    String deliveryareamainstatus=jsonobjchangepassmain.getString(res.getString(R.string.service_response_type));
                    // Unlike the address screen, success only shows an alert and does not finish.
                    // The message key is read only on the failure branch, so a success reply needs
                    // nothing but the status key.
                    if (deliveryareamainstatus.equals(res.getString(R.string.service_response_success))){
                        Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.change_password_chenged), false);
                    }
                    else {
                        String failureresponse =jsonobjchangepassmain.getString(res.getString(R.string.service_response_msg));
                        Common.showAlertDialog(activity, getString(R.string.app_name), failureresponse, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the body is not JSON or lacks the status key, or when a failure
                    // reply lacks the message key.
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
                }
            } else {
                Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
            }
        }

    }
}
