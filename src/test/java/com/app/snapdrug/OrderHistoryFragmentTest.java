/*
 * Tests for the order-history section: paging ten at a time by pulling up at the end, the empty
 * text, loading a thumbnail and its full image, and cancelling an order. placeOrders creates
 * orders by posting straight to the service with a 40×30 image, so the UI is only used to read
 * them. openOrders builds MainActivity, switches to order history and returns that fragment's
 * view. Each test registers a fresh logged-in customer, so order counts start at zero.
 */
package com.app.snapdrug;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.ZoomImageLib.GestureImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.app.snapdrug.AppTestSupport.app;
import static com.app.snapdrug.AppTestSupport.newEmail;
import static com.app.snapdrug.AppTestSupport.openSection;
import static com.app.snapdrug.AppTestSupport.pagesThatCannotLoadLeaveTheListReadyToPullAgain;
import static com.app.snapdrug.AppTestSupport.pagedList;
import static com.app.snapdrug.AppTestSupport.post;
import static com.app.snapdrug.AppTestSupport.pref;
import static com.app.snapdrug.AppTestSupport.pullUp;
import static com.app.snapdrug.AppTestSupport.registerLoggedIn;
import static com.app.snapdrug.AppTestSupport.saveAddresses;
import static com.app.snapdrug.AppTestSupport.scrollToEnd;
import static com.app.snapdrug.AppTestSupport.settle;
import static com.app.snapdrug.AppTestSupport.str;
import static com.app.snapdrug.AppTestSupport.text;
import static com.app.snapdrug.AppTestSupport.waitFor;
import static com.app.snapdrug.AppTestSupport.waitForAlert;
import static com.app.snapdrug.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryFragmentTest {

    private String customerId;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startService();
        customerId = registerLoggedIn(newEmail(), "pw");
    }

    private void placeOrders(int count) throws Exception {
        // Addresses are saved once, and the address id and the encoded image are reused for every
        // order. A count of 0 posts nothing.
        String addressId = saveAddresses(customerId);
        String image = Common.BitMapToString(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            post(new JSONObject().put("msg", str(R.string.service_PleaceOrder)).put("customerId", customerId)
                    .put("imageData", image).put("addressId", addressId));
        }
    }

    private static View openOrders() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSection(activity, R.string.menu_order_history);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
    }

    @Test
    public void pagesOfTenLoadByPullingUpAtTheEnd() throws Exception {
        placeOrders(11);
        // With 11 orders, the first page holds 10.
        ListView list = pagedList(openOrders());
        waitFor(() -> list.getCount() == 10);
        // Pulling up before scrolling to the end loads nothing, and the count stays 10.
        pullUp(list);
        settle();
        assertEquals(10, list.getCount());
        scrollToEnd(list);
        // After scrolling to the end, the pull loads the remaining single order, giving 11.
        pullUp(list);
        waitFor(() -> list.getCount() == 11);
        scrollToEnd(list);
        pullUp(list);
        // A further pull finds no more data, shows the alert and leaves the count at 11.
        waitForAlert(str(R.string.validation_nomore_data));
        assertEquals(11, list.getCount());
    }

    @Test
    public void aPageThatCannotLoadLeavesTheListReadyToPullAgain() throws Exception {
        placeOrders(11);
        View section = openOrders();
        // The shared helper checks that failed page loads can be retried, with 11 items in total.
        pagesThatCannotLoadLeaveTheListReadyToPullAgain(section, 11);
    }

    @Test
    public void noOrdersShowsTheEmptyText() throws Exception {
        View section = openOrders();
        // With no orders, textView9 becomes visible once the empty response arrives.
        waitFor(() -> section.findViewById(R.id.textView9).getVisibility() == View.VISIBLE);
    }

    @Test
    public void thumbnailLoadsAndOpensTheFullImage() throws Exception {
        placeOrders(1);
        ListView list = pagedList(openOrders());
        waitFor(() -> list.getChildCount() == 1);
        ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.img_order_history_presc);
        // The thumbnail loads asynchronously, so the test waits for a drawable before clicking.
        waitFor(() -> thumbnail.getDrawable() != null);
        thumbnail.performClick();
        Dialog dialog = ShadowDialog.getShownDialogs().get(0);
        GestureImageView full = (GestureImageView) dialog.findViewById(R.id.upload_pre_preview_img);
        waitFor(() -> full.getDrawable() != null);
        // The full image comes back 40 wide, the width of the posted bitmap.
        assertEquals(40, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void cancelMarksTheOrderAndReturnsToOrderHistory() throws Exception {
        placeOrders(1);
        ListView list = pagedList(openOrders());
        waitFor(() -> list.getChildCount() == 1);
        View cancel = list.getChildAt(0).findViewById(R.id.txt_order_cancel);
        // A newly placed order can be cancelled.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Cancelling restarts MainActivity and sets isgotoorder, so the next start opens order
        // history without openSection.
        waitForStarted(MainActivity.class);
        assertTrue(Common.getBooleanPrefrences(app(), "isgotoorder", pref()));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView reloaded = pagedList(again.getSupportFragmentManager().findFragmentById(R.id.main_container).getView());
        waitFor(() -> reloaded.getChildCount() == 1);
        assertEquals("Cancelled", text(reloaded.getChildAt(0), R.id.txt_order_history_status));
        // The reloaded row reads Cancelled and no longer offers cancel.
        assertEquals(View.GONE, reloaded.getChildAt(0).findViewById(R.id.txt_order_cancel).getVisibility());
    }
}
