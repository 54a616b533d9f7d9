/*
 * Groups static helpers used across the screens: shared-preference reads and writes keyed by a
 * preference file name, input checks, alert, date and toast dialogs, and HTTP calls. excutePost
 * posts to serviceUrl, so init has to run first; MainApplication does that at start-up. excutePost
 * and loadBitmapFromURL open an HttpURLConnection with the same timeouts and drain the reply
 * through readAll. Both block until the reply is read, and showToast posts to the main looper so
 * it can be called from a worker thread.
 */
package com.app.snapdrug.ModelClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Patterns;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.snapdrug.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static helpers shared by every screen: preferences, checks, dialogs and the calls to the
 * service.
 */
public class Common {

    /**
     * The service address, read from R.string.service_url when the application starts.
     */
    static String serviceUrl;

    /**
     * Must run before excutePost: until then serviceUrl is null and new URL(serviceUrl) throws.
     */
    public static void init(Context context) {
        serviceUrl = context.getString(R.string.service_url);
    }

    public static boolean getBooleanPrefrences(Context context, String key, String prefName) {
        // Missing keys read false, so a flag that was never set counts as off.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setBooleanPrefrences(Context context, String key, boolean value, String prefName) {
        // commit writes to disk before returning, rather than in the background as apply would.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * A key never written reads as "", which is what callers compare with.
     */
    public static String getStringPrefrences(Context context, String key, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setStringPrefrences(Context context, String key, String value, String prefName) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void clearPrefrences(Context context, String prefName) {
        // Empties the whole named file, so every flag in it then reads false and every string as
        // empty.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no network, which counts as unavailable, as does a
        // network that is present but not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * An alert with an OK button. A cancelable one also closes on back or an outside tap.
     */
    public static void showAlertDialog(Activity activity, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Blank text, spaces only included, counts as empty.
     */
    public static boolean isEmptyEditText(EditText editText) {
        return isEmptyTextview(editText);
    }

    public static boolean isEmptyTextview(TextView textView) {
        return textView.getText().toString().trim().length() == 0;
    }

    public static boolean isEmailIdValid(String email) {
        // matches checks the whole string against Android's EMAIL_ADDRESS pattern, so surrounding
        // spaces make it fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Opens on today's date and writes the picked date into textView in the given pattern.
     */
    public static void showDatePickerDialog(Activity activity, final String pattern, final TextView textView) {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // month arrives zero-based, as Calendar uses it, so it is passed through
                // unchanged; picked keeps the current time of day.
                picked.set(year, month, dayOfMonth);
                // Locale.US keeps digits and month names in English whatever the device language.
                textView.setText(new SimpleDateFormat(pattern, Locale.US).format(picked.getTime()));
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Callers run on a background thread, so the toast is posted to the main thread.
     */
    public static void showToast(final Activity activity, final int resId, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // resId must be a format string that takes text as its argument.
                Toast.makeText(activity, activity.getString(resId, text), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts the JSON text to the service and returns the body of its reply.
     */
    public static String excutePost(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
        try {
            // Waits up to 15 seconds to connect and 30 seconds for each read before throwing.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            // setDoOutput lets the request carry a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // getInputStream throws on an HTTP error status, so error replies reach the caller as
            // exceptions rather than as a returned body.
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } finally {
            // Runs whether or not the request succeeded, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * JPEG, Base64-encoded: the form the place-order request carries its image in.
     */
    public static String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 90 of 100; Base64.DEFAULT wraps the encoded text with line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap loadBitmapFromURL(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            byte[] image = readAll(connection.getInputStream());
            // decodeByteArray returns null when the bytes are not an image, which ImageLoader
            // checks for.
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies chunks of up to 8192 bytes until read returns -1; a 20000-byte body whose reads
        // each fill the buffer arrives as 8192, 8192 and 3616.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
