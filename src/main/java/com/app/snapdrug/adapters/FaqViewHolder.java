/*
 * Caches the question and answer TextViews of one inflated FAQ row. They are looked up once when
 * the holder is built, so binding a row needs no further view lookups.
 */
package com.app.snapdrug.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.snapdrug.R;

public class FaqViewHolder extends RecyclerView.ViewHolder {

    protected TextView txtfaqquestion, txtfaqanswer;

    public FaqViewHolder(View view) {
        super(view);
        this.txtfaqquestion = (TextView) view.findViewById(R.id.txtfaqquestion);
        this.txtfaqanswer = (TextView) view.findViewById(R.id.txtfaqanswer);
    }
}
