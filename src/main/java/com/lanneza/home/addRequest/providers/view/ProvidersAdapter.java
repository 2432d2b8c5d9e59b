/*
 * Binds each provider in the given list to a row that shows the name, the address and an image
 * that Glide loads from a fixed base URL followed by the image path. Tapping a row opens
 * RequestDetailsActivity with the provider's id, its name and the full image URL as extras, and
 * then finishes the hosting activity. The adapter keeps the list it was given and reads it
 * directly, so getItemCount follows that list's size.
 */
package com.lanneza.home.addRequest.providers.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanneza.R;
import com.lanneza.home.addRequest.addRequestDetails.view.RequestDetailsActivity;
import com.lanneza.home.addRequest.providers.model.GetProvidersResult;

import java.util.ArrayList;

public class ProvidersAdapter extends RecyclerView.Adapter<ProvidersAdapter.MyViewHolder> {

    /**
     * Kept by reference as passed in, so its size and contents are whatever the caller's list
     * holds.
     */
    ArrayList<GetProvidersResult> mList;
    Context mContext;
    public ProvidersAdapter(ArrayList<GetProvidersResult> mList, Context context) {
        this.mList = mList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.provider_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.provider_name.setText(mList.get(position).getName());
        Log.e("ProviderImg",""+mList.get(position).getImage());
        // The placeholder drawable shows until the load finishes. The logged path above is the
        // part appended to the base URL.
        Glide.with(mContext).load("http://www.service-host.example/public/"+mList.get(position).getImage()).placeholder(R.drawable.place_holder).into(holder.provider_img);
        holder.provider_address.setText(mList.get(position).getAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext,RequestDetailsActivity.class);
                i.putExtra("provider_id",mList.get(position).getId());
                i.putExtra("provider_name",mList.get(position).getName());
                // The image extra carries the full URL, built the same way as the row image,
                // rather than the raw path.
                i.putExtra("provider_img","http://www.service-host.example/public/"+mList.get(position).getImage());
                // The next screen is started through the stored context before the host activity
                // is finished below.
                mContext.startActivity(i);
                ((Activity)holder.itemView.getContext()).finish();

            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView provider_img;
        TextView provider_name;
        TextView provider_address;

        /**
         * Views are looked up once per holder and reused each time the holder is rebound.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            provider_img = itemView.findViewById(R.id.provider_img);
            provider_name = itemView.findViewById(R.id.provider_name);
            provider_address = itemView.findViewById(R.id.address);

        }
    }
}
