/*
 * Shows a chat conversation in a RecyclerView, with each message in one of two layouts. A message
 * goes right-aligned (ME) when its user id matches the session's "key_id", and left-aligned
 * (CLIENT) otherwise. getItemViewType picks the side, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills in text or an image according to the message type. Tapping an
 * image row opens a full-size dialog, and its OK button saves the row's ImageView as a PNG on
 * external storage, then asks the media scanner to index it.
 */
package com.lanneza.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanneza.R;
import com.lanneza.chat.model.GetMsgResult;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.ChatItemLeftBinding;
import com.lanneza.databinding.ChatItemRightBinding;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<GetMsgResult> mList;
    private Context mContext;
    /**
     * ME and CLIENT are the view-type codes returned by getItemViewType and switched on in both
     * onCreateViewHolder and onBindViewHolder; ME selects the right-hand layout, CLIENT the
     * left-hand one.
     */
    public static final int ME = 0;
    public static final int CLIENT = 1;
    SessionManagement iSessionManagement;
    /**
     * Sender id of the row bound most recently, as text; each onBindViewHolder call overwrites it.
     */
    String iMsgSender;
    /**
     * These track only the most recent holder created of each kind; each holder keeps its own
     * binding for later binds.
     */
    ChatItemLeftBinding chatItemClientBinding;
    ChatItemRightBinding chatItemMeBinding;

    /**
     * saveImage sets both anew on each call: the target folder, and whether the last PNG write
     * completed.
     */
    File myDir;
    boolean success;

    public MessageAdapter(ArrayList<GetMsgResult> messages, Context context) {
        this.mList = messages;
        this.mContext = context;
        // Each getItemViewType and onBindViewHolder call reads the session again, so the "key_id"
        // it holds at that moment decides the side of a row.
        iSessionManagement = new SessionManagement(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // i is the code from getItemViewType, so ME inflates chat_item_right and CLIENT inflates
        // chat_item_left.
        switch (i) {
            case ME:
                chatItemMeBinding = ChatItemRightBinding.bind(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_item_right, viewGroup, false));
                return new ChatMeViewHolder(chatItemMeBinding);


            case CLIENT:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_item_left, viewGroup, false);
                chatItemClientBinding = ChatItemLeftBinding.bind(view);
                return new ChatClientViewHolder(chatItemClientBinding);
            default:
                return null;
        }


    }

    /**
     * The new list reference replaces the old one, and notifyDataSetChanged makes every visible
     * row rebind.
     */
    public void setDataList(List<GetMsgResult> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final GetMsgResult chatResult = mList.get(i);
        // The numeric user id becomes a string so it can be compared, ignoring case, with the
        // session's "key_id" string.
        iMsgSender = String.valueOf(chatResult.getUserId());
        switch (viewHolder.getItemViewType()) {
            case ME:
                // Repeats the test from getItemViewType, so the row is filled only if the sender
                // still matches the session at bind time.
                if (iMsgSender.equalsIgnoreCase(iSessionManagement.getUserSignUpData().get("key_id"))) {
                    // Type 1 is text; holders are recycled, so the Glide load, the drawable and
                    // the click listener are cleared in case this holder last showed a type 2
                    // image.
                    if(chatResult.getType()==1) {
                        ChatMeViewHolder chatMeViewHolder = (ChatMeViewHolder) viewHolder;
                        chatMeViewHolder.chatItemMeBinding.receivedMsg.setText(chatResult.getMessage());
                        chatMeViewHolder.chatItemMeBinding.receivedMsg.setVisibility(View.VISIBLE);
                        Glide.with(mContext).clear(chatMeViewHolder.recived_img);
                        chatMeViewHolder.recived_img.setImageDrawable(null);
                        chatMeViewHolder.itemView.setOnClickListener(null);
                    }else if(chatResult.getType()==2){
                        ChatMeViewHolder chatMeViewHolder = (ChatMeViewHolder) viewHolder;
                        chatMeViewHolder.chatItemMeBinding.receivedMsg.setVisibility(View.GONE);
                        Glide.with(mContext).load("http://www.app.example/admin/public/" + chatResult.getMessage()).placeholder(R.drawable.place_holder).into(chatMeViewHolder.recived_img);
                        chatMeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog loads the same address at full size; the row's
                                // ImageView is passed so the OK button saves what that row shows.
                                loadPhoto(chatMeViewHolder.recived_img, "http://www.app.example/admin/public/" + chatResult.getMessage());

                            }
                        });


                    }
                    Log.e("Me", chatResult.getMessage() + "Me");
                }
                break;

            case CLIENT:
                if (!iMsgSender.equalsIgnoreCase(iSessionManagement.getUserSignUpData().get("key_id"))) {
                    if(chatResult.getType()==1) {
                        ChatClientViewHolder chatClientViewHolder = (ChatClientViewHolder) viewHolder;
                        chatClientViewHolder.chatItemClientBinding.senderMsg.setText(chatResult.getMessage());
                        chatClientViewHolder.chatItemClientBinding.senderMsg.setVisibility(View.VISIBLE);
                        Glide.with(mContext).clear(chatClientViewHolder.client_msg_img);
                        chatClientViewHolder.client_msg_img.setImageDrawable(null);
                        chatClientViewHolder.itemView.setOnClickListener(null);
                        // Client rows also load the sender's avatar from getImage, showing the
                        // avatar drawable while it loads.
                        Glide.with(mContext).load(chatResult.getImage()).placeholder(R.drawable.avatar).into(chatClientViewHolder.client_img);
                    } else if(chatResult.getType()==2){
                        ChatClientViewHolder chatClientViewHolder = (ChatClientViewHolder) viewHolder;
                        chatClientViewHolder.chatItemClientBinding.senderMsg.setVisibility(View.GONE);
                        Glide.with(mContext).load(chatResult.getImage()).placeholder(R.drawable.avatar).into(chatClientViewHolder.client_img);
                        Glide.with(mContext).load("http://www.app.example/admin/public/"+chatResult.getMessage()).placeholder(R.drawable.place_holder).into(chatClientViewHolder.client_msg_img);
                        chatClientViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadPhoto(chatClientViewHolder.client_msg_img,"http://www.app.example/admin/public/"+chatResult.getMessage());
                            }
                        });
                    }


                    Log.e("Client", chatResult.getMessage() + "Client");
                }
                break;
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows show until setDataList supplies data.
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {


        // A row is ME when its user id, as text, equals the session's "key_id" ignoring case;
        // every other row is CLIENT.
        if (iSessionManagement.getUserSignUpData().get("key_id").equalsIgnoreCase(String.valueOf(mList.get(position).getUserId()))) {
            Log.e("Me", "MeHoba");
            return ME;

        } else {
            Log.e("Client", "ClientHoba");
            return CLIENT;
        }


    }

    /**
     * Holder for left-hand rows: client_img shows the sender's avatar and client_msg_img an image
     * message.
     */
    public static class ChatClientViewHolder extends RecyclerView.ViewHolder {
        ChatItemLeftBinding chatItemClientBinding;
        ImageView client_img,client_msg_img;

        public ChatClientViewHolder(ChatItemLeftBinding chatItemClientBinding) {
            super(chatItemClientBinding.getRoot());
            this.chatItemClientBinding = chatItemClientBinding;
            client_img = chatItemClientBinding.senderImg;
            client_msg_img= chatItemClientBinding.senderMsgImg;
        }
    }

    /**
     * Holder for right-hand rows, with recived_img showing image messages.
     */
    public static class ChatMeViewHolder extends RecyclerView.ViewHolder {
        ChatItemRightBinding chatItemMeBinding;
        ImageView recived_img;

        public ChatMeViewHolder(ChatItemRightBinding chatItemMeBinding) {
            super(chatItemMeBinding.getRoot());
            this.chatItemMeBinding = chatItemMeBinding;
            recived_img = chatItemMeBinding.receivedImg;
        }
    }

    /**
     * Inflates custom_fullimage_dialog, loads imagePath into its fullimage view, and on OK saves
     * imageView (the row's own image, not the dialog's) before dismissing.
     */
    private void loadPhoto(ImageView imageView, String imagePath) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_fullimage_dialog,
                null);
        ImageView image = layout.findViewById(R.id.fullimage);
        Glide.with(mContext).load(imagePath).placeholder(R.drawable.place_holder).into(image);
        dialogBuilder.setView(layout);
        dialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                saveImage(imageView);
                dialog.dismiss();
            }
        });
        dialogBuilder.create();
        dialogBuilder.show();
    }
    /**
     * Writes whatever the ImageView currently shows as a PNG in "LannezaPhoto" on external storage.
     */
    public void saveImage(ImageView imageView) {

        // getExternalStorageDirectory is the shared storage root, so the folder sits at its top
        // level.
        myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LannezaPhoto");
        success = false;
        Random generator = new Random();
        int n = 10000;
        // nextInt(10000) yields 0 to 9999, so names run from image0.png to image9999.png; for
        // example n = 42 gives image42.png, and a repeated number reuses that name, which
        // FileOutputStream overwrites.
        n = generator.nextInt(n);
        String fname = "image" + n + ".png";
        // mkdirs creates any missing parent folders; its result is not checked, so a failure
        // surfaces only as the stream below failing to open.
        myDir.mkdirs();
        File file = new File(myDir, fname);

        // Encode the file as a PNG image.

        imageView.setDrawingCacheEnabled(true);

        // With the drawing cache enabled, this bitmap is what the view currently draws, at its
        // on-screen size, rather than the source image.
        Bitmap b = imageView.getDrawingCache();

        try (FileOutputStream outStream = new FileOutputStream(file)) {

            // PNG is lossless, so the quality value 100 does not change the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, outStream);

            outStream.flush();

            outStream.close();

            // Reached only when compress, flush and close threw nothing; try-with-resources closes
            // the stream again, which FileOutputStream allows.
            success = true;


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The outcome is reported to the user as a long toast.
        if (success) {
            Toast.makeText(mContext, "Saved", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, "not saved", Toast.LENGTH_LONG).show();
        }
        // KitKat and later get a scan request for the single file so it shows in galleries; older
        // versions get a media-mounted broadcast for the whole storage root. This step runs
        // whatever the write's outcome was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(file));
            mContext.sendBroadcast(scanIntent);
        } else {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

}
