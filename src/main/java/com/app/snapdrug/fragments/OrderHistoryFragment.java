package com.app.snapdrug.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.ModelClass.OrderHistoryItems;
import com.app.snapdrug.R;
import com.app.snapdrug.SwipeToRefreshLib.SwipeRefreshLayoutBottom;
import com.app.snapdrug.adapters.OrderHistoryListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows order history page by page. Swiping at the bottom requests the next page using customerId,
 * startNo and the track-order message.
 */
public class OrderHistoryFragment extends Fragment {

    View view;
    Activity activity;
    Resources res;
    private ProgressBar progressBar;

    String customerId;
    String trackordermsg;

    /**
     * The 1-based start number sent as startNo. It advances by 10 after each full page: 1, 11, 21.
     */
    int startpos = 1;
    ArrayList<OrderHistoryItems> orderlist;
    private OrderHistoryListAdapter adapter;


    private List<String> mNames;
    private Handler mHandler;
    private ListView mListView;
    private SwipeRefreshLayoutBottom mSwipeRefreshLayout;
    private FrameLayout mRootLayout;
    private TrackOrderAreasHttpTask trackordertask;
    /**
     * Stays false until the first task finishes, so only the initial load shows the centre
     * progress bar.
     */
    boolean isfirsttime = false;
    /**
     * Set once a page with fewer than 10 orders arrives. After that, swipes show the "no more
     * data" alert instead of requesting.
     */
    boolean isrefresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_order_history, container, false);

        setupviews();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {

            @Override
            public void onRefresh() {


                if (!isrefresh) {

                    // The foreground alpha is raised while a page loads and reset to 0 in
                    // onPostExecute, or right away when offline.
                    mRootLayout.getForeground().setAlpha(50);

                    mSwipeRefreshLayout.setRefreshing(true);
                    if (!Common.isNetworkAvailable(activity)) {

                        mRootLayout.getForeground().setAlpha(0);
                        mSwipeRefreshLayout.setRefreshing(false);
                        Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet), false);

                    } else {

                        trackordertask = new TrackOrderAreasHttpTask();
                        trackordertask.execute(customerId, String.valueOf(startpos), trackordermsg);

                    }


                } else {

                    // No request is made, so the dimming and the spinner are cleared right away.
                    mRootLayout.getForeground().setAlpha(0);

                    mSwipeRefreshLayout.setRefreshing(false);

                    Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_nomore_data), true);

                }
            }
        });

        return view;
    }

    private void setupviews() {

        activity = getActivity();
        res = getResources();

        activity = getActivity();

        mHandler = new Handler();

        customerId = Common.getStringPrefrences(activity, "customerId", res.getString(R.string.snap_drug_pref_name));
        trackordermsg = res.getString(R.string.service_TrackOrder);

        orderlist = new ArrayList<>();

        // The swipe layout and list are built in code and added to root_layout, whose foreground
        // serves as the overlay: black, at alpha 0 until a page loads.
        mSwipeRefreshLayout = new SwipeRefreshLayoutBottom(activity);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.bluecolor, R.color.bluecolor);

        mListView = new ListView(activity);
        mListView.setVerticalScrollBarEnabled(false);
        mSwipeRefreshLayout.addView(mListView);

        mRootLayout = (FrameLayout) view.findViewById(R.id.root_layout);
        mRootLayout.setForeground(new ColorDrawable(android.graphics.Color.BLACK));
        mRootLayout.getForeground().setAlpha(0);
        mRootLayout.addView(mSwipeRefreshLayout);


        if (!Common.isNetworkAvailable(activity)) {

            Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet), false);

        } else {

            trackordertask = new TrackOrderAreasHttpTask();
            trackordertask.execute(customerId, String.valueOf(startpos), trackordermsg);

        }

    }


    public class TrackOrderAreasHttpTask extends AsyncTask<String, Void, Integer> {

        String orderhistoryresponse = "";

        @Override
        protected void onPreExecute() {
            // Later pages rely on the swipe spinner rather than this progress bar.
            if (!isfirsttime) {

                progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
                progressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;

            try {
                JSONObject jsonloginpost = new JSONObject();
                jsonloginpost.put("customerId", params[0]);
                jsonloginpost.put("startNo", params[1]);
                jsonloginpost.put("msg", params[2]);

                orderhistoryresponse = Common.excutePost(jsonloginpost.toString());


                // Parsed here to append orders, and again in onPostExecute to decide what to
                // display.
                JSONObject jsonobjorderhistorymain = new JSONObject(orderhistoryresponse);
                String deliveryareamainstatus = jsonobjorderhistorymain.getString(res.getString(R.string.service_response_type));

                if (deliveryareamainstatus.equals(res.getString(R.string.service_response_success))) {

                    JSONArray josnaryorderdata = jsonobjorderhistorymain.getJSONArray("orderdata");
                    ArrayList<OrderHistoryItems> page = new ArrayList<OrderHistoryItems>();

                    // A missing field throws and ends the loop before the page joins orderlist.
                    for (int i = 0; i < josnaryorderdata.length(); i++) {

                        OrderHistoryItems orderitems = new OrderHistoryItems();
                        JSONObject jsonobjorderhistoryitems = josnaryorderdata.getJSONObject(i);

                        orderitems.setOrder_id(jsonobjorderhistoryitems.getString("order_id"));
                        orderitems.setOrder_date(jsonobjorderhistoryitems.getString("date"));
                        orderitems.setOrder_status(jsonobjorderhistoryitems.getString("status"));
                        orderitems.setOrder_status_id(jsonobjorderhistoryitems.getString("status_id"));
                        orderitems.setOrder_prescrip_img(jsonobjorderhistoryitems.getString("prescrip_img").trim());

                        page.add(orderitems);

                    }
                    // Only a page whose rows all parsed joins orderlist and moves startpos on, so a
                    // failed page is asked for again rather than skipped. Appends to orderlist, so
                    // it holds every page loaded so far.
                    orderlist.addAll(page);

                    // A full page of 10 means more may follow; otherwise stop paging
                    if (josnaryorderdata.length() >= 10) {
                        // For example, a first full page moves startpos from 1 to 11.
                        startpos = startpos + 10;
                    } else {
                        isrefresh = true;
                    }
                }

            } catch (Exception e) {
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
                // onPostExecute then says the request failed.
                orderhistoryresponse = "";
            }

            return result;

        }

        @Override
        protected void onPostExecute(Integer result) {

            if (!isfirsttime) {
                isfirsttime = true;
                progressBar.setVisibility(View.GONE);
            }
            mRootLayout.getForeground().setAlpha(0);
            mSwipeRefreshLayout.setRefreshing(false);

            if (!orderhistoryresponse.equals("")) {
                try {
                    JSONObject jsonobjorderhistorymain = new JSONObject(orderhistoryresponse);
                    String deliveryareamainstatus = jsonobjorderhistorymain.getString(res.getString(R.string.service_response_type));

                    if (deliveryareamainstatus.equals(res.getString(R.string.service_response_success))) {

                        if (orderlist.size() > 0) {
                            // A new adapter over a copy of the whole list resets the scroll position,
                            // which the block below restores. The copy keeps the next page, which
                            // is added on the background thread, out of the list the view shows.
                            adapter = new OrderHistoryListAdapter(activity, new ArrayList<OrderHistoryItems>(orderlist));
                            mListView.setAdapter(adapter);

                            // Keep the previously visible page in view after reloading
                            if (startpos >= 11) {
                                // After the second full page startpos is 21, so index 10 is the
                                // first row of that page. A short last page leaves startpos where
                                // it was, so its first row is startpos - 1.
                                int index = isrefresh ? startpos - 1 : startpos - 11;
                                View v = mListView.getChildAt(0);
                                // Offset of the first visible row before rebinding, or 0 when the
                                // list has no children.
                                int top = (v == null) ? 0 : v.getTop();
                                mListView.setSelectionFromTop(index, top);
                            }

                        } else {

                            // Reached only when success returns no orders and none were loaded
                            // before.
                            TextView txtview = (TextView) view.findViewById(R.id.textView9);
                            txtview.setVisibility(View.VISIBLE);
                            mListView.setEmptyView(txtview);
                        }

                    } else {

                        String failureresponse = jsonobjorderhistorymain.getString(res.getString(R.string.service_response_msg));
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


    @Override
    public void onDestroyView() {
        // The request belongs to this view, and its reply must not reach it once it is gone.
        if (trackordertask != null) {
            trackordertask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message on mHandler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
