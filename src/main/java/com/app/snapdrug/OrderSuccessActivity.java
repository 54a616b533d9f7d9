/*
 * Fills the confirmation text from the incoming intent in setupviews; the toolbar button and
 * continuemethod both lead back to MainActivity.
 */
package com.app.snapdrug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/*order placed activity: shows the order id it is given in the "orderid" extra*/
public class OrderSuccessActivity extends Activity {
    Activity activity;
    Resources res;
    private Toolbar toolbar;
    TextView mTitle, order_success_txt;
    ImageView imgbackbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_success_view);
        setupviews();
        imgbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continuemethod(v);
            }
        });
    }

    /*back to the main screen, closing the order screens above it*/
    public void continuemethod(View v) {
        Intent intentmain = new Intent(activity, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity; without SINGLE_TOP that
        // instance is itself recreated, so its onCreate runs again and reads its flags.
        intentmain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentmain);
        finish();
        // Called after finish so the slide-back animation replaces the default one.
        overridePendingTransition(R.anim.slid_in_back, R.anim.slid_out_back);
    }

    private void setupviews() {
        activity = this;
        res = getResources();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        imgbackbtn = (ImageView) toolbar.findViewById(R.id.imgbackbtn);
        mTitle.setText(res.getString(R.string.order_success_title));
        order_success_txt = (TextView) findViewById(R.id.order_success_txt);
        // The orderid extra is the argument formatted into order_success_txt.
        order_success_txt.setText(res.getString(R.string.order_success_txt, getIntent().getStringExtra("orderid")));
    }
}
