/*
 * Loads frequently asked questions from the server and shows them in a ListView. setupviews,
 * called from onCreateView, starts FaqHttpTask when the network is available and otherwise shows
 * an offline alert. The task posts the service message, parses the reply on the background thread
 * into Faqstems items appended to faqlist, then on the main thread parses the reply again to
 * choose between binding FaqListAdapter over faqlist and showing the server's or a generic failure
 * message. onDestroyView cancels the task.
 */
package com.app.snapdrug.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.ModelClass.Faqstems;
import com.app.snapdrug.R;
import com.app.snapdrug.adapters.FaqListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqFragment extends Fragment {

    View view;
    Activity activity;
    Resources res;

    private ProgressBar progressBar;

    String faqservicemsg;
    /**
     * Filled on the background thread and handed to the adapter only in onPostExecute, after that
     * work has finished.
     */
    ArrayList<Faqstems> faqlist;
    private ListView faq_list;
    private FaqListAdapter adapter;

    private List<String> mNames;
    private Handler mHandler;
    private FrameLayout mRootLayout;
    private FaqHttpTask faqtask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_faqs, container, false);

        // The view must be inflated first, because setupviews looks up the list in it and may
        // start the task at once.
        setupviews();

        return view;
    }

    private void setupviews() {

        activity = getActivity();
        res = getResources();

        getActivity();
        faqservicemsg = res.getString(R.string.service_faq);

        mHandler = new Handler();
        faqlist = new ArrayList<>();

        faq_list = (ListView) view.findViewById(R.id.faq_list);

        // With no network the task never starts, faqtask stays null and the list gets no adapter.
        if (!Common.isNetworkAvailable(activity)) {

            Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_internet), false);

        } else {

            faqtask = new FaqHttpTask();
            // faqlist is recreated just above, so each new view starts from an empty list.
            faqtask.execute(faqservicemsg);
        }

    }


    public class FaqHttpTask extends AsyncTask<String, Void, Integer> {

        String faqresponse = "";

        @Override
        protected void onPreExecute() {

            // The bar is found here rather than in setupviews; onPostExecute relies on this having
            // run, which AsyncTask's call order ensures.
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;

            try {
                JSONObject jsonfaqpost = new JSONObject();
                jsonfaqpost.put("msg", params[0]);

                // Stored before parsing, so onPostExecute sees the reply even if the parsing below
                // throws.
                faqresponse = Common.excutePost(jsonfaqpost.toString());

                // The reply is parsed here and again in onPostExecute; a failure here is only
                // logged, and the second parse decides which alert appears.
                JSONObject jsonobjfaqmain = new JSONObject(faqresponse);
                String faqstatus = jsonobjfaqmain.getString(res.getString(R.string.service_response_type));

                if (faqstatus.equals(res.getString(R.string.service_response_success))) {

                    JSONArray josnaryfaqdata = jsonobjfaqmain.getJSONArray("questionanswer");

                    for (int i = 0; i < josnaryfaqdata.length(); i++) {

                        Faqstems testimonialitem = new Faqstems();
                        JSONObject jsonobjfaqitems = josnaryfaqdata.getJSONObject(i);

                        // Html.fromHtml turns markup and entities into plain text, so "&amp;"
                        // becomes "&".
                        testimonialitem.setFaqquestion(Html.fromHtml(jsonobjfaqitems.getString("question")).toString());
                        testimonialitem.setFaqanswer(Html.fromHtml(jsonobjfaqitems.getString("answer")).toString());

                        // If a later item lacks a key, the loop stops, but items already added
                        // stay in faqlist and are shown when the status was success.
                        faqlist.add(testimonialitem);
                    }

                }

            } catch (Exception e) {
                Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Hidden before any outcome is handled, so it disappears on success and failure alike.
            progressBar.setVisibility(View.GONE);

            if (!faqresponse.equals("")) {
                try {

                    JSONObject jsonobjfaqmain = new JSONObject(faqresponse);
                    String faqstatus = jsonobjfaqmain.getString(res.getString(R.string.service_response_type));

                    // A success reply with an empty questionanswer array binds an adapter with no
                    // rows and shows no alert.
                    if (faqstatus.equals(res.getString(R.string.service_response_success))) {

                        adapter = new FaqListAdapter(activity, faqlist);
                        faq_list.setAdapter(adapter);

                    } else {
                        // A non-success reply must carry a message key; if it does not, the
                        // JSONException branch shows the generic failure alert.
                        String failureresponse = jsonobjfaqmain.getString(res.getString(R.string.service_response_msg));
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
        if (faqtask != null) {
            // cancel(true) may interrupt the background post, and a cancelled task gets
            // onCancelled instead of onPostExecute, so no adapter is set and no alert appears.
            faqtask.cancel(true);
        }
        super.onDestroyView();
    }

}
