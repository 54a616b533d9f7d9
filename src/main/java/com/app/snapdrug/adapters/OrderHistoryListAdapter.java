/*
 * Lists a customer's past orders in an adapter, each row showing id, date, status and a
 * prescription thumbnail. Rows whose status id is 1 or 2 offer a cancel action that runs
 * CancelOrderHttpTask. That task posts JSON through Common and, on a parsable reply, sets a
 * preference and reopens MainActivity. Tapping a thumbnail opens a translucent, untitled dialog
 * whose GestureImageView is filled by loadimage on a background task. Both the cancel task and
 * loadimage block input with a non-cancelable progress dialog until they finish.
 */
package com.app.snapdrug.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.snapdrug.MainActivity;
import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.ModelClass.ImageLoader;
import com.app.snapdrug.ModelClass.OrderHistoryItems;
import com.app.snapdrug.R;
import com.app.snapdrug.ZoomImageLib.GestureImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryListAdapter extends BaseAdapter {
    private final Context mContext;
    ArrayList<OrderHistoryItems> mDataset;
    /**
     * Built from the application context so the loader does not hold on to the Activity passed in.
     */
    public ImageLoader imageLoader;

    /**
     * Row views looked up once per inflated row and stored as that row's tag, so recycled rows
     * skip findViewById.
     */
    private static class ViewHolder {
        public TextView order_id;
        public TextView order_date;
        public TextView order_status;
        public TextView txt_order_cancel;
        public ImageView order_prescrip_img;
    }

    /**
     * The list is kept by reference and getCount reads its size on every call, so changes to it
     * appear once the adapter is refreshed.
     */
    public OrderHistoryListAdapter(Context context, ArrayList<OrderHistoryItems> mDataset) {
        this.mContext = context;
        this.mDataset = mDataset;
        imageLoader = new ImageLoader(mContext.getApplicationContext());
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder attached. Otherwise the holder is taken back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_history_list_raw, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.order_id = (TextView) convertView.findViewById(R.id.txt_order_history_id);
            viewHolder.order_date = (TextView) convertView.findViewById(R.id.txt_order_history_date);
            viewHolder.order_status = (TextView) convertView.findViewById(R.id.txt_order_history_status);
            viewHolder.txt_order_cancel = (TextView) convertView.findViewById(R.id.txt_order_cancel);
            viewHolder.order_prescrip_img = (ImageView) convertView.findViewById(R.id.img_order_history_presc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only status ids "1" and "2" show the cancel action. Both branches set visibility because
        // a recycled row keeps the state of the order it last showed. A null status id throws
        // here.
        if (mDataset.get(position).getOrder_status_id().equals("1") || mDataset.get(position).getOrder_status_id().equals("2")) {
            viewHolder.txt_order_cancel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txt_order_cancel.setVisibility(View.GONE);
        }

        viewHolder.order_id.setText("Order Id :" + mDataset.get(position).getOrder_id());
        viewHolder.order_date.setText(mDataset.get(position).getOrder_date());
        viewHolder.order_status.setText(mDataset.get(position).getOrder_status());

        String order_prescrip_arr = mDataset.get(position).getOrder_prescrip_img();

        // The thumbnail goes through the shared ImageLoader, while a tap on it fetches the image
        // separately for the preview.
        imageLoader.DisplayImage(mDataset.get(position).getOrder_prescrip_img(), viewHolder.order_prescrip_img);


        // Listeners are set again on every bind, so a recycled row's handlers use its current
        // position rather than the one it was built for.
        viewHolder.txt_order_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String customerId = Common.getStringPrefrences(mContext, "customerId", mContext.getResources().getString(R.string.snap_drug_pref_name));
                String cancelorderId = mDataset.get(position).getOrder_id();
                String cancelordermsg = mContext.getResources().getString(R.string.service_CancelOrder);
                // The three values go in the order doInBackground reads them: customer id, order
                // id, then message.
                new CancelOrderHttpTask().execute(customerId, cancelorderId, cancelordermsg);
            }
        });

        viewHolder.order_prescrip_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog previewimgdialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
                previewimgdialog.setContentView(R.layout.upload_prescription_preview_img);
                previewimgdialog.setCancelable(true);
                final Toolbar toolbar = (Toolbar) previewimgdialog.findViewById(R.id.toolbar);
                TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
                ImageView imgbackbtn = (ImageView) toolbar.findViewById(R.id.imgbackbtn);
                GestureImageView upload_pre_preview_img = (GestureImageView) previewimgdialog.findViewById(R.id.upload_pre_preview_img);
                mTitle.setText(mContext.getResources().getString(R.string.upload_pre_prescription_img));
                // The preview is on screen before the download starts, and its image is filled in
                // when loadimage finishes.
                previewimgdialog.show();

                loadimage(mDataset.get(position).getOrder_prescrip_img(), upload_pre_preview_img);

                imgbackbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewimgdialog.dismiss();
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Downloads the full image off the UI thread and sets it on the preview view when done. If the
     * load throws, the exception is printed and bitmap stays null, and that null is still passed
     * to setImageBitmap.
     */
    private void loadimage(final String order_prescrip_img, final GestureImageView upload_pre_preview_img) {
        new AsyncTask<Void, Void, Void>() {
            final ProgressDialog pd = new ProgressDialog(mContext);
            Bitmap bitmap;

            @Override
            protected void onPreExecute() {
                pd.setMessage("Please wait...");
                pd.setCancelable(false);
                pd.show();

            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    bitmap = Common.loadBitmapFromURL(order_prescrip_img);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);
                pd.dismiss();
                upload_pre_preview_img.setImageBitmap(bitmap);
            }

        }.execute();

    }

    private void loadbitmap(final String order_prescrip_img, final GestureImageView upload_pre_preview_img, Bitmap btmap) {
        final ProgressDialog pd = new ProgressDialog(mContext);
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected void onPreExecute() {
                pd.setMessage("Please wait...");
                pd.setCancelable(false);
                pd.show();

            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bit = null;
                try {
                    bit = Common.loadBitmapFromURL(order_prescrip_img);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return bit;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                super.onPostExecute(result);
                pd.dismiss();
                upload_pre_preview_img.setImageBitmap(result);
            }

        }.execute();
    }

    /**
     * Sends a cancel request for one order, then returns the user to MainActivity with the orders
     * flag set, provided the reply parses. The params must be customer id, order id and message,
     * in that order.
     */
    public class CancelOrderHttpTask extends AsyncTask<String, Void, Integer> {
        String cancelorderresponse = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {

            pd = new ProgressDialog(mContext);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;
            try {

                // The keys customerId, orderId and msg form the JSON body sent through
                // Common.excutePost.
                JSONObject jsonloginpost = new JSONObject();
                jsonloginpost.put("customerId", params[0]);
                jsonloginpost.put("orderId", params[1]);
                jsonloginpost.put("msg", params[2]);

                cancelorderresponse = Common.excutePost(jsonloginpost.toString());
            } catch (Exception e) {
                // On any exception cancelorderresponse keeps its initial empty string, so
                // onPostExecute takes the failure branch.
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            pd.dismiss();
            // An empty response means the request failed. The dialog closes and an alert says so.
            if (cancelorderresponse.equals("")) {
                // The cast needs mContext to be an Activity; any other Context type throws
                // ClassCastException here.
                Common.showAlertDialog((Activity) mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.validation_request_failed), false);
            } else {
                try {
                    JSONObject jsonobjcancelordermain = new JSONObject(cancelorderresponse);
                    // Both keys come from string resources. If either is missing, getString throws
                    // a JSONException, which is caught, so the user gets no alert and no
                    // navigation.
                    String response_type = jsonobjcancelordermain.getString(mContext.getResources().getString(R.string.service_response_type));
                    String response_msg = jsonobjcancelordermain.getString(mContext.getResources().getString(R.string.service_response_msg));

                    Intent intentgotoorders = new Intent(mContext, MainActivity.class);
                    // The flag is saved before startActivity, so it is already stored when
                    // MainActivity starts.
                    Common.setBooleanPrefrences(mContext, "isgotoorder", true,
                            mContext.getResources().getString(R.string.snap_drug_pref_name));
                    mContext.startActivity(intentgotoorders);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
