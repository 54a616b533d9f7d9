package com.app.snapdrug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.stubs.StubService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the app's tests: the service stand-in, waiting for the app's threads, and
 * reading what the user sees.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String str(int id) {
        return app().getString(id);
    }

    static String pref() {
        return str(R.string.snap_drug_pref_name);
    }

    static void startService() throws Exception {
        StubService.start(str(R.string.service_url));
    }

    /**
     * Runs the main looper, its delayed posts included, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Lets the app's threads and the main looper run for about half a second.
     */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing() || shadowOf(dialog).getMessage() == null) {
            return null;
        }
        return shadowOf(dialog).getMessage().toString();
    }

    static void waitForAlert(String message) throws InterruptedException {
        waitFor(() -> message.equals(alertMessage()));
    }

    /**
     * Waits for the next activity the app starts and hands back its intent.
     */
    static Intent waitForStarted(Class<? extends Activity> type) throws InterruptedException {
        waitFor(() -> {
            // Permission requests (no component) are not screens of the app.
            while (shadowOf(app()).peekNextStartedActivity() != null && shadowOf(app()).peekNextStartedActivity().getComponent() == null) {
                shadowOf(app()).getNextStartedActivity();
            }
            return shadowOf(app()).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (!next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return next;
    }

    private static NetworkInfo network;

    static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    static void online() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /**
     * Points the app at an address the service does not answer, so every post fails, until
     * Common.init runs again (as it does at each test's start).
     */
    static void failingService() throws Exception {
        Field url = Common.class.getDeclaredField("serviceUrl");
        url.setAccessible(true);
        url.set(null, str(R.string.service_url).replace("/service", "/no-such-service"));
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view that shows the given text, as a user taps a labelled button.
     */
    static void click(View root, int textId) {
        labelled(root, textId).performClick();
    }

    static View labelled(View root, int textId) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, str(textId), View.FIND_VIEWS_WITH_TEXT);
        return found.get(found.size() - 1);
    }

    /**
     * Taps the view's centre with a finger, which, unlike performClick, a disabled view ignores.
     */
    static void tap(View view) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static JSONObject post(JSONObject request) throws Exception {
        return new JSONObject(Common.excutePost(request.toString()));
    }

    static String newEmail() {
        return "c" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /**
     * Registers a customer with the service and stores them as logged in, as registration does.
     */
    static String registerLoggedIn(String email, String password) throws Exception {
        JSONObject data = post(new JSONObject().put("msg", str(R.string.service_register))
                .put("firstName", "Ann").put("lastName", "Lee").put("email", email).put("dob", "01/02/1990")
                .put("password", password).put("phone", "5550100").put("deviceId", "d").put("deviceToken", "t")
                .put("deviceType", "android")).getJSONObject("getCustomerData");
        for (String key : new String[]{"customerId", "first_name", "last_name", "email", "dob", "phone"}) {
            Common.setStringPrefrences(app(), key, data.getString(key), pref());
        }
        Common.setBooleanPrefrences(app(), "islogin", true, pref());
        return data.getString("customerId");
    }

    /**
     * Stores both addresses with the service, and in the preferences as the address screen does.
     */
    static String saveAddresses(String customerId) throws Exception {
        JSONArray addresses = new JSONArray();
        for (String type : new String[]{"billAddress", "deliveryAddress"}) {
            addresses.put(new JSONObject().put("addressType", type).put("customerAddress", "1 Main Road")
                    .put("customerCity", "Mumbai").put("customerState", "MH").put("customerPincode", "400001"));
            Common.setStringPrefrences(app(), type + "_customer_address", "1 Main Road", pref());
            Common.setStringPrefrences(app(), type + "_customer_city", "Mumbai", pref());
            Common.setStringPrefrences(app(), type + "_customer_state", "MH", pref());
            Common.setStringPrefrences(app(), type + "_customer_pincode", "400001", pref());
        }
        String id = post(new JSONObject().put("msg", str(R.string.service_InsertUpdateAddress))
                .put("customerId", customerId).put("address", addresses)).getString("id");
        Common.setStringPrefrences(app(), "deliveryAddress_addressid", id, pref());
        return id;
    }

    /**
     * The list a paged section builds in code, inside its SwipeRefreshLayoutBottom.
     */
    static ListView pagedList(View section) {
        ViewGroup root = (ViewGroup) section.findViewById(R.id.root_layout);
        ViewGroup swipe = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        return (ListView) swipe.getChildAt(0);
    }

    /**
     * Drags a finger up over the list's layout by 300 pixels and lets go.
     */
    static void pullUp(ListView list) throws InterruptedException {
        View swipe = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f, y = swipe.getHeight() - 10;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 300, 0));
        waitFor(() -> true);
    }

    /**
     * With a paged section's first page of 10 shown, a pull that cannot load, offline and then
     * with the service failing, says why, clears the dimming and the spinner, so the next pull
     * loads up to the given count.
     */
    static void pagesThatCannotLoadLeaveTheListReadyToPullAgain(View section, int loaded) throws Exception {
        ListView list = pagedList(section);
        waitFor(() -> list.getCount() == 10);
        scrollToEnd(list);
        offline();
        pullUp(list);
        waitForAlert(str(R.string.validation_internet));
        assertEquals(0, section.findViewById(R.id.root_layout).getForeground().getAlpha());

        online();
        failingService();
        pullUp(list);
        waitForAlert(str(R.string.validation_request_failed));
        assertEquals(0, section.findViewById(R.id.root_layout).getForeground().getAlpha());

        Common.init(app());
        pullUp(list);
        waitFor(() -> list.getCount() == loaded);
    }

    static void scrollToEnd(ListView list) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        waitFor(() -> !list.canScrollVertically(1));
    }

    /**
     * Opens a section of the main screen from its drawer.
     */
    static void openSection(MainActivity activity, int name) throws InterruptedException {
        ListView nav = (ListView) activity.findViewById(R.id.nav_list);
        for (int i = 0; i < nav.getCount(); i++) {
            if (nav.getItemAtPosition(i).equals(str(name))) {
                nav.performItemClick(null, i, i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + str(name));
    }
}
