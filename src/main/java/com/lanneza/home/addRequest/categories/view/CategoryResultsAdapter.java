/*
 * Binds category results to rows that show a name and an image loaded with Glide, and opens
 * ProvidersActivity with the id of the tapped category. It also filters by name: the Filter
 * searches a snapshot copy taken when the adapter is built. It then clears and refills the list
 * the rows read from, which is the same list object the caller passed in. Because the snapshot is
 * fixed at construction, showing a new set of categories needs a new adapter rather than changes
 * to the old list.
 */
package com.lanneza.home.addRequest.categories.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanneza.R;
import com.lanneza.home.addRequest.categories.model.GetCategoryResult;
import com.lanneza.home.addRequest.providers.view.ProvidersActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryResultsAdapter extends RecyclerView.Adapter<CategoryResultsAdapter.MyViewHolder> implements Filterable {

    /**
     * The list the rows read from; it is the caller's own list, replaced in place by each filter
     * result.
     */
    ArrayList<GetCategoryResult> mList;
    /**
     * Unfiltered copy taken at construction; every search starts from it, so clearing the query
     * restores all entries.
     */
    ArrayList<GetCategoryResult> mfilterList;
    Context mContext;

    public CategoryResultsAdapter(ArrayList<GetCategoryResult> mList, Context mContext) {
        this.mList = mList;
        this.mfilterList = new ArrayList<>(mList);
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lab_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.labName.setText(mList.get(position).getName());
        // The stored image value is appended to the server's public folder path, and the
        // placeholder shows while the image loads.
        Glide.with(mContext).load(
                "http://www.app-host.example/admin/public/"+mList.get(position).getImage()).
                placeholder(R.drawable.place_holder).into(holder.labImage);

        // The row, the image and the name each get the same listener, so a tap anywhere opens the
        // providers; the id is read from mList at tap time using the bound position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProvidersActivity.class);
                intent.putExtra("category_id", mList.get(position).getId());
                mContext.startActivity(intent);
            }
        });

        holder.labImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProvidersActivity.class);
                intent.putExtra("category_id", mList.get(position).getId());
                mContext.startActivity(intent);
            }
        });

        holder.labName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProvidersActivity.class);
                intent.putExtra("category_id", mList.get(position).getId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count follows the last search.
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView labImage;
        TextView labName;

        public MyViewHolder(View itemView) {
            super(itemView);
            labImage = itemView.findViewById(R.id.lab_img);
            labName = itemView.findViewById(R.id.lab_name);
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * performFiltering runs on a worker thread and only reads the snapshot, while publishResults
     * runs on the main thread, which is where the shared list is changed.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<GetCategoryResult> mFList= new ArrayList<>();
            FilterResults filterResults = new FilterResults();
            // A null or empty query returns every snapshot entry.
            if (constraint == null || constraint.length() == 0) {
                mFList.addAll(mfilterList);
            } else {
                // Matching is a case-insensitive substring test on the trimmed query: for example,
                // "LAB " becomes "lab", which is found in "blood lab".
                String filterPatern = constraint.toString().toLowerCase().trim();

                for (GetCategoryResult item : mfilterList) {
                    if (item.getName().toLowerCase().contains(filterPatern))
                        mFList.add(item);
                }
            }
            filterResults.values = mFList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and refilling keeps the same list object, which the activity also holds,
            // instead of swapping in the result list.
            mList.clear();
            mList.addAll((List) results.values);
            // The whole list is redrawn, since no per-item changes are tracked.
            notifyDataSetChanged();
        }
    };
}
