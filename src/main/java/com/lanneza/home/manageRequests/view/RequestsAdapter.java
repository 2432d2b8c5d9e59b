/*
 * Binds each request in the list to a row showing a provider image loaded by Glide, the id, the
 * note, a date text and a colored status label chosen by status code 1 to 5. The status also
 * decides which icons act. Status 2 lets the cart icon open one of two payment screens, status 4
 * lets the assignment icon open the answer screen, and every row's chat icon opens chat. The
 * adapter keeps the caller's list and context, and starts all its activities through that context.
 */
package com.lanneza.home.manageRequests.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanneza.R;
import com.lanneza.chat.ChatActivity;
import com.lanneza.common.AppUtilities;
import com.lanneza.home.manageRequests.model.GetRequestResult;
import com.lanneza.home.manageRequests.model.RequestItems;
import com.lanneza.home.requestImg.view.AnswerRequestActivity;
import com.lanneza.payment.FawryActivity;
import com.lanneza.payment.PaymentActivity;

import java.util.ArrayList;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.MyViewHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount reads its size, so it must not be null.
     */
    ArrayList<GetRequestResult> mList;
    Context mContext;


    /**
     * The context starts the activities without FLAG_ACTIVITY_NEW_TASK, so it needs to be an
     * Activity, as ManageRequestsActivity passes.
     */
    public RequestsAdapter(ArrayList<GetRequestResult> list, Context context) {
        this.mList = list;
        this.mContext = context;

    }

    @NonNull
    @Override
    public RequestsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.requests_item, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RequestsAdapter.MyViewHolder holder, int position) {

        // A recycled holder may still carry an earlier row's actions: start from the layout's state.
        holder.cart_icon.setEnabled(true);
        holder.cart_icon.setImageResource(R.drawable.ic_shopping_cart_gray_24dp);
        holder.cart_icon.setOnClickListener(null);
        holder.assignment_icon.setImageResource(R.drawable.ic_assignment_turned_in_black_24dp);
        holder.assignment_icon.setOnClickListener(null);

        // The image URL is a fixed host prefix followed by the result's image path.
        Glide.with(mContext)
                .load("http://www.images-host.example/backend/public/" + mList.get(position).getImage())
                .into(holder.provider_img);

        holder.request_id.setText(String.valueOf(mList.get(position).getId()));
        holder.notes.setText(mList.get(position).getNote());
        // The date comes from AppUtilities.getcurrentDateAndTime, not from any field of the
        // request.
        holder.date.setText(AppUtilities.getcurrentDateAndTime());

        // Only statuses 1 to 5 set a label text and color; statuses 1, 3 and 5 leave the reset
        // click listeners off.
        if (mList.get(position).getStatus() == 1) {
            holder.paymentStatus.setText("قيد انتظار قبول الطلب");
            holder.paymentStatus.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if (mList.get(position).getStatus() == 2) {
            holder.paymentStatus.setText("قيد انتظار تحصيل التكلفة");
            holder.paymentStatus.setTextColor(mContext.getResources().getColor(R.color.orange));

            holder.cart_icon.setImageResource(R.drawable.ic_shopping_cart_blue_24dp);
            holder.cart_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // parseInt needs the Fawry number to be a numeric string. A value of 0 opens
                    // PaymentActivity with both prices and the items; any other value opens
                    // FawryActivity with the discounted price and that number.
                    if (Integer.parseInt(mList.get(position).getFawryNumber()) == 0){
                        Intent intent = new Intent(mContext, PaymentActivity.class);
                        intent.putExtra("request_id", String.valueOf(mList.get(position).getId()));
                        intent.putExtra("before_desc", mList.get(position).getPrice());
                        intent.putExtra("after_desc", mList.get(position).getPriceAfterDiscount());
                        intent.putExtra("transaction_id", mList.get(position).getFawryNumber());

                        // The items go into the bundle under "list" as parcelables, each written
                        // by RequestItems.writeToParcel. The cast requires getItems to return an
                        // ArrayList.
                        ArrayList<RequestItems> array = (ArrayList<RequestItems>) mList.get(position).getItems();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("list", array);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }else {
                        Intent intent = new Intent(mContext, FawryActivity.class);
                        intent.putExtra("request_id", String.valueOf(mList.get(position).getId()));
                        intent.putExtra("after_desc", mList.get(position).getPriceAfterDiscount());
                        intent.putExtra("transaction_id", mList.get(position).getFawryNumber());
                        mContext.startActivity(intent);
                    }

                }
            });

        } else if (mList.get(position).getStatus() == 3) {
            holder.paymentStatus.setText("قيد انتظار استلام جواب الطلب");
            holder.paymentStatus.setTextColor(mContext.getResources().getColor(R.color.orange));

            holder.cart_icon.setImageResource(R.drawable.ic_shopping_cart_gray_24dp);
            // Status 3 disables the cart icon; the reset at the top of this method enables it
            // again when the holder is reused for another row.
            holder.cart_icon.setEnabled(false);

        } else if (mList.get(position).getStatus() == 4) {
            holder.paymentStatus.setText("تم استلام جواب الطلب");
            // Only status 4 turns the assignment icon blue and gives it a listener that opens the
            // answer for this request id.
            holder.assignment_icon.setImageResource(R.drawable.ic_assignment_turned_in_blue_24dp);
            holder.assignment_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AnswerRequestActivity.class);
                    intent.putExtra("request_id", String.valueOf(mList.get(position).getId()));
                    mContext.startActivity(intent);
                }
            });
            holder.paymentStatus.setTextColor(mContext.getResources().getColor(R.color.green));

        } else if (mList.get(position).getStatus() == 5) {
            holder.paymentStatus.setText("تم رفض الطلب");
            holder.paymentStatus.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.cart_icon.setImageResource(R.drawable.ic_shopping_cart_gray_24dp);
            holder.cart_icon.setOnClickListener(null);
            holder.assignment_icon.setImageResource(R.drawable.ic_assignment_turned_in_black_24dp);
            holder.assignment_icon.setOnClickListener(null);
        }

        // Every row gets a chat listener whatever its status. The admin id is sent as a string
        // under the key "admin_name".
        holder.chat_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("request_id", String.valueOf(mList.get(position).getId()));
                intent.putExtra("admin_name", String.valueOf(mList.get(position).getAdminId()));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up each row view by id once, when the row is inflated, so that binding a reused row
     * does not repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView provider_img;
        TextView paymentStatus;
        ImageView chat_icon, assignment_icon, cart_icon;
        TextView request_id, date, notes;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            provider_img = itemView.findViewById(R.id.provider_img);
            paymentStatus = itemView.findViewById(R.id.payment_status);
            chat_icon = itemView.findViewById(R.id.chat_icon);
            cart_icon = itemView.findViewById(R.id.cart_icon);
            request_id = itemView.findViewById(R.id.request_id);
            date = itemView.findViewById(R.id.date);
            notes = itemView.findViewById(R.id.notes);
            assignment_icon = itemView.findViewById(R.id.assignment);
        }
    }
}
