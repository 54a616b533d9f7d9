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

import com.app.snapdrug.ModelClass.Common;
import com.app.snapdrug.ModelClass.TestiMonialsItems;
import com.app.snapdrug.R;
import com.app.snapdrug.SwipeToRefreshLib.SwipeRefreshLayoutBottom;
import com.app.snapdrug.adapters.TestimonialListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows testimonials a page at a time in a list built in code; swiping at the bottom of the list
 * loads the next page.
 */
public class TestimonialsFragment extends Fragment{
	private TestimonialListAdapter adapter;
	ArrayList<TestiMonialsItems> testimoniallist;
	
	Activity activity;
	Resources res;
	View v;
	String trackordermsg;
	/**
	 * The "startNo" sent with the next request. It starts at 1 and moves up by 10 after each full
	 * page.
	 */
	int startpos=1;
	/**
	 * Stays false until the first load finishes, so the progress bar appears only for the first
	 * page.
	 */
	boolean isfirsttime=false;
	/**
	 * Set once a page returns fewer than 10 items. After that, a swipe shows the "no more data"
	 * alert instead of sending a request.
	 */
	boolean isrefresh = false;
	private List<String> mNames;
	private FrameLayout mRootLayout; // We use a frame layout as a root view
	private TestimonialsHttpTask testimonialtask;
	private SwipeRefreshLayoutBottom mSwipeRefreshLayout; // Our SwipeRefreshLayout
	private ListView mListView; // A simple ListView
	private Handler mHandler; // Our handler
	private ProgressBar progressBar;  
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   
		v = inflater.inflate(R.layout.fragment_testimonial, container, false);
		setupviews();
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() 
		{
			@Override
			public void onRefresh()
			{
				// Load the next page unless the last one was already reached
				if(isrefresh==false){
				// Alpha 50 dims the list while a page loads; the end of the load, or being offline,
				// sets it back to 0.
				mRootLayout.getForeground().setAlpha( 50);
					mSwipeRefreshLayout.setRefreshing(true);
					if(Common.isNetworkAvailable(activity)==false){
						mRootLayout.getForeground().setAlpha( 0);
						mSwipeRefreshLayout.setRefreshing(false);
						Common.showAlertDialog(activity, getString(R.string.app_name),res.getString(R.string.validation_internet),false);
				}else{	
					testimonialtask = new TestimonialsHttpTask();
					testimonialtask.execute(String.valueOf(startpos),trackordermsg);
				}
				
				 }else{
					
					mRootLayout.getForeground().setAlpha( 0);
						mSwipeRefreshLayout.setRefreshing(false);
						Common.showAlertDialog(activity, getString(R.string.app_name),res.getString(R.string.validation_nomore_data),true);
				}
			}
		});
		
		return v;  
		
	}
	/**
	 * Must run after v is inflated, because it looks up root_layout in v. It ends by requesting
	 * the first page.
	 */
	private void setupviews(){
	 activity = getActivity();
	 res = getResources();
	 mHandler = new Handler();
	 trackordermsg=res.getString(R.string.service_Testimonial);
	 testimoniallist = new ArrayList<TestiMonialsItems>();
	 mSwipeRefreshLayout = new SwipeRefreshLayoutBottom(activity);
	mSwipeRefreshLayout.setColorSchemeResources(R.color.bluecolor,R.color.bluecolor);
	mListView = new ListView(activity);
	mListView.setVerticalScrollBarEnabled(false);
	 
	mSwipeRefreshLayout.addView(mListView);
	mRootLayout = (FrameLayout) v.findViewById(R.id.root_layout);
	// A black foreground at alpha 0 gives the swipe handler something to dim by changing its alpha.
	mRootLayout.setForeground(new ColorDrawable(android.graphics.Color.BLACK));    
	mRootLayout.getForeground().setAlpha( 0); 
	mRootLayout.addView(mSwipeRefreshLayout); 
	if(Common.isNetworkAvailable(activity)==false){
			Common.showAlertDialog(activity, getString(R.string.app_name),res.getString(R.string.validation_internet),false);
	}else{	
		testimonialtask = new TestimonialsHttpTask();
			testimonialtask.execute(String.valueOf(startpos),trackordermsg);
		}
	
	
	}
	/**
	 * params[0] is the start number and params[1] is the service message. The result is always 0;
	 * the outcome is read from testimonialresponseresponse instead.
	 */
	public class TestimonialsHttpTask extends AsyncTask<String, Void, Integer>{

		/**
		 * Stays "" if the post throws before returning, and is set back to "" if the reply can't be
		 * read; onPostExecute then says the request failed.
		 */
		String testimonialresponseresponse="";
		@Override
		protected void onPreExecute() {
			if(isfirsttime!=true){
			progressBar = (ProgressBar)v.findViewById(R.id.progress_bar); 
			progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			int result = 0;
			try{
				  JSONObject jsontestimonialpost = new JSONObject();
				  jsontestimonialpost.put("startNo", params[0]);
				  jsontestimonialpost.put("msg", params[1]);
				  testimonialresponseresponse = Common.excutePost(jsontestimonialpost.toString());
				 
				  JSONObject jsonobjorderhistorymain=new JSONObject(testimonialresponseresponse);
			 
				 
					String deliveryareamainstatus=jsonobjorderhistorymain.getString(res.getString(R.string.service_response_type));
					if(deliveryareamainstatus.equals(res.getString(R.string.service_response_success))){
						JSONArray josnaryorderdata = jsonobjorderhistorymain.getJSONArray("testimonial");
						ArrayList<TestiMonialsItems> page = new ArrayList<TestiMonialsItems>();
						 for (int i = 0; i < josnaryorderdata.length(); i++) {
							 TestiMonialsItems testimonialitem = new TestiMonialsItems();
							 JSONObject jsonobjorderhistoryitems = josnaryorderdata.getJSONObject(i);

							 testimonialitem.setTestimonialrowid(jsonobjorderhistoryitems.getString("rowid"));
							 testimonialitem.setTestimonailpost_title(jsonobjorderhistoryitems.getString("post_title"));
							 testimonialitem.setTestimonialmeta_value(jsonobjorderhistoryitems.getString("meta_value"));
							 			 	
							 page.add(testimonialitem);
					 
						 }
						// Only a page whose items all parsed joins the list and moves startpos on,
						// so a failed page is asked for again rather than skipped. Items from every
						// page go to the same list, so it holds everything loaded so far.
						testimoniallist.addAll(page);
						// A full page of 10 means more may follow
						if(josnaryorderdata.length()>=10){
							
							// For example, startpos goes 1 -> 11 after the first full page and 11
							// -> 21 after the second.
							startpos=startpos+10;
							
						}else{
							isrefresh = true;
						}
						
					}
				} catch (Exception e) {
					// Any network or JSON failure is logged here, and the reply is dropped so that
					// onPostExecute says the request failed.
					Log.d("SnapDrug", String.valueOf(e.getLocalizedMessage()));
					testimonialresponseresponse="";
				}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(isfirsttime!=true){
				isfirsttime = true;
			progressBar.setVisibility(View.GONE);
			}
			mRootLayout.getForeground().setAlpha( 0);
			// Stop the refreshing indicator
			mSwipeRefreshLayout.setRefreshing(false);
			if(!testimonialresponseresponse.equals("")){
				try {
					JSONObject jsonobjorderhistorymain=new JSONObject(testimonialresponseresponse);
				String deliveryareamainstatus = jsonobjorderhistorymain.getString(res.getString(R.string.service_response_type));
				if(deliveryareamainstatus.equals(res.getString(R.string.service_response_success))){
					// A new adapter over a copy of the whole list resets the scroll position, so the
					// block below moves it back. The copy keeps the next page, which is added on the
					// background thread, out of the list the view shows.
					adapter = new TestimonialListAdapter(activity, new ArrayList<TestiMonialsItems>(testimoniallist));
					mListView.setAdapter(adapter);
					
				if(startpos>=11){
						// This is the zero-based index of the first item just loaded. With startpos
						// 21, index 10 is the first item of page two; a short last page leaves
						// startpos as it was, so its first item is startpos-1.
						int index = isrefresh ? startpos-1 : startpos-11;
				       View v = mListView.getChildAt(0);  
				       int top = (v == null) ? 0 : v.getTop();  
				       mListView.setSelectionFromTop(index, top);
				}
				}else{
					String failureresponse = jsonobjorderhistorymain.getString(res.getString(R.string.service_response_msg));
			Common.showAlertDialog(activity, getString(R.string.app_name), failureresponse,false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
		}
}else{
	Common.showAlertDialog(activity, getString(R.string.app_name), res.getString(R.string.validation_request_failed), false);
}
		}
	}
	
	@Override
	public void onDestroyView() {
		// The request belongs to this view, and its reply must not reach it once it is gone.
		if(testimonialtask!=null){
			testimonialtask.cancel(true);
		}
		super.onDestroyView();
	}
}
