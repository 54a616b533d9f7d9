/*
 * Shows a privacy-policy HTML page bundled in the app's assets inside a WebView. onCreateView
 * inflates the layout and calls setupviews, which turns on image loading and JavaScript and loads
 * the local file; this code makes no request of its own.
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

public class PolicyFragment extends Fragment {

    View view;
    Activity activity;
    Resources res;

    WebView wvprivacypolicy;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the same layout as TermsandConditionsFragment; the WebView id wvaboutus comes from
        // it.
        view = inflater.inflate(R.layout.fragment_aboutus, container, false);

        setupviews();

        return view;
    }

    private void setupviews() {

        activity = getActivity();
        res = getResources();

        wvprivacypolicy = (WebView) view.findViewById(R.id.wvaboutus);

        wvprivacypolicy.getSettings().setLoadsImagesAutomatically(true);
        wvprivacypolicy.getSettings().setJavaScriptEnabled(true);

        wvprivacypolicy.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        wvprivacypolicy.loadUrl("file:///android_asset/" + "privacypolicy.html");

    }
}
