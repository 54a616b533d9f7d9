/*
 * Shows FAQ entries in a RecyclerView from two parallel string arrays, where index i of the
 * questions pairs with index i of the answers. Each row is inflated from one layout into a
 * FaqViewHolder and then filled by position. The question array alone sets how many rows exist.
 */
package com.app.snapdrug.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.snapdrug.Items.FeedItem;
import com.app.snapdrug.R;

import java.util.List;

public class FaqsRecyclerAdapter extends RecyclerView.Adapter<FaqViewHolder> {

    private List<FeedItem> feedItemList;
    private Context mContext;
    String[] faqquestion;
    String[] faqanswer;

    public FaqsRecyclerAdapter(Context context, String[] faqquestion,String[] faqanswer) {
        this.faqquestion = faqquestion;
        this.faqanswer = faqanswer;
        this.mContext = context;
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout's own params apply.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.faq_list_raw, viewGroup, false);

        FaqViewHolder viewHolder = new FaqViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FaqViewHolder customViewHolder, int i) {
        // The answers array must be at least as long as the questions array. A shorter one throws
        // ArrayIndexOutOfBoundsException for the last rows.
        customViewHolder.txtfaqquestion.setText(faqquestion[i]);
        customViewHolder.txtfaqanswer.setText(faqanswer[i]);
    }

    @Override
    public int getItemCount() {
        return faqquestion.length;
    }
}
