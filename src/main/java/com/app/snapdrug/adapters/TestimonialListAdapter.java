/*
 * Shows a list of TestiMonialsItems as rows, each with the item's title and text. Each row is
 * inflated from testimonial_list_raw only when no recycled row is handed in. Its two TextViews are
 * found once and kept in a ViewHolder stored as the row's tag. Every getView call then refills
 * both fields from the item at that position.
 */
package com.app.snapdrug.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.snapdrug.ModelClass.TestiMonialsItems;
import com.app.snapdrug.R;

import java.util.ArrayList;

/**
 * Lists each testimonial's title with its text.
 */
public class TestimonialListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show up in
     * getCount and getView.
     */
    ArrayList<TestiMonialsItems> mDataset;

    /**
     * Caches the row's two TextViews so that recycled rows skip findViewById on every bind.
     */
    private static class ViewHolder {
        public TextView post_title;
        public TextView meta_value;
    }

    public TestimonialListAdapter(Context context, ArrayList<TestiMonialsItems> mDataset) {
        this.mContext = context;
        this.mDataset = mDataset;
    }

    @Override
    public int getCount() {
        // Throws if the list passed to the constructor was null.
        return mDataset.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.testimonial_list_raw, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.post_title = (TextView) convertView.findViewById(R.id.txttestimonialtitle);
            viewHolder.meta_value = (TextView) convertView.findViewById(R.id.txttestimonialvalue);
            convertView.setTag(viewHolder);
        } else {
            // Any recycled row was built by the branch above, so its tag is a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.post_title.setText(mDataset.get(position).getTestimonailpost_title());
        viewHolder.meta_value.setText(mDataset.get(position).getTestimonialmeta_value());
        return convertView;
    }
}
