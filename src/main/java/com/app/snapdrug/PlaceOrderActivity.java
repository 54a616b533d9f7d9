/*
 * Shows the saved billing and delivery addresses and sends the uploaded prescription image as an
 * order. onCreate binds the views through setupviews, onResume refills the eight address fields
 * from shared preferences, and the layout's buttons call placeordermethod or modifyaddressMethod.
 * An order takes the bitmap held statically in UploadprescriptionFragment and shrinks and encodes
 * it on the main thread. It then hands the image, with the customer and address ids, to
 * PlaceOrderAreasHttpTask, whose reply either opens OrderSuccessActivity with the order id or
 * shows an alert.
 */
package com.app.snapdrug;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.fragments.UploadprescriptionFragment;

import org.json.JSONException;
import org.json.JSONObject;

/*place order activity*/
public class PlaceOrderActivity extends Activity {
    /**
     * Set to this in setupviews and used as the Context for preferences, dialogs and intents,
     * including from the task's callbacks.
     */
    Activity activity;
    private Toolbar toolbar;
    TextView mTitle, billing_address_txt_address, billing_address_txt_city, billing_address_txt_state, billing_address_txt_pincode,
            delivery_address_txt_address, delivery_address_txt_city, delivery_address_txt_state, delivery_address_txt_pincode;
    Resources res;
    ImageView imgbackbtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_display_view);
        setupviews();
        // imgbackbtn is only bound inside setupviews, so this listener must be attached after that
        // call.
        imgbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slid_in_back, R.anim.slid_out_back);
            }
        });
    }
    /*on place order button click */
    public void placeordermethod(final View v) {
        android.os.Handler performplaceorder = new android.os.Handler();
        // The Handler is created in the click callback, so this runnable runs on the main thread
        // 500 ms later, and the scaling and encoding below run there too. The button is off until
        // then, so a second tap cannot start a second order; from then on the task's dialog blocks.
        v.setEnabled(false);
        performplaceorder.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-enabled before the checks below, so the button works again after the
                // missing-image or no-network alert as well.
                v.setEnabled(true);
                String customerId, imageData, addressId, msg;
                // Without a picked image no request is built, and the user is asked to upload one
                // instead.
                if (UploadprescriptionFragment.uploadrebitmap != null) {

                        int width = UploadprescriptionFragment.uploadrebitmap.getWidth();
                        int height = UploadprescriptionFragment.uploadrebitmap.getHeight();

                        // Both sides shrink to 80 percent and the cast truncates, e.g. 1001 x 750
                        // becomes 800 x 600; createScaledBitmap with filtering set to true smooths
                        // the smaller image.
                        int newWidth = (int) (width * 0.8f);
                        int newHeight = (int) (height * 0.8f);

                        Bitmap bMapScaled =Bitmap.createScaledBitmap(UploadprescriptionFragment.uploadrebitmap, newWidth, newHeight, true);

                        // Both ids come from the preferences file named by snap_drug_pref_name;
                        // the address id is read under the same deliveryAddress_ prefix as the
                        // delivery fields shown in onResume.
                        customerId = Common.getStringPrefrences(activity, "customerId", res.getString(R.string.snap_drug_pref_name));
                        imageData = Common.BitMapToString(bMapScaled);
                        addressId = Common.getStringPrefrences(activity, "deliveryAddress_addressid", res.getString(R.string.snap_drug_pref_name));
                        msg = res.getString(R.string.service_PleaceOrder);
                        android.os.Handler orderhandler = new android.os.Handler();
                        // The network check comes after scaling and encoding, so that work is done
                        // even when the no-internet alert is shown.
                        if (Common.isNetworkAvailable(activity)) {
                            PlaceOrderActivity.PlaceOrderAreasHttpTask placeorder = new PlaceOrderActivity.PlaceOrderAreasHttpTask();
                            // The argument order is fixed: doInBackground reads customerId,
                            // imageData, addressId and msg as params 0 to 3.
                            placeorder.execute(customerId, imageData, addressId, msg);
                        } else {
                            Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet), false);
                        }
                }else{
                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_upload_prescription_image), false);
                }
            }
        }, 500);
    }
    /*on modify address button click */
    public void modifyaddressMethod(View v) {
        // When the address screen closes, onResume reloads the fields, so a change saved under the
        // same preference keys shows up here.
        Intent intentmodifyaddressdone = new Intent(activity, ConfirmAddressActivity.class);
        activity.startActivity(intentmodifyaddressdone);
        activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
    }
    /*initialize all UI components*/
    private void setupviews() {
        // activity and res must be set first, since every later method, including onResume and the
        // task callbacks, reads them.
        activity = this;
        res = getResources();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        imgbackbtn = (ImageView) toolbar.findViewById(R.id.imgbackbtn);
        mTitle.setText(res.getString(R.string.display_delivery_address_place_order_small));
        billing_address_txt_address = (TextView) findViewById(R.id.billing_address_txt_address);
        billing_address_txt_city = (TextView) findViewById(R.id.billing_address_txt_city);
        billing_address_txt_state = (TextView) findViewById(R.id.billing_address_txt_state);
        billing_address_txt_pincode = (TextView) findViewById(R.id.billing_address_txt_pincode);

        delivery_address_txt_address = (TextView) findViewById(R.id.delivery_address_txt_address);
        delivery_address_txt_city = (TextView) findViewById(R.id.delivery_address_txt_city);
        delivery_address_txt_state = (TextView) findViewById(R.id.delivery_address_txt_state);
        delivery_address_txt_pincode = (TextView) findViewById(R.id.delivery_address_txt_pincode);
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume, not only in onCreate, so the text follows the preferences each
        // time the screen returns to the front.
        billing_address_txt_address.setText(Common.getStringPrefrences(activity, "billAddress_customer_address", res.getString(R.string.snap_drug_pref_name)));
        billing_address_txt_city.setText(Common.getStringPrefrences(activity, "billAddress_customer_city", res.getString(R.string.snap_drug_pref_name)));
        billing_address_txt_state.setText(Common.getStringPrefrences(activity, "billAddress_customer_state", res.getString(R.string.snap_drug_pref_name)));
        billing_address_txt_pincode.setText(Common.getStringPrefrences(activity, "billAddress_customer_pincode", res.getString(R.string.snap_drug_pref_name)));
        delivery_address_txt_address.setText(Common.getStringPrefrences(activity, "deliveryAddress_customer_address", res.getString(R.string.snap_drug_pref_name)));
        delivery_address_txt_city.setText(Common.getStringPrefrences(activity, "deliveryAddress_customer_city", res.getString(R.string.snap_drug_pref_name)));
        delivery_address_txt_state.setText(Common.getStringPrefrences(activity, "deliveryAddress_customer_state", res.getString(R.string.snap_drug_pref_name)));
        delivery_address_txt_pincode.setText(Common.getStringPrefrences(activity, "deliveryAddress_customer_pincode", res.getString(R.string.snap_drug_pref_name)));
        super.onResume();
    }

    /**
     * Runs the order request off the main thread: onPreExecute shows a dialog, doInBackground
     * posts the JSON, and onPostExecute reads the reply back on the main thread.
     */
    public class PlaceOrderAreasHttpTask extends AsyncTask<String, Void, Integer> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter only
         * after the former returns, so the read sees the reply.
         */
        String placeorderresponse = "";
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it and tap again before onPostExecute
            // closes it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Always 0; onPostExecute judges the outcome from placeorderresponse instead of this
            // value.
            Integer result = 0;
            try {
                JSONObject jsonloginpost = new JSONObject();

                // The body has four string fields; the service name taken from service_PleaceOrder
                // travels inside it as msg.
                jsonloginpost.put("customerId", params[0]);
                jsonloginpost.put("imageData", params[1]);
                jsonloginpost.put("addressId", params[2]);
                jsonloginpost.put("msg", params[3]);
                // Common.excutePost sends the body's text, and its reply is kept as a string for
                // onPostExecute to parse.
                placeorderresponse = Common.excutePost(jsonloginpost.toString());
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null" for the log.
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed first on every path, so the alert or the next screen is not left under the
            // dialog.
            pd.dismiss();
            // If the post threw, placeorderresponse keeps its initial "", and an alert says the
            // request failed.
            if (!placeorderresponse.equals("")) {
                JSONObject jsonobjplaceordermain = null;
                try {
                    jsonobjplaceordermain = new JSONObject(placeorderresponse);
                    // The status and message keys come from resource strings. If either key, or
                    // orderId on success, is absent, a JSONException is caught below and an alert
                    // says the request failed.
                    String deliveryareamainstatus = jsonobjplaceordermain.getString(res.getString(R.string.service_response_type));
                    String failureresponse = jsonobjplaceordermain.getString(res.getString(R.string.service_response_msg));
                    // Success means the status equals the service_response_success string; any
                    // other status shows the server's own message read from the message key.
                    if (deliveryareamainstatus.equals(res.getString(R.string.service_response_success))) {
                        Intent intentregisterationdone = new Intent(activity, OrderSuccessActivity.class);
                        // The order id reaches the next screen under the extra key orderid.
                        intentregisterationdone.putExtra("orderid", jsonobjplaceordermain.getString("orderId"));
                        startActivity(intentregisterationdone);
                        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                    } else {
                        Common.showAlertDialog(activity, getString(R.string.app_name), failureresponse, false);
                    }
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
