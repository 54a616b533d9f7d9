/*
 * Shows the page aboutus.htm, bundled in the app's assets, inside a WebView. onCreateView inflates
 * the layout and then calls setupviews. That order matters because setupviews finds the WebView
 * inside the inflated view, then configures and loads it.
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

public class AboutUsFragment extends Fragment {

    View view;
    Activity activity;
    Resources res;
    WebView wvaboutus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_aboutus, container, false);
        setupviews();
        return view;
    }

    private void setupviews() {

        activity = getActivity();
        res = getResources();
        wvaboutus = (WebView)view.findViewById(R.id.wvaboutus);

        wvaboutus.getSettings().setLoadsImagesAutomatically(true);
        wvaboutus.getSettings().setJavaScriptEnabled(true);
        // The overlay style draws the scrollbars over the page content, so they take no width away
        // from it.
        wvaboutus.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wvaboutus.loadUrl("file:///android_asset/aboutus.htm");
    }
}
