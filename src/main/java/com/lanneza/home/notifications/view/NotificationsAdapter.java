/*
 * Binds a list of notifications to RecyclerView rows inflated from notification_item, copying each
 * entry's title, body and createdAt text into the row's three TextViews. The adapter keeps the
 * caller's list by reference, so entries the caller adds or removes appear only after the adapter
 * is notified.
 */
package com.lanneza.home.notifications.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.R;
import com.lanneza.home.notifications.model.GetNotificationsResult;

import java.util.ArrayList;

/**
 * One row per notification: title, body and date.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {
    private ArrayList<GetNotificationsResult> mList;
    Context mContext;

    /**
     * The list must not be null, since getItemCount calls size on it without a check.
     */
    public NotificationsAdapter(ArrayList<GetNotificationsResult> list, Context context) {
        mList = list;
        mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row's layout params come from the layout file.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The position comes from RecyclerView and lies between 0 and getItemCount minus one while
        // the list matches what the adapter last reported.
        holder.title.setText(mList.get(position).getTitle());
        holder.body.setText(mList.get(position).getBody());
        holder.date.setText(mList.get(position).getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, body, date;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The three views are looked up once per holder and reused each time the row is bound
            // again.
            title = itemView.findViewById(R.id.notification_title);
            body = itemView.findViewById(R.id.notification_body);
            date = itemView.findViewById(R.id.notification_date);
        }
    }
}
