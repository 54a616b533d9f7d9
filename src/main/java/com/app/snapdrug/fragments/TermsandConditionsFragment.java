/*
 * Shows a terms-and-conditions HTML page bundled in the app's assets inside a WebView.
 * onCreateView inflates the shared layout and calls setupviews, which turns on image loading and
 * JavaScript, hides the horizontal scroll bar and loads the local file.
 */
package com.app.snapdrug.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.app.snapdrug.R;

public class TermsandConditionsFragment extends Fragment {

    View view;
    Activity activity;
    Resources res;

    WebView wvtermsandcondition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The same layout as PolicyFragment, so both look up the WebView by the id wvaboutus.
        view = inflater.inflate(R.layout.fragment_aboutus, container, false);

        setupviews();

        return view;
    }

    private void setupviews() {

        activity = getActivity();
        res = getResources();

        wvtermsandcondition = (WebView)view.findViewById(R.id.wvaboutus);

        wvtermsandcondition.getSettings().setLoadsImagesAutomatically(true);
        wvtermsandcondition.getSettings().setJavaScriptEnabled(true);

        // The horizontal bar is hidden here, which the privacy page does not do; the vertical bar
        // keeps the inside-overlay style.
        wvtermsandcondition.setHorizontalScrollBarEnabled(false);
        wvtermsandcondition.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The extension here is .htm, not .html, and the asset file must match it exactly.
        wvtermsandcondition.loadUrl("file:///android_asset/" + "termsandconditions.htm");

    }

}
