/*
 * Lets the signed-in customer review and resend a billing address and a delivery address.
 * setupviews fills both forms from saved preferences, and the checkbox can copy the billing fields
 * into the delivery fields. addressupdatemethod packs all ten field values, the customer id and a
 * service message into an InsertUpdateAddressHttpTask, which posts one JSON body off the main
 * thread. When the reply reports success, the task writes the form values back under the same
 * preference keys that setupviews reads and closes the screen. Any other reply leaves the screen
 * open with an alert.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.snapdrug.ModelClass.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoConfirmAddressActivity extends Activity {

    /**
     * Billing form fields. Their text is sent as the first address entry and, on success, saved
     * under the "billAddress_customer_*" preference keys.
     */
    EditText edt_confirm_billing_address_address,edt_confirm_billing_address_state,edt_confirm_billing_address_city,edt_confirm_billing_address_pincode;
    /**
     * Delivery form fields. While the checkbox is ticked they hold a copy of the billing text and
     * are disabled.
     */
    EditText edt_confirm_delivery_address_address,edt_confirm_delivery_address_state,edt_confirm_delivery_address_city,edt_confirm_delivery_address_pincode;
    CheckBox chksame_address;
    Resources res;
    ImageView imgbackbtn;
    /**
     * Set to this activity in setupviews and used as the Context for preferences, dialogs and the
     * network check, so setupviews must run before any of those.
     */
    Activity activity;
    TextView mTitle;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_delivery_address_view);
        // This call must come before the listeners below, because imgbackbtn and chksame_address
        // stay null until setupviews looks them up.
        setupviews();
        imgbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // This is called after finish so that the slide-back animation replaces the
                // default one for this close.
                overridePendingTransition(R.anim.slid_in_back, R.anim.slid_out_back);
            }
        });
        chksame_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The billing text is copied once, at the moment of ticking, and later edits to
                // the billing fields are not mirrored. Disabling the delivery fields stops the
                // user from typing a different address while the box says the two match.
                if (isChecked) {
                    edt_confirm_delivery_address_address.setText(edt_confirm_billing_address_address.getText().toString());
                    edt_confirm_delivery_address_city.setText(edt_confirm_billing_address_city.getText().toString());
                    edt_confirm_delivery_address_state.setText(edt_confirm_billing_address_state.getText().toString());
                    edt_confirm_delivery_address_pincode.setText(edt_confirm_billing_address_pincode.getText().toString());
                    edt_confirm_delivery_address_address.setEnabled(false);
                    edt_confirm_delivery_address_city.setEnabled(false);
                    edt_confirm_delivery_address_state.setEnabled(false);
                    edt_confirm_delivery_address_pincode.setEnabled(false);
                } else {
                    // Unticking only re-enables the fields and keeps the copied text, so the user
                    // edits from the billing values.
                    edt_confirm_delivery_address_address.setEnabled(true);
                    edt_confirm_delivery_address_city.setEnabled(true);
                    edt_confirm_delivery_address_state.setEnabled(true);
                    edt_confirm_delivery_address_pincode.setEnabled(true);
                }
            }
        });
    }

    /**
     * Gathers both forms and starts the upload. No field is checked for emptiness, so blank fields
     * go out as empty strings. The network check runs only once, here; a connection lost later
     * shows up as an empty response in the task.
     */
    public void addressupdatemethod(View v)
    {
        if (!Common.isNetworkAvailable(activity)) {
            Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet), false);
        } else {
            String customerId=Common.getStringPrefrences(activity,"customerId",res.getString(R.string.snap_drug_pref_name));
            String addressupdatemsg=res.getString(R.string.service_InsertUpdateAddress);


            // These two type strings are also the prefixes of the preference keys written on
            // success, so "billAddress" gives keys such as "billAddress_customer_city".
            String billingaddressType="billAddress";
            String billingcustomerAddress =edt_confirm_billing_address_address.getText().toString();
            String billingcustomerCity  =edt_confirm_billing_address_city.getText().toString();
            String billingcustomerState  =edt_confirm_billing_address_state.getText().toString();
            String billingcustomerPincode  =edt_confirm_billing_address_pincode.getText().toString();

            String deliveryaddressType="deliveryAddress";
            String deliverycustomerAddress =edt_confirm_delivery_address_address.getText().toString();
            String deliverycustomerCity  =edt_confirm_delivery_address_city.getText().toString();
            String deliverycustomerState  =edt_confirm_delivery_address_state.getText().toString();
            String deliverycustomerPincode  =edt_confirm_delivery_address_pincode.getText().toString();



            // The argument order is a contract with doInBackground. Positions 0 to 4 hold the
            // billing type, address, city, state and pincode, and 5 to 9 hold the same for
            // delivery. Position 10 is the customer id and 11 the service message. Reordering them
            // here without changing the indices there would send values under the wrong keys.
            new InsertUpdateAddressHttpTask().execute(billingaddressType,billingcustomerAddress,billingcustomerCity,billingcustomerState,billingcustomerPincode,
                    deliveryaddressType,deliverycustomerAddress,deliverycustomerCity,deliverycustomerState,deliverycustomerPincode,
                    customerId,addressupdatemsg);
        }


    }
    /**
     * Binds the views and fills the forms. It also sets activity and res, which every other method
     * relies on, so onCreate calls it first.
     */
    private void setupviews() {
        activity = this;
        res = getResources();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The back button and the title live inside the toolbar, so they are looked up on the
        // toolbar view and not on the whole layout.
        imgbackbtn = (ImageView) toolbar.findViewById(R.id.imgbackbtn);
        mTitle.setText(res.getString(R.string.confirm_delivery_adress_confirm_address));

        chksame_address=(CheckBox)findViewById(R.id.chksame_address);


        edt_confirm_billing_address_address=(EditText)findViewById(R.id.edt_confirm_billing_address_address);
        edt_confirm_billing_address_state=(EditText)findViewById(R.id.edt_confirm_billing_address_state);
        edt_confirm_billing_address_city=(EditText)findViewById(R.id.edt_confirm_billing_address_city);
        edt_confirm_billing_address_pincode=(EditText)findViewById(R.id.edt_confirm_billing_address_pincode);

        edt_confirm_delivery_address_address=(EditText)findViewById(R.id.edt_confirm_delivery_address_address);
        edt_confirm_delivery_address_state=(EditText)findViewById(R.id.edt_confirm_delivery_address_state);
        edt_confirm_delivery_address_city=(EditText)findViewById(R.id.edt_confirm_delivery_address_city);
        edt_confirm_delivery_address_pincode=(EditText)findViewById(R.id.edt_confirm_delivery_address_pincode);


        // The prefills come from the same keys that onPostExecute writes after a successful
        // update, so a confirmed address reappears on the next visit.
        edt_confirm_billing_address_address.setText(Common.getStringPrefrences(activity,"billAddress_customer_address",res.getString(R.string.snap_drug_pref_name)));
        edt_confirm_billing_address_city.setText(Common.getStringPrefrences(activity,"billAddress_customer_city",res.getString(R.string.snap_drug_pref_name)));
        edt_confirm_billing_address_state.setText(Common.getStringPrefrences(activity,"billAddress_customer_state",res.getString(R.string.snap_drug_pref_name)));
        edt_confirm_billing_address_pincode.setText(Common.getStringPrefrences(activity,"billAddress_customer_pincode",res.getString(R.string.snap_drug_pref_name)));

        edt_confirm_delivery_address_address.setText(Common.getStringPrefrences(activity,"deliveryAddress_customer_address",res.getString(R.string.snap_drug_pref_name)));
        edt_confirm_delivery_address_city.setText(Common.getStringPrefrences(activity,"deliveryAddress_customer_city",res.getString(R.string.snap_drug_pref_name)));
        edt_confirm_delivery_address_state.setText(Common.getStringPrefrences(activity,"deliveryAddress_customer_state",res.getString(R.string.snap_drug_pref_name)));
        edt_confirm_delivery_address_pincode.setText(Common.getStringPrefrences(activity,"deliveryAddress_customer_pincode",res.getString(R.string.snap_drug_pref_name)));

    }



    /**
     * Runs one address upload in three steps: a blocking dialog first, the HTTP post in the
     * background, then response handling back on the main thread. The response text is kept in a
     * field because doInBackground returns 0 on every path, so onPostExecute decides only from
     * that text.
     */
    public class InsertUpdateAddressHttpTask extends AsyncTask<String, Void, Integer> {

        private ProgressDialog pd;
        /**
         * Starts as "" so that a post which throws before assigning it leaves the empty value that
         * onPostExecute treats as failure.
         */
        String InsertUpdateAddressresponse ="";

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            // Non-cancelable, so the back key cannot dismiss it while the request runs. It is
            // closed only in onPostExecute.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;
            try {

                    JSONObject jsonInsertUpdateAddresspost = new JSONObject();
                    jsonInsertUpdateAddresspost.put("customerId",params[10]);
                    jsonInsertUpdateAddresspost.put("msg",params[11]);

                    JSONArray addressjsonarray=new JSONArray();

                    // The two passes build the array in a fixed order: the billing entry from
                    // params 0 to 4 first, then the delivery entry from params 5 to 9.
                    for (int i=0;i<2;i++)
                    {
                        JSONObject jsonaddressobj = new JSONObject();
                        if (i==0)
                        {
                            jsonaddressobj.put("addressType",params[0]);
                            jsonaddressobj.put("customerAddress",params[1]);
                            jsonaddressobj.put("customerCity",params[2]);
                            jsonaddressobj.put("customerState",params[3]);
                            jsonaddressobj.put("customerPincode",params[4]);
                        }
                        else if (i==1)
                        {
                            jsonaddressobj.put("addressType",params[5]);
                            jsonaddressobj.put("customerAddress",params[6]);
                            jsonaddressobj.put("customerCity",params[7]);
                            jsonaddressobj.put("customerState",params[8]);
                            jsonaddressobj.put("customerPincode",params[9]);
                        }
                        addressjsonarray.put(jsonaddressobj);
                    }
                    jsonInsertUpdateAddresspost.put("address",addressjsonarray);
                    // Only a completed call replaces the "" default, so any failure before this
                    // point keeps the response empty.
                    InsertUpdateAddressresponse = Common.excutePost(jsonInsertUpdateAddresspost.toString());
            } catch (Exception e) {
                // Any exception, whether from the JSON building or the post, is only logged. The
                // response stays empty, and onPostExecute then shows the failure alert.
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }

            return result;
        }



        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed first, so every branch below, including each alert, runs after the dialog
            // is gone.
            pd.dismiss();

            // With an empty response the dialog closes and the screen stays open with an alert
            // that the request failed.
            if (!InsertUpdateAddressresponse.equals("")) {
                try {
                    JSONObject jsonobjplaceordermain = new JSONObject(InsertUpdateAddressresponse);
                    String deliveryareamainstatus = jsonobjplaceordermain.getString(res.getString(R.string.service_response_type));
                    // This is read before the status check, so the message key must be present
                    // even on success. If it or "id" is missing, the JSONException skips every
                    // write below, the screen stays open and an alert says the request failed.
                    String failureresponse = jsonobjplaceordermain.getString(res.getString(R.string.service_response_msg));
                    if (deliveryareamainstatus.equals(res.getString(R.string.service_response_success))) {

                        // The server's "id" is stored only as the delivery address id, even though
                        // the request carried both addresses.
                        Common.setStringPrefrences(activity, "deliveryAddress_addressid", jsonobjplaceordermain.getString("id"), res.getString(R.string.snap_drug_pref_name));


                        // The fields are read again at this point rather than taken from the
                        // request parameters.
                        String deliverycustomerAddress =edt_confirm_delivery_address_address.getText().toString();
                        String deliverycustomerCity  =edt_confirm_delivery_address_city.getText().toString();
                        String deliverycustomerState  =edt_confirm_delivery_address_state.getText().toString();
                        String deliverycustomerPincode  =edt_confirm_delivery_address_pincode.getText().toString();


                        Common.setStringPrefrences(activity,"deliveryAddress_addressType","deliveryAddress", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"deliveryAddress_customer_address",deliverycustomerAddress, res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"deliveryAddress_customer_city",deliverycustomerCity, res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"deliveryAddress_customer_state",deliverycustomerState, res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"deliveryAddress_customer_pincode",deliverycustomerPincode, res.getString(R.string.snap_drug_pref_name));

                        String billingcustomerAddress =edt_confirm_billing_address_address.getText().toString();
                        String billingcustomerCity  =edt_confirm_billing_address_city.getText().toString();
                        String billingcustomerState  =edt_confirm_billing_address_state.getText().toString();
                        String billingcustomerPincode  =edt_confirm_billing_address_pincode.getText().toString();

                        // The address type strings are stored alongside the fields, using the same
                        // values the request sent as addressType.
                        Common.setStringPrefrences(activity,"billAddress_addressType","billAddress", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"billAddress_customer_address",billingcustomerAddress, res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"billAddress_customer_city",billingcustomerCity, res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"billAddress_customer_state",billingcustomerState, res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity,"billAddress_customer_pincode",billingcustomerPincode, res.getString(R.string.snap_drug_pref_name));


                        // Only on success does the screen close, with the same slide-back
                        // animation as the back button. Every other outcome keeps it open so the
                        // user can correct the fields and resend.
                        finish();
                        overridePendingTransition(R.anim.slid_in_back, R.anim.slid_out_back);

                    } else {
                        // On a non-success status the server's own message is shown as it came
                        // back.
                        Common.showAlertDialog(activity, getString(R.string.app_name), failureresponse, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This alert also covers a response body that is not valid JSON.
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
                }
            } else {
                Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
            }
        }

    }
}
