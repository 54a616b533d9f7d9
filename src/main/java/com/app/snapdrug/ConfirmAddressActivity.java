/*
 * Shows a billing address form and a delivery address form, both prefilled from shared
 * preferences, and sends them to the server together. The checkbox copies the billing values into
 * the delivery fields and locks them, and unticking it unlocks them. addressupdatemethod checks
 * the network and gathers twelve strings in a fixed order. InsertUpdateAddressHttpTask turns them
 * into one JSON request and posts it off the UI thread. On a success reply it saves both addresses
 * and the returned id under the same preference keys the form is filled from, then opens
 * PlaceOrderActivity and closes this screen.
 */
package com.app.snapdrug;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class ConfirmAddressActivity extends Activity {

    TextView mTitle;
    /**
     * Holds this activity as the context for Common calls, dialogs and the intent; it is null
     * until setupviews runs.
     */
    Activity activity;
    /**
     * Resources used for every string lookup, including the preference file name; it is also
     * assigned in setupviews.
     */
    Resources res;
    private Toolbar toolbar;
    ImageView imgbackbtn;
    CheckBox chksame_address;
    EditText edt_confirm_billing_address_address, edt_confirm_billing_address_state, edt_confirm_billing_address_city, edt_confirm_billing_address_pincode;
    EditText edt_confirm_delivery_address_address, edt_confirm_delivery_address_state, edt_confirm_delivery_address_city, edt_confirm_delivery_address_pincode;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_delivery_address_view);
        // Must run before the listeners below, because it assigns imgbackbtn and chksame_address;
        // calling setOnClickListener on an unassigned field would throw a NullPointerException.
        setupviews();
        imgbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so the closing uses the back-slide animations instead
                // of the default transition.
                overridePendingTransition(R.anim.slid_in_back, R.anim.slid_out_back);
            }
        });
        chksame_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Copies the billing text once, when the box is ticked. Billing edits made while
                // it stays ticked reach the delivery fields only if the box is unticked and ticked
                // again.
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

                    // Unticking only re-enables the delivery fields; the copied text stays in them
                    // for the user to edit.
                    edt_confirm_delivery_address_address.setEnabled(true);
                    edt_confirm_delivery_address_city.setEnabled(true);
                    edt_confirm_delivery_address_state.setEnabled(true);
                    edt_confirm_delivery_address_pincode.setEnabled(true);

                }
            }
        });

    }

    /**
     * Takes a View parameter and is public. If there is no network, an alert is shown and no
     * request starts. Otherwise the twelve arguments passed to the task are positional: 0 to 4 are
     * billing type, address, city, state and pincode; 5 to 9 are the same for delivery; 10 is the
     * customer id; 11 is the message. doInBackground reads them by these indexes, so the order
     * here and there must change together.
     */
    public void addressupdatemethod(View view){
        if(!Common.isNetworkAvailable(activity)){
            Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet), false);
        }else{
            // The customer id comes from the preference file named by snap_drug_pref_name, the
            // same file the address fields are loaded from and saved to.
            String customerId = Common.getStringPrefrences(activity, "customerId", res.getString(R.string.snap_drug_pref_name));
            // This string resource is sent as the request's "msg" field.
            String addressupdatemsg = res.getString(R.string.service_InsertUpdateAddress);

            // These two literals become each address object's addressType. They also match the
            // prefixes of the preference keys used in setupviews and onPostExecute.
            String billingaddressType = "billAddress";
            String billingcustomerAddress = edt_confirm_billing_address_address.getText().toString();
            String billingcustomerCity = edt_confirm_billing_address_city.getText().toString();
            String billingcustomerState = edt_confirm_billing_address_state.getText().toString();
            String billingcustomerPincode = edt_confirm_billing_address_pincode.getText().toString();


            String deliveryaddressType = "deliveryAddress";
            String deliverycustomerAddress = edt_confirm_delivery_address_address.getText().toString();
            String deliverycustomerCity = edt_confirm_delivery_address_city.getText().toString();
            String deliverycustomerState = edt_confirm_delivery_address_state.getText().toString();
            String deliverycustomerPincode = edt_confirm_delivery_address_pincode.getText().toString();

            // A new task is created on every call because an AsyncTask instance can be executed
            // only once.
            new InsertUpdateAddressHttpTask().execute(billingaddressType, billingcustomerAddress, billingcustomerCity, billingcustomerState, billingcustomerPincode,
                    deliveryaddressType, deliverycustomerAddress, deliverycustomerCity, deliverycustomerState, deliverycustomerPincode, customerId, addressupdatemsg);
        }

    }

    /**
     * Assigns activity and res first because every later lookup and preference read uses them.
     * Then it binds the toolbar views and the eight fields and fills each field from its stored
     * key.
     */
    private void setupviews(){
        activity = this;
        res = getResources();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        imgbackbtn = (ImageView) toolbar.findViewById(R.id.imgbackbtn);

        // The title text lives in the toolbar layout, so it is looked up through toolbar rather
        // than the activity's root view.
        mTitle.setText(res.getString(R.string.confirm_delivery_adress_confirm_address));

        chksame_address = (CheckBox) findViewById(R.id.chksame_address);

        edt_confirm_billing_address_address = (EditText) findViewById(R.id.edt_confirm_billing_address_address);
        edt_confirm_billing_address_state = (EditText) findViewById(R.id.edt_confirm_billing_address_state);
        edt_confirm_billing_address_city = (EditText) findViewById(R.id.edt_confirm_billing_address_city);
        edt_confirm_billing_address_pincode = (EditText) findViewById(R.id.edt_confirm_billing_address_pincode);

        edt_confirm_delivery_address_address = (EditText) findViewById(R.id.edt_confirm_delivery_address_address);
        edt_confirm_delivery_address_state  = (EditText) findViewById(R.id.edt_confirm_delivery_address_state);
        edt_confirm_delivery_address_city = (EditText) findViewById(R.id.edt_confirm_delivery_address_city);
        edt_confirm_delivery_address_pincode   = (EditText) findViewById(R.id.edt_confirm_delivery_address_pincode);

        // These keys are the ones onPostExecute writes after a successful save, so the form
        // reopens with the last confirmed addresses.
        edt_confirm_billing_address_address.setText(Common.getStringPrefrences(activity, "billAddress_customer_address", res.getString(R.string.snap_drug_pref_name)));
        edt_confirm_billing_address_city.setText(Common.getStringPrefrences(activity, "billAddress_customer_city", res.getString(R.string.snap_drug_pref_name)));
        edt_confirm_billing_address_state.setText(Common.getStringPrefrences(activity, "billAddress_customer_state", res.getString(R.string.snap_drug_pref_name)));
        edt_confirm_billing_address_pincode.setText(Common.getStringPrefrences(activity, "billAddress_customer_pincode", res.getString(R.string.snap_drug_pref_name)));

        edt_confirm_delivery_address_address.setText(Common.getStringPrefrences(activity, "deliveryAddress_customer_address", res.getString(R.string.snap_drug_pref_name)));
        edt_confirm_delivery_address_city.setText(Common.getStringPrefrences(activity, "deliveryAddress_customer_city", res.getString(R.string.snap_drug_pref_name)));
        edt_confirm_delivery_address_state.setText(Common.getStringPrefrences(activity, "deliveryAddress_customer_state", res.getString(R.string.snap_drug_pref_name)));
        edt_confirm_delivery_address_pincode.setText(Common.getStringPrefrences(activity, "deliveryAddress_customer_pincode", res.getString(R.string.snap_drug_pref_name)));

    }

    /**
     * Declared as an inner, non-static class so that it can reach activity, res and the EditText
     * fields of the enclosing screen.
     */
    public  class InsertUpdateAddressHttpTask extends AsyncTask<String,Void,Integer> {
        /**
         * Written in doInBackground and read in onPostExecute. It starts as an empty string so
         * that a failed post leaves it empty, which onPostExecute treats as failure.
         */
        String InsertUpdateAddressresponse = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Returned as 0 on every path; onPostExecute decides the outcome from the response
            // string, not from this value.
            Integer result = 0;
            try {
                JSONObject jsonInsertUpdateAddresspost = new JSONObject();
                jsonInsertUpdateAddresspost.put("customerId", params[10]);
                jsonInsertUpdateAddresspost.put("msg", params[11]);
                JSONArray addressjsonarray = new JSONArray();
                // Builds a two-element array with billing first. For example, the result is
                // {"customerId":params[10],"msg":params[11],"address":[{"addressType":"billAddress",...},{"addressType":"deliveryAddress",...}]}.
                for(int i=0 ; i<2 ; i++ ){
                    JSONObject jsonaddressobj = new JSONObject();
                    if(i == 0){
                        jsonaddressobj.put("addressType",params[0]);
                        jsonaddressobj.put("customerAddress",params[1]);
                        jsonaddressobj.put("customerCity",params[2]);
                        jsonaddressobj.put("customerState",params[3]);
                        jsonaddressobj.put("customerPincode",params[4]);
                    } else if(i == 1){
                        jsonaddressobj.put("addressType",params[5]);
                        jsonaddressobj.put("customerAddress",params[6]);
                        jsonaddressobj.put("customerCity",params[7]);
                        jsonaddressobj.put("customerState",params[8]);
                        jsonaddressobj.put("customerPincode",params[9]);
                    }

                    addressjsonarray.put(jsonaddressobj);

                }
                jsonInsertUpdateAddresspost.put("address",addressjsonarray);


                // The whole request goes to Common.excutePost as a single JSON string, and its
                // return value is kept for onPostExecute.
                InsertUpdateAddressresponse = Common.excutePost(jsonInsertUpdateAddresspost.toString());

            } catch (Exception e) {
                // If building or posting the request throws, the response stays empty, so
                // onPostExecute dismisses the dialog and says the request failed.
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed before any branch so the dialog closes on success, on a server failure and
            // on a parse error alike.
            pd.dismiss();
            // An empty response means the request failed or returned nothing. In that case nothing
            // is saved, the screen stays open and an alert says so.
            if(!InsertUpdateAddressresponse.equals("")){
                try {
                    JSONObject jsonobjplaceordermain = new JSONObject(InsertUpdateAddressresponse);
                    // Both the status and the message are read before the success check. A reply
                    // missing either key throws JSONException, and an alert says the request failed.
                    String deliveryareamainstatus = jsonobjplaceordermain.getString(res.getString(R.string.service_response_type));
                    String failureresponse = jsonobjplaceordermain.getString(res.getString(R.string.service_response_msg));
                    // Only a status equal to the success resource counts as success; any other
                    // value shows the server's message.
                    if(deliveryareamainstatus.equals(res.getString(R.string.service_response_success))){
                        //delivery Address
                        Common.setStringPrefrences(activity, "deliveryAddress_addressid", jsonobjplaceordermain.getString("id"),res.getString(R.string.snap_drug_pref_name));
                        // The delivery values are read again from the fields rather than taken
                        // from the request parameters, so what is saved is whatever the fields
                        // hold when the reply arrives.
                        String deliverycustomerAddress = edt_confirm_delivery_address_address.getText().toString();
                        String deliverycustomerCity = edt_confirm_delivery_address_city.getText().toString();
                        String deliverycustomerState = edt_confirm_delivery_address_state.getText().toString();
                        String deliverycustomerPincode = edt_confirm_delivery_address_pincode.getText().toString();

                        Common.setStringPrefrences(activity, "deliveryAddress_addressType", "deliveryAddress",res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_customer_address", deliverycustomerAddress, res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_customer_city", deliverycustomerCity,res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_customer_state", deliverycustomerState,res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "deliveryAddress_customer_pincode", deliverycustomerPincode,res.getString(R.string.snap_drug_pref_name));
                        //billing Address
                        String billingcustomerAddress = edt_confirm_billing_address_address.getText().toString();
                        String billingcustomerCity = edt_confirm_billing_address_city.getText().toString();
                        String billingcustomerState = edt_confirm_billing_address_state.getText().toString();
                        String billingcustomerPincode = edt_confirm_billing_address_pincode.getText().toString();
                        // Saved under the same keys setupviews reads, so the next visit prefills
                        // these billing values.
                        Common.setStringPrefrences(activity, "billAddress_addressType", "billAddress", res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_customer_address", billingcustomerAddress,res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_customer_city", billingcustomerCity,res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_customer_state", billingcustomerState,res.getString(R.string.snap_drug_pref_name));
                        Common.setStringPrefrences(activity, "billAddress_customer_pincode", billingcustomerPincode,res.getString(R.string.snap_drug_pref_name));

                        // Opens the order screen and then finishes this one, so pressing back
                        // there does not return to the address form.
                        Intent intentaddressupdateone = new Intent(activity,PlaceOrderActivity.class);
                        activity.startActivity(intentaddressupdateone);
                        finish();
                        overridePendingTransition(R.anim.slid_in_back, R.anim.slid_out_back);
                    }else{
                        // On a non-success status, the server's own message is shown and the
                        // screen stays open for another attempt.
                        Common.showAlertDialog(activity, getString(R.string.app_name), failureresponse, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or that lacks the status, message or id key,
                    // ends here with the generic failure alert.
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
                }

            } else {
                Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
            }
        }
    }
}
