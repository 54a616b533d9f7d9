/*
 * A contact screen whose five tappable rows each hand off to another app through an intent. Two
 * rows open a chooser to compose an email to an address from string resources. Two rows place a
 * phone call to numbers from resources, and one opens a web address from resources. setupviews
 * must run before the listeners are attached, because it assigns the row fields and the cached
 * activity and Resources that the listeners use.
 */
package com.app.snapdrug.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.snapdrug.R;

public class ContactUsFragment extends Fragment {

    View view;
    Activity activity;
    Resources res;

    LinearLayout ll_snap_drug_mobile_one, ll_snap_drug_mobile_two, ll_snap_drug_info_email, ll_snap_drug_sales_email, ll_snap_drug_web_link;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contactus, container, false);
        setupviews();

        ll_snap_drug_info_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // email intent
                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that declare they handle
                // email messages.
                i.setType("message/rfc822");
                // EXTRA_EMAIL expects an array of addresses; here it holds the single info address
                // from resources.
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{res.getString(R.string.snap_drug_info_email)});
                i.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
                i.putExtra(Intent.EXTRA_TEXT, "body of email");
                try {
                    // createChooser shows the app picker every time. If starting it throws
                    // ActivityNotFoundException, a toast is shown instead of the screen crashing.
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_snap_drug_sales_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // email intent
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                // Built the same way as the info row, but addressed to the sales address resource.
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{res.getString(R.string.snap_drug_sales_email)});
                i.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
                i.putExtra(Intent.EXTRA_TEXT, "body of email");
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_snap_drug_mobile_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // calls intent
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                // ACTION_CALL places the call without first showing the dialer, and it needs the
                // CALL_PHONE permission. Without a grant, startActivity throws SecurityException,
                // which the catch turns into a toast. A resource value of 1234567890 becomes
                // tel:1234567890.
                phoneIntent.setData(Uri.parse("tel:" + res.getString(R.string.snap_drug_mobile_one)));
                try {
                    startActivity(phoneIntent);
                } catch (ActivityNotFoundException | SecurityException ex) {
                    Toast.makeText(activity, "Call faild, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_snap_drug_mobile_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // calls intent
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                // The second number is handled exactly like the first, including the path where
                // the permission is missing.
                phoneIntent.setData(Uri.parse("tel:" + res.getString(R.string.snap_drug_mobile_two)));
                try {
                    startActivity(phoneIntent);
                } catch (ActivityNotFoundException | SecurityException ex) {
                    Toast.makeText(activity, "Call faild, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_snap_drug_web_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // web link intent
                String url = res.getString(R.string.snap_drug_web_link);
                // Uri.parse does no checking, so the scheme in the resource value decides which
                // apps can open it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        return view;
    }

    /**
     * Caches the activity and Resources read by the click handlers and binds the five rows.
     * onCreateView calls it before attaching the handlers, so none of them can run before these
     * fields are set.
     */
    private void setupviews() {

        activity = getActivity();
        res = getResources();

        ll_snap_drug_mobile_one = (LinearLayout) view.findViewById(R.id.ll_snap_drug_mobile_one);
        ll_snap_drug_mobile_two = (LinearLayout) view.findViewById(R.id.ll_snap_drug_mobile_two);
        ll_snap_drug_info_email = (LinearLayout) view.findViewById(R.id.ll_snap_drug_info_email);
        ll_snap_drug_sales_email = (LinearLayout) view.findViewById(R.id.ll_snap_drug_sales_email);
        ll_snap_drug_web_link = (LinearLayout) view.findViewById(R.id.ll_snap_drug_web_link);
    }
}
