/*
 * Shows one row per RequestItems entry, inflating payment_item and putting the entry's title into
 * item_title. The list is kept by reference, not copied.
 */
package com.lanneza.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.R;
import com.lanneza.home.manageRequests.model.RequestItems;

import java.util.ArrayList;

/**
 * Lists the titles of a request's items on the payment screen.
 */
public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.MyViewHolder> {
    private ArrayList<RequestItems> mList;
    Context mContext;

    public ItemsAdapter(ArrayList<RequestItems> list, Context context) {
        mList = list;
        mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row; the parent only supplies
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.title.setText(mList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be set before the request's items are
        // known; with zero items RecyclerView binds no rows.
        return mList == null ? 0 : mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
        }
    }
}
