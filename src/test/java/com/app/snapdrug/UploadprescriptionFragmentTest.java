/*
 * Tests for prescription image handling on MainActivity's default upload section. They cover
 * gallery and camera input, the 512-wide preview, the preview-and-remove dialog, delivering the
 * camera result after recreation, and where proceed leads. Media is a content provider registered
 * under the "media" authority. Its static path and cloud fields are shared with the tests: call()
 * records a path, query() returns it unless cloud is set, and openFile() opens it. setUp resets
 * the static state, grants permissions, registers Media and only then builds the activity.
 */
package com.app.snapdrug;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.ZoomImageLib.GestureImageView;
import com.app.snapdrug.fragments.UploadprescriptionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import static com.app.snapdrug.AppTestSupport.app;
import static com.app.snapdrug.AppTestSupport.pref;
import static com.app.snapdrug.AppTestSupport.str;
import static com.app.snapdrug.AppTestSupport.waitFor;
import static com.app.snapdrug.AppTestSupport.waitForAlert;
import static com.app.snapdrug.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadprescriptionFragmentTest {

    /**
     * The device's media store: it scans the camera's file, and its one picture has that path,
     * which it gives in its DATA column unless it is a cloud provider's.
     */
    public static class Media extends ContentProvider {
        /**
         * Set by call() from its argument, or directly by a test. query() and openFile() read it.
         */
        static String path;
        /**
         * When true, query() returns a null DATA value, so the image can only be read through
         * openFile().
         */
        static boolean cloud;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            path = arg;
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return scanned;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // There is one row with a single value, so the projection must have exactly one
            // column, or addRow throws IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{cloud ? null : path});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file at path read-only, and throws FileNotFoundException if it does not
            // exist.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View view;

    @Before
    public void setUp() {
        // uploadrebitmap and cloud are static, so they are reset before each test.
        UploadprescriptionFragment.uploadrebitmap = null;
        Media.cloud = false;
        // Permissions are granted up front, so the buttons go straight to the camera or the
        // gallery.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The provider is registered before the activity is built.
        Robolectric.setupContentProvider(Media.class, "media");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
    }

    /**
     * Writes a solid red JPEG at quality 90 to path, creating parent directories as needed.
     */
    private static void photo(String path, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The bitmap currently shown in the upload preview. This assumes a BitmapDrawable.
     */
    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.upload_presc_img)).getDrawable()).getBitmap();
    }

    @Test
    public void galleryPickShowsA512WidePreview() throws Exception {
        Media.path = new File(app().getCacheDir(), "picked.jpg").getPath();
        // 1000×800 picked through the DATA path.
        photo(Media.path, 1000, 800);
        view.findViewById(R.id.linear_upload_pre__agllery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The stored bitmap keeps the full 1000 width. The preview is 512 wide and 800·512/1000 =
        // 409.6, which gives 409 high.
        assertEquals(1000, UploadprescriptionFragment.uploadrebitmap.getWidth());
        assertEquals(512, preview().getWidth());
        assertEquals(409, preview().getHeight());

        // With cloud set, the same pick must be read through openFile().
        Media.cloud = true;
        photo(Media.path, 600, 300);
        view.findViewById(R.id.linear_upload_pre__agllery).performClick();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(600, UploadprescriptionFragment.uploadrebitmap.getWidth());
        // At 600×300 the image is stored at 600 wide, and the preview is 300·512/600 = 256 high.
        assertEquals(256, preview().getHeight());
    }

    @Test
    public void cameraPhotoReachesTheScreenRecreatedMeanwhile() throws Exception {
        view.findViewById(R.id.linear_upload_pre_take_photo).performClick();
        // The request code is kept so the result can be sent to the recreated instance.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        MainActivity recreated = controller.recreate().get();
        // The photo is written at Media.path only after recreation.
        photo(Media.path, 1000, 500);
        shadowOf(recreated).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        // The view is fetched again from the recreated activity, since the old one belonged to the
        // destroyed instance.
        view = recreated.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        // At 1000×500 the preview is 500·512/1000 = 256 high.
        assertEquals(256, preview().getHeight());
    }

    @Test
    public void cameraPhotoShowsA512WidePreviewThatCanBePreviewedAndRemoved() throws Exception {
        view.findViewById(R.id.linear_upload_pre_take_photo).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // At 2000×1500 the preview becomes 512×384, since 1500·512/2000 = 384.
        photo(Media.path, 2000, 1500);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(512, preview().getWidth());
        assertEquals(384, preview().getHeight());

        view.findViewById(R.id.upload_presc_img).performClick();
        // Item 0 of the preview's list dialog opens a zoom dialog holding the very same bitmap
        // object.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GestureImageView zoomable = (GestureImageView) dialog.findViewById(R.id.upload_pre_preview_img);
        assertSame(UploadprescriptionFragment.uploadrebitmap, ((BitmapDrawable) zoomable.getDrawable()).getBitmap());

        view.findViewById(R.id.upload_presc_img).performClick();
        // Item 1 removes the image by clearing uploadrebitmap.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertNull(UploadprescriptionFragment.uploadrebitmap);
    }

    @Test
    public void proceedGoesWhereTheStoredStateLeads() throws Exception {
        // Each step adds one piece of state, so the order matters. First, no image gives the
        // upload prompt.
        view.findViewById(R.id.lluploadprescriptionprocced).performClick();
        waitForAlert(str(R.string.validation_upload_prescription_image));

        // Once an image is set, a logged-out user is sent to LoginActivity.
        UploadprescriptionFragment.uploadrebitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.findViewById(R.id.lluploadprescriptionprocced).performClick();
        waitForStarted(LoginActivity.class);

        // Logged in but with no billing address, proceed leads to ConfirmAddressActivity.
        Common.setBooleanPrefrences(app(), "islogin", true, pref());
        view.findViewById(R.id.lluploadprescriptionprocced).performClick();
        waitForStarted(ConfirmAddressActivity.class);

        // Once a billing address is stored, proceed goes straight to PlaceOrderActivity.
        Common.setStringPrefrences(app(), "billAddress_customer_address", "1 Main Road", pref());
        view.findViewById(R.id.lluploadprescriptionprocced).performClick();
        waitForStarted(PlaceOrderActivity.class);
    }
}
