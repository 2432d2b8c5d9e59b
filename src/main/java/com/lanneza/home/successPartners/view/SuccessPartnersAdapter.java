/*
 * Fills a RecyclerView with provider results, one success_partners_item row per entry. Each row
 * shows the entry's name and loads its image with Glide from the server's public folder plus the
 * entry's image path. The adapter keeps a reference to the caller's list, so later changes to that
 * list appear only after the caller notifies the adapter.
 */
package com.lanneza.home.successPartners.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanneza.R;
import com.lanneza.home.addRequest.providers.model.GetProvidersResult;

import java.util.ArrayList;

public class SuccessPartnersAdapter extends RecyclerView.Adapter<SuccessPartnersAdapter.MyViewHolder> {

    /**
     * getItemCount and onBindViewHolder both read this list, so its current size limits the
     * positions that can be bound.
     */
    private ArrayList<GetProvidersResult> mList;
    Context mContext;

    public SuccessPartnersAdapter(ArrayList<GetProvidersResult> mList,Context context) {
        this.mList = mList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.success_partners_item,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.mTitle.setText(mList.get(position).getName());
        // Glide is tied to the context passed to the constructor, not to the row view, so the load
        // follows that context's lifecycle.
        Glide.with(mContext).load("http://www.app.example/admin/public/"+mList.get(position).getImage()).into(holder.mImg);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the title and image views once for each inflated row, so rebinding the row skips
     * findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView mTitle;
        ImageView mImg;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.home_title);
            mImg = itemView.findViewById(R.id.home_img);
        }
    }
}
