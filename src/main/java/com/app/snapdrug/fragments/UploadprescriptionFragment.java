/*
 * Lets the user choose a prescription image from the gallery or take one with the camera, preview
 * or remove it, and then go on to login, address confirmation or order placement. Both sources end
 * in onActivityResult, which decodes the full image into the static uploadrebitmap and shows a
 * copy scaled to 512 pixels wide in upload_presc_img. The proceed button, the preview and the
 * remove option all read or clear that one shared bitmap, so an image stays chosen until Remove
 * sets it back to null. On Android M and later, setupviews asks for permissions when the screen
 * opens, while the camera and gallery buttons only check them and show a dialog when one is
 * missing.
 */
package com.app.snapdrug.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.snapdrug.ConfirmAddressActivity;
import com.app.snapdrug.LoginActivity;
import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.PlaceOrderActivity;
import com.app.snapdrug.R;
import com.app.snapdrug.ZoomImageLib.GestureImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UploadprescriptionFragment extends Fragment {

	LinearLayout lluploadprescriptionprocced,linear_upload_pre__agllery,linear_upload_pre_take_photo;
	ImageView upload_presc_img;
	View view;
	Resources res;
	Activity activity;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
	 */
	private static final int GALLERY_CODE = 201;
	private static final int CAMERA_CODE = 101;
	private static final int CROPING_CODE = 301;
	/**
	 * Set just before the camera is launched. The camera writes the full image to this file, and
	 * onActivityResult decodes it from this path. It is kept in the saved state, since the app may
	 * be recreated while the camera is open.
	 */
	private Uri fileUri; // file url to store image
	
	 /**
	  * Full-size decoded image of the chosen prescription, or null when none is chosen. Being
	  * static, it outlives this fragment, so a new instance of the screen still finds the last
	  * image.
	  */
	 public static Bitmap uploadrebitmap=null; 
	 
	@Nullable
	@Override    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   view = inflater.inflate(R.layout.fragment_upload_prescription, container, false);
	   // Restores the camera target saved by onSaveInstanceState, so a camera result that reaches
	   // a recreated fragment can still be decoded.
	   if (savedInstanceState != null) {
		   fileUri = savedInstanceState.getParcelable("file_uri");
	   }
	   setupviews();
	   lluploadprescriptionprocced.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Handler handler = new Handler();
	        // Waits 500 ms before checking the image and navigating, unless the screen was left.
	        handler.postDelayed(new Runnable() {
	        	  @Override
	  		    public void run() {
	// The delayed run can fire after the fragment is detached, and getString would throw on a
	// fragment with no activity.
	if(!isAdded()){
		return;
	}
	        
	if(uploadrebitmap==null){
		Common.showAlertDialog(activity,getString(R.string.app_name),res.getString(R.string.validation_upload_prescription_image),false);
	}else{
		
		// Not logged in goes to LoginActivity; logged in with a saved billing address goes to
		// PlaceOrderActivity; logged in with an empty address goes to ConfirmAddressActivity
		// first.
		if( Common.getBooleanPrefrences(activity, "islogin", res.getString(R.string.snap_drug_pref_name))){
			if(!Common.getStringPrefrences(activity, "billAddress_customer_address", res.getString(R.string.snap_drug_pref_name)).equals("")){
				 	 Intent intentlogin = new Intent(activity, PlaceOrderActivity.class);
			     	 startActivity(intentlogin);
			     	activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out); 
			}else{
				Intent intentlogin = new Intent(activity, ConfirmAddressActivity.class);
		     	 startActivity(intentlogin);
		     	activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out); 
			}
		}else{
			 Intent intentlogin = new Intent(activity, LoginActivity.class);
	     	 startActivity(intentlogin);
	     	activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);   
		}
	}
		    
	
	  }
	  }, 500);
		}
	});
	   linear_upload_pre_take_photo.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// From M on, the camera starts only when both storage and camera are granted, and each
			// missing one shows its own dialog without requesting anything. Storage is checked
			// first, so with both missing only the storage dialog appears.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
			    int permissionCheck = ContextCompat.checkSelfPermission(activity,
			            Manifest.permission.WRITE_EXTERNAL_STORAGE);
			 
			    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			    	 int cameraPermissionCheck = ContextCompat.checkSelfPermission(activity,
			    		        Manifest.permission.CAMERA);
			    	 
			    	 if(cameraPermissionCheck == PackageManager.PERMISSION_GRANTED){
				    	 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// A new file is made for each shot, and fileUri has to be set before
							// the camera starts, since onActivityResult reads the picture from
							// this path rather than from the returned intent.
							fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
							startActivityForResult(intent, CAMERA_CODE);
			    	 }else{
			    		 AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle("permission request!");
							 
							builder.setMessage("Camera permission allows us to access. Please allow in Settings>>Apps>> for additional functionality.");
							builder.setCancelable(false);
							builder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							        dialog.dismiss();
							    }
							});
							 
							AlertDialog alert = builder.create();
							alert.show();
			    		
			    	 }
			       
			    } else {
			    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("permission request!");
					 
					builder.setMessage("Storage permission allows us to access. Please allow in Settings>>Apps>> for additional functionality.");
					builder.setCancelable(false);
					builder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					    }
					});
					 
					AlertDialog alert = builder.create();
					alert.show();
			    }
			} else {
				// Before M, permissions are granted at install, so the camera starts at once.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, CAMERA_CODE);
			}
		}
	});
	   linear_upload_pre__agllery.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
			    int permissionCheck = ContextCompat.checkSelfPermission(activity,
			            Manifest.permission.WRITE_EXTERNAL_STORAGE);
			 
			    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			        // Picks from the shared external images collection; the chosen item's content
			        // Uri comes back in data under GALLERY_CODE.
			        Intent iPick = new Intent(    
			        		Intent.ACTION_PICK,
	                		MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			        startActivityForResult(iPick, GALLERY_CODE);
			    } else {
			    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("permission request!");
					 
					builder.setMessage("Storage permission allows us to access. Please allow in Settings>>Apps>> for additional functionality.");
					builder.setCancelable(false);
					builder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					    }
					});
					 
					AlertDialog alert = builder.create();
					alert.show();
			    }
			} else {
				 Intent iPick = new Intent(
	                		Intent.ACTION_PICK,
	                		MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        startActivityForResult(iPick, GALLERY_CODE);
			}
			
		}
	});
	   
	   upload_presc_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chosen entry is matched by its text, so renaming a label in items also means
				// changing the branch that matches it.
				final CharSequence[] items = { "Preview" ,"Remove"};
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Photo!");
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int item) {
				    	 if (items[item].equals("Preview")) {
				    		 dialog.dismiss();
				    		
				    		 // The preview shows the full-size bitmap, not the scaled thumbnail,
				    		 // in a zoomable view inside a full-screen translucent dialog.
				    		 final Dialog previewimgdialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
			 					previewimgdialog.setContentView(R.layout.upload_prescription_preview_img);
			 					previewimgdialog.setCancelable(true);
			 					
			 					Toolbar toolbar=(Toolbar)previewimgdialog.findViewById(R.id.toolbar);
			 					 TextView mTitle=(TextView)toolbar.findViewById(R.id.toolbar_title);
			 				    final  ImageView imgbackbtn=(ImageView)toolbar.findViewById(R.id.imgbackbtn);
			 					final GestureImageView upload_pre_preview_img = ( GestureImageView ) previewimgdialog.findViewById(R.id.upload_pre_preview_img);
			 					mTitle.setText(res.getString(R.string.upload_pre_prescription_img));
			 					
			 					upload_pre_preview_img.setImageBitmap(uploadrebitmap);
			 					previewimgdialog.show();	
			 					
			 					imgbackbtn.setOnClickListener(new View.OnClickListener()
			 					{
			 						@Override
			 						public void onClick(View v) 
			 						{
			 							previewimgdialog.dismiss();
			 							activity.overridePendingTransition(R.anim.slid_in_back, R.anim.slid_out_back);
			 						}
			 					});
				 				
				    	 }else if (items[item].equals("Remove")) {
				    		 dialog.dismiss();
				    		
				    		// Clearing the shared bitmap is what makes the proceed button refuse
				    		// to continue until a new image is chosen.
				    		uploadrebitmap=null;
				    		upload_presc_img.setImageDrawable(res.getDrawable(R.drawable.upload));   
				    	 }
				}
				});
				builder.show();
				
			}
		});
	   
	return view;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", fileUri);
	}

	@TargetApi(Build.VERSION_CODES.M)
    private void requestPermission(){
        // Requests camera only when no rationale would be shown; after an earlier plain denial the
        // rationale check is true, so nothing is asked.
        if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)){
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSIONS_REQUEST);
        }
    }

    private boolean checkPermission(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED){

            return true;

        } else {

            return false;
        }
    }
	
	private static final int CAMERA_PERMISSIONS_REQUEST = 1;
	private static final int STORAGE_PERMISSIONS_REQUEST = 2;
	@TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionStorage(){
        if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            // Asks for storage and camera together under STORAGE_PERMISSIONS_REQUEST, using the
            // same rationale rule as requestPermission but keyed on storage alone.
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},STORAGE_PERMISSIONS_REQUEST);
        }
    }
	
	private boolean checkPermissionStorage(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){

            return true;

        } else {

            return false;
        }
    }
	 @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	        // Requests sent through ActivityCompat with the activity report to the activity's
	        // callback; only requests made with the fragment's own requestPermissions, as
	        // getPermissionToCamera does, come here. Only the storage case acts, showing a toast
	        // unless exactly one result came back and it is a grant.
	        switch (requestCode) {
	            case CAMERA_PERMISSIONS_REQUEST:
	                if (grantResults.length == 1
	                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	                } else {

	                }
	                break;
	            case STORAGE_PERMISSIONS_REQUEST:
	                if (grantResults.length == 1
	                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	                } else {
	                	 Toast.makeText(activity, "permission is denied.", Toast.LENGTH_SHORT).show();
	                }
	                break;
	        }
	    }
	 /**
	  * Uses the fragment's requestPermissions, so the answer returns to this fragment under
	  * CAMERA_PERMISSIONS_REQUEST; it asks whenever camera is not granted, whatever the rationale
	  * check says.
	  */
	 @TargetApi(Build.VERSION_CODES.M)
	    public void getPermissionToCamera(){
	        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
	                != PackageManager.PERMISSION_GRANTED) {
	            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){

	            }
	            requestPermissions(
	                    new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSIONS_REQUEST);
	        }
	    }
	 
	 /**
	  * Requests storage alone through the activity with code 2, the same value as
	  * STORAGE_PERMISSIONS_REQUEST, and skips the request when a rationale would be shown.
	  */
	 @TargetApi(Build.VERSION_CODES.M)
	    public void getPermissionToStorage(){
		 if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
	            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
	        }
	    
	 }
	
	/**
	 * Must run after view is inflated. From M on, it asks for storage and camera in one request as
	 * soon as the screen opens, since a second request sent while the first is pending is dropped.
	 */
	private void setupviews()
	{
		activity = getActivity();
		res = getResources();
		upload_presc_img =(ImageView)view.findViewById(R.id.upload_presc_img);
		lluploadprescriptionprocced = (LinearLayout) view.findViewById(R.id.lluploadprescriptionprocced);
		linear_upload_pre__agllery=	(LinearLayout)view.findViewById(R.id.linear_upload_pre__agllery);
		linear_upload_pre_take_photo=(LinearLayout)view.findViewById(R.id.linear_upload_pre_take_photo);
		 // Only one request goes out: if storage is missing, the combined request covers camera as
		 // well, and the camera-only request is sent just when storage is already granted.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		        if (!checkPermissionStorage()) {
		            requestPermissionStorage();
		        } else if (!checkPermission()) {
		            requestPermission();
		        }
		       
		    }

	
		
	} 
	 @Override
	    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

	        super.onActivityResult(requestCode, resultCode, data);

	        // A cancelled pick or a null intent falls through with nothing changed, so any earlier
	        // image stays in place.
	        if (requestCode == GALLERY_CODE  && resultCode == Activity.RESULT_OK
	                && null != data) {

	            final Uri selectedImage = data.getData();

	            // Asks the provider for the image's file path column; a row without a path gives
	            // null, which the block below handles by reading the Uri.
	            String[] fileColumn = {MediaStore.Images.Media.DATA};

	            Cursor imageCursor = activity.getContentResolver()

	                    .query(selectedImage, fileColumn, null, null,
	                            null);
	            imageCursor.moveToFirst();

	            int fileColumnIndex = imageCursor.getColumnIndex(fileColumn[0]);

	            String picturePath = imageCursor.getString(fileColumnIndex);
	            imageCursor.close();
	           // The full-size bitmap is kept for upload and preview; only the scaled copy is
	           // shown here. A provider that gives no file path is read through the Uri.
	           try {
	               if (picturePath != null) {
	                   uploadrebitmap = BitmapFactory.decodeFile(picturePath);
	               } else {
	                   InputStream picture = activity.getContentResolver().openInputStream(selectedImage);
	                   uploadrebitmap = BitmapFactory.decodeStream(picture);
	                   picture.close();
	               }
	           } catch (IOException e) {
	               return;
	           }
			            
			            // Scale to a width of 512 keeping the aspect ratio
			            final int finalWidth = 512;
			            // A 1024 by 768 image gives a ratio of 0.75 and a 512 by 384 thumbnail; a
			            // 3000 by 4000 portrait gives 1.333 and a height of 682 once the cast
			            // drops the fraction. Images narrower than 512 are enlarged, so 256 by 256
			            // becomes 512 by 512.
			            final double ratio = uploadrebitmap.getHeight() / (double) uploadrebitmap.getWidth();
			            final int finalHeight = (int) (finalWidth * ratio);

			            final Bitmap scaled = Bitmap.createScaledBitmap(uploadrebitmap, finalWidth, finalHeight, true);
			            
			            upload_presc_img.setImageBitmap(scaled);
	           
			            
	        }else if(requestCode == CAMERA_CODE && resultCode== Activity.RESULT_OK){
	        	 // An inSampleSize of 1 decodes the photo at full resolution, so uploadrebitmap
	        	 // holds every pixel the camera wrote.
	        	 BitmapFactory.Options options = new BitmapFactory.Options();

	 	        options.inSampleSize = 1;

	 	        // fileUri comes from the click that launched the camera, or from saved state if
	 	        // the fragment was recreated in the meantime.
	 	        uploadrebitmap = BitmapFactory.decodeFile(fileUri.getPath(),
	 	                options);
	 	        
	 	      // Same 512-wide, aspect-keeping scaling as the gallery branch.
	 	      final int finalWidth = 512;
	            final double ratio = uploadrebitmap.getHeight() / (double) uploadrebitmap.getWidth();
	            final int finalHeight = (int) (finalWidth * ratio);

	            final Bitmap scaled = Bitmap.createScaledBitmap(uploadrebitmap, finalWidth, finalHeight, true);
	            
	            upload_presc_img.setImageBitmap(scaled);
	            
	       
	        }
	    }
	
	  /**
	     * ------------ Helper Methods ----------------------
	     * */

	    /**
	     * Creating file uri to store image
	     */
	    public Uri getOutputMediaFileUri(int type) {
	        // Wraps the file from getOutputMediaFile as a file Uri, which the camera receives as
	        // its write target.
	        return Uri.fromFile(getOutputMediaFile(type));
	    }

	    /**
	     * returning image
	     */
	    private static File getOutputMediaFile(int type) {

	        // External sdcard location
	        File mediaStorageDir = new File(
	                Environment
	                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
	                IMAGE_DIRECTORY_NAME);

	        // Create the storage directory if it does not exist
	        if (!mediaStorageDir.exists()) {
	            // A null return means the folder could not be made and no file is offered.
	            if (!mediaStorageDir.mkdirs()) {

	                return null;
	            }
	        }

	        // Create a media file name
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
	                Locale.getDefault()).format(new Date());
	        // The name has one-second resolution, so two shots started within the same second map
	        // to the same file.
	        File mediaFile;
	        // Only MEDIA_TYPE_IMAGE yields a file; any other type returns null.
	        if (type == MEDIA_TYPE_IMAGE) {
	            mediaFile = new File(mediaStorageDir.getPath() + File.separator
	                    + "IMG_" + timeStamp + ".jpeg");
	        } else {
	            return null;
	        }

	        return mediaFile;
	    }
	    
	    /**
	     * The single media type that getOutputMediaFile accepts.
	     */
	    public static final int MEDIA_TYPE_IMAGE = 1;

	    /**
	     * Subfolder of the public Pictures directory where camera shots are written.
	     */
	    private static final String IMAGE_DIRECTORY_NAME = "SnapDrug";
}
