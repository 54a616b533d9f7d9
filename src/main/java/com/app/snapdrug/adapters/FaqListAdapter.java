/*
 * Adapts a list of Faqstems for a ListView, recycling rows through a holder kept in each row's
 * tag.
 */
package com.app.snapdrug.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.snapdrug.ModelClass.Faqstems;
import com.app.snapdrug.R;

import java.util.ArrayList;

/**
 * Lists each FAQ question with its answer, one faq_list_raw row each.
 */
public class FaqListAdapter extends BaseAdapter {
    private final Context mContext;
    ArrayList<Faqstems> mDataset;

    public FaqListAdapter(Context context, ArrayList<Faqstems> mDataset) {
        this.mContext = context;
        this.mDataset = mDataset;
    }

    @Override
    public int getCount() {
        // Reads the list passed in at construction, so items added to it show after
        // notifyDataSetChanged.
        return mDataset.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaqViewHolder viewHolder;
        if (convertView == null) {
            // parent supplies layout params with attachToRoot false, since the ListView adds the
            // row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.faq_list_raw, parent, false);
            viewHolder = new FaqViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FaqViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, so a recycled row never keeps an earlier question or
        // answer.
        viewHolder.txtfaqquestion.setText(mDataset.get(position).getFaqquestion());
        viewHolder.txtfaqanswer.setText(mDataset.get(position).getFaqanswer());
        return convertView;
    }
}
