/*
 * Binds request results to list rows. Each row shows the request id, the provider image and a
 * status text whose wording and color depend on the status code. Row icons are wired by status:
 * status 2 enables the cart for payment, status 4 enables the answer icon, and chat is always
 * wired. Each bind first resets the cart and assignment icons, because holders are reused. A cart
 * click chooses between two payment screens based on the row's Fawry number.
 */
package com.lanneza.home.pendingRequests;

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
import com.lanneza.home.manageRequests.model.GetRequestResult;
import com.lanneza.home.manageRequests.model.RequestItems;
import com.lanneza.home.requestImg.view.AnswerRequestActivity;
import com.lanneza.payment.FawryActivity;
import com.lanneza.payment.PaymentActivity;

import java.util.ArrayList;

public class PendingRequestsAdapter extends RecyclerView.Adapter<PendingRequestsAdapter.MyViewHolder> {


    Context mContext;
    /**
     * Kept by reference from the caller, so getItemCount and every bind read its current contents.
     */
    private ArrayList<GetRequestResult> mList;
    public PendingRequestsAdapter(ArrayList<GetRequestResult> list , Context context) {
       mList = list;
       mContext = context;
    }

    @NonNull
    @Override
    public PendingRequestsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_request_item, parent, false);

        return new PendingRequestsAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final PendingRequestsAdapter.MyViewHolder holder, final int position) {
        // A recycled holder may still carry an earlier row's actions: start from the layout's state.
        holder.mCart.setEnabled(true);
        // Gray cart and black assignment icon are the inactive defaults; a status with no matching
        // branch keeps them.
        holder.mCart.setImageResource(R.drawable.ic_shopping_cart_gray_24dp);
        holder.mCart.setOnClickListener(null);
        holder.assignment_icon.setImageResource(R.drawable.ic_assignment_turned_in_black_24dp);
        holder.assignment_icon.setOnClickListener(null);
           // The id is converted to a String because setText(int) would treat an int as a resource
           // id.
           holder.request_id.setText(String.valueOf(mList.get(position).getId()));
        // Glide loads the image asynchronously, building the address from a fixed base path plus
        // the row's image name.
        Glide.with(mContext).load("http://www.images.example/admin/public/" + mList.get(position).getImage()).into(holder.provider_img);

        // Status 1 only sets red text; both action icons keep their reset, inert state.
        if (mList.get(position).getStatus() == 1)
        {
            holder.status.setText("قيد انتظار قبول الطلب");
            holder.status.setTextColor(mContext.getResources().getColor(R.color.red));
        }
        else if (mList.get(position).getStatus() == 2)
        {
            holder.status.setText("قيد انتظار تحصيل التكلفة");
            holder.status.setTextColor(mContext.getResources().getColor(R.color.orange));
            // The blue cart marks the one status where payment is possible; only this branch gives
            // the cart a click listener.
            holder.mCart.setImageResource(R.drawable.ic_shopping_cart_blue_24dp);
            holder.mCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The Fawry number is parsed as an integer. "0" opens PaymentActivity with
                    // prices and items; any other value, such as "12345", opens FawryActivity with
                    // that transaction number.
                    if (Integer.parseInt(mList.get(position).getFawryNumber())==0) {
                        Intent i = new Intent(mContext, PaymentActivity.class);
                        i.putExtra("request_id", String.valueOf(mList.get(position).getId()));
                        // Both the original price and the discounted price are passed so the
                        // payment screen has each.
                        i.putExtra("before_desc", mList.get(position).getPrice());
                        i.putExtra("after_desc", mList.get(position).getPriceAfterDiscount());
                        i.putExtra("transaction_id", mList.get(position).getFawryNumber());
                        // The items are cast to ArrayList because putParcelableArrayList accepts
                        // only an ArrayList of Parcelable elements.
                        ArrayList<RequestItems> list = (ArrayList<RequestItems>) mList.get(position).getItems();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("list",list);
                        i.putExtras(bundle);
                        mContext.startActivity(i);
                    }
                    else
                    {
                        // This path passes only the request id, the discounted price and the
                        // existing transaction number.
                        Intent intent = new Intent(mContext, FawryActivity.class);
                        intent.putExtra("request_id",String.valueOf(mList.get(position).getId()));
                        intent.putExtra("after_desc", mList.get(position).getPriceAfterDiscount());
                        intent.putExtra("transaction_id", mList.get(position).getFawryNumber());
                        mContext.startActivity(intent);
                    }

                }
            });
        }

        else if (mList.get(position).getStatus() == 3)
        {
            holder.status.setText("قيد انتظار استلام جواب الطلب");
            holder.status.setTextColor(mContext.getResources().getColor(R.color.orange));
            holder.mCart.setImageResource(R.drawable.ic_shopping_cart_gray_24dp);
            // The cart is disabled here; the setEnabled(true) reset at the start of each bind
            // re-enables it when this holder shows another row.
            holder.mCart.setEnabled(false);

        }
        else if (mList.get(position).getStatus() == 4)
        {
            holder.status.setText("تم اتسلام جواب الطلب");
            // Status 4 turns the assignment icon blue and makes it open the answer screen for this
            // request id.
            holder.assignment_icon.setImageResource(R.drawable.ic_assignment_turned_in_blue_24dp);
            holder.assignment_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext, AnswerRequestActivity.class);
                    i.putExtra("request_id", String.valueOf(mList.get(position).getId()));
                    mContext.startActivity(i);
                }
            });
            holder.status.setTextColor(mContext.getResources().getColor(R.color.green));
        }
        else if (mList.get(position).getStatus() == 5)
        {
            // Status 5 repeats the inactive defaults, so a rejected request shows no active icon.
            holder.status.setText("تم رفض الطلب");
            holder.status.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.mCart.setImageResource(R.drawable.ic_shopping_cart_gray_24dp);
            holder.mCart.setOnClickListener(null);
            holder.assignment_icon.setImageResource(R.drawable.ic_assignment_turned_in_black_24dp);
            holder.assignment_icon.setOnClickListener(null);
        }

        // The chat listener is set for every status, so any row can open chat for its request id.
        holder.mchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, ChatActivity.class);
                i.putExtra("request_id", String.valueOf(mList.get(position).getId()));
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the current list size, so any change to the list must be followed by a
        // notify call.
        return mList.size();
    }


    /**
     * Looks up each row's views once when the row is inflated, so later binds can reuse them
     * without calling findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView status ;
        ImageView provider_img , mchat , mCart, assignment_icon;
        TextView request_id;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.status);
            provider_img = itemView.findViewById(R.id.provider_img);
            request_id = itemView.findViewById(R.id.request_id);
            mchat = itemView.findViewById(R.id.chat);
            mCart = itemView.findViewById(R.id.cart_icon);
            assignment_icon = itemView.findViewById(R.id.assignment);

        }
    }
}
