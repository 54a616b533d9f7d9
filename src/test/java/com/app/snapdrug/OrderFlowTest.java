/*
 * Tests for address confirmation and order placement run against the support service. setUp
 * registers a logged-in customer, keeps its id and clears the static prescription bitmap. The flow
 * runs from ConfirmAddressActivity to PlaceOrderActivity to OrderSuccessActivity and back to
 * MainActivity. Results are checked both in the session preferences and by posting login and
 * TrackOrder requests straight to the service.
 */
package com.app.snapdrug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;

import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.fragments.UploadprescriptionFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.app.snapdrug.AppTestSupport.app;
import static com.app.snapdrug.AppTestSupport.click;
import static com.app.snapdrug.AppTestSupport.failingService;
import static com.app.snapdrug.AppTestSupport.labelled;
import static com.app.snapdrug.AppTestSupport.newEmail;
import static com.app.snapdrug.AppTestSupport.offline;
import static com.app.snapdrug.AppTestSupport.post;
import static com.app.snapdrug.AppTestSupport.pref;
import static com.app.snapdrug.AppTestSupport.registerLoggedIn;
import static com.app.snapdrug.AppTestSupport.saveAddresses;
import static com.app.snapdrug.AppTestSupport.settle;
import static com.app.snapdrug.AppTestSupport.str;
import static com.app.snapdrug.AppTestSupport.tap;
import static com.app.snapdrug.AppTestSupport.text;
import static com.app.snapdrug.AppTestSupport.type;
import static com.app.snapdrug.AppTestSupport.waitFor;
import static com.app.snapdrug.AppTestSupport.waitForAlert;
import static com.app.snapdrug.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

    /**
     * The id returned by registerLoggedIn, used for saveAddresses and for the TrackOrder lookup.
     */
    private String customerId;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startService();
        customerId = registerLoggedIn(newEmail(), "pw");
        // uploadrebitmap is static and outlives a test. null means no prescription has been
        // chosen, which the first refusal in placeOrderRefusalsAndModify depends on.
        UploadprescriptionFragment.uploadrebitmap = null;
    }

    /**
     * Fills the four billing fields. Later assertions look for the city "Pune" and the pincode
     * "411001".
     */
    private static void fillBilling(View root) {
        type(root, R.id.edt_confirm_billing_address_address, "7 Hill Street");
        type(root, R.id.edt_confirm_billing_address_city, "Pune");
        type(root, R.id.edt_confirm_billing_address_state, "MH");
        type(root, R.id.edt_confirm_billing_address_pincode, "411001");
    }

    @Test
    public void sameAsBillingCopiesAndLocksThenSavingOpensPlaceOrder() throws Exception {
        View root = Robolectric.buildActivity(ConfirmAddressActivity.class).setup().get().getWindow().getDecorView();
        fillBilling(root);
        CheckBox same = (CheckBox) root.findViewById(R.id.chksame_address);
        // Ticking the box copies billing into delivery and disables the delivery fields.
        same.setChecked(true);
        assertEquals("Pune", text(root, R.id.edt_confirm_delivery_address_city));
        assertFalse(root.findViewById(R.id.edt_confirm_delivery_address_city).isEnabled());
        // Unticking re-enables the fields. Overwriting the city with "Nashik" then makes the saved
        // billing and delivery addresses differ.
        same.setChecked(false);
        assertTrue(root.findViewById(R.id.edt_confirm_delivery_address_city).isEnabled());
        type(root, R.id.edt_confirm_delivery_address_city, "Nashik");

        click(root, R.string.confirm_save);
        waitForStarted(PlaceOrderActivity.class);
        // Billing and delivery are saved under separate preference keys, and a delivery address id
        // is stored as well.
        assertEquals("Pune", Common.getStringPrefrences(app(), "billAddress_customer_city", pref()));
        assertEquals("Nashik", Common.getStringPrefrences(app(), "deliveryAddress_customer_city", pref()));
        assertFalse(Common.getStringPrefrences(app(), "deliveryAddress_addressid", pref()).isEmpty());
    }

    @Test
    public void accountAddressScreenSavesAndCloses() throws Exception {
        AccountInfoConfirmAddressActivity activity = Robolectric.buildActivity(AccountInfoConfirmAddressActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        fillBilling(root);
        ((CheckBox) root.findViewById(R.id.chksame_address)).setChecked(true);
        // This screen saves the same way but finishes instead of opening PlaceOrderActivity.
        click(root, R.string.confirm_save);
        waitFor(activity::isFinishing);
        assertEquals("Pune", Common.getStringPrefrences(app(), "deliveryAddress_customer_city", pref()));
        // Logging in again reads the address back from the service. The delivery pincode 411001
        // was copied from billing by the checkbox.
        JSONObject login = post(new JSONObject().put("msg", str(R.string.service_login))
                .put("emailId", Common.getStringPrefrences(app(), "email", pref())).put("password", "pw"));
        assertEquals("411001", login.getJSONObject("deliveryAddress").getString("customer_pincode"));
    }

    @Test
    public void addressScreenOfflineOnlyAlerts() throws Exception {
        View root = Robolectric.buildActivity(ConfirmAddressActivity.class).setup().get().getWindow().getDecorView();
        // Going offline only after the screen is built means just the save attempt sees no
        // connection.
        offline();
        click(root, R.string.confirm_save);
        waitForAlert(str(R.string.validation_internet));
    }

    @Test
    public void placeOrderSendsTheImageOnceAndShowsTheOrderId() throws Exception {
        // The addresses shown below, Mumbai and 400001, come from saveAddresses, not from
        // fillBilling.
        saveAddresses(customerId);
        UploadprescriptionFragment.uploadrebitmap = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("Mumbai", text(root, R.id.delivery_address_txt_city));
        assertEquals("400001", text(root, R.id.billing_address_txt_pincode));

        // The place-order control is tapped twice, and the TrackOrder count below must still be 1.
        View place = labelled(root, R.string.display_delivery_address_place_order_small);
        tap(place);
        tap(place);
        Intent success = waitForStarted(OrderSuccessActivity.class);
        String orderId = success.getStringExtra("orderid");
        // Lets outstanding work finish before counting orders.
        settle();

        JSONArray orders = post(new JSONObject().put("msg", str(R.string.service_TrackOrder))
                .put("customerId", customerId).put("startNo", "1")).getJSONArray("orderdata");
        assertEquals(1, orders.length());
        JSONObject order = orders.getJSONObject(0);
        assertEquals(orderId, order.getString("order_id"));
        // The 1000-wide bitmap reaches the service 800 wide.
        assertEquals(800, Common.loadBitmapFromURL(order.getString("prescrip_img")).getWidth());

        // The activity is built with the intent it was started with, so it receives the orderid
        // extra.
        OrderSuccessActivity done = Robolectric.buildActivity(OrderSuccessActivity.class, success).setup().get();
        assertTrue(text(done.getWindow().getDecorView(), R.id.order_success_txt).contains(orderId));
        click(done.getWindow().getDecorView(), R.string.order_success_continue);
        waitForStarted(MainActivity.class);
    }

    @Test
    public void placeOrderRefusalsAndModify() throws Exception {
        View root = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get().getWindow().getDecorView();
        // The refusals are checked in order, each adding one condition. First, no image gives the
        // upload prompt.
        click(root, R.string.display_delivery_address_place_order_small);
        waitForAlert(str(R.string.validation_upload_prescription_image));

        UploadprescriptionFragment.uploadrebitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        click(root, R.string.display_delivery_address_place_order_small);
        // An image is set but no delivery address is saved for this customer.
        waitForAlert("Please confirm your delivery address.");

        failingService();
        click(root, R.string.display_delivery_address_place_order_small);
        // With addresses and image out of the way, a failing service gives the request-failed
        // alert.
        waitForAlert(str(R.string.validation_request_failed));

        click(root, R.string.display_modify_address);
        // Modify goes back to address confirmation.
        waitForStarted(ConfirmAddressActivity.class);
    }
}
