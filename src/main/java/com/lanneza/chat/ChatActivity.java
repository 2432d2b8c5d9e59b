/*
 * Shows the messages of one request and sends new text or photo messages for it. onCreate sets the
 * adapter, then the view model and its observer, then the first load, so the observer is in place
 * before any send can answer. Typed text comes from the send button, and photos come from
 * PhotoPicker through onActivityResult. Both go to SendMsgViewModel with the user id and
 * requestId. The observed answer hides the progress bar, and a successful one clears the input and
 * triggers a full reload.
 */
package com.lanneza.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanneza.R;
import com.lanneza.chat.model.GetMsgResponse;
import com.lanneza.chat.model.GetMsgResult;
import com.lanneza.chat.sendMsg.viewModel.SendMsgViewModel;
import com.lanneza.common.AppUtilities;
import com.lanneza.common.InjectorUtils;
import com.lanneza.common.PhotoPicker;
import com.lanneza.common.SessionManagement;
import com.lanneza.databinding.ActivityChatBinding;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The conversation about one request ("request_id" extra) between the user and the admin.
 */
public class ChatActivity extends AppCompatActivity {
    /**
     * All of these are set once in onCreate; requestId is null when the intent has no "request_id"
     * extra.
     */
    ActivityChatBinding mBinding;
    MessageAdapter mAdapter;
    SendMsgViewModel sendMsgViewModel;
    SessionManagement mSessionManagement;
    String requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_chat);
        mSessionManagement = new SessionManagement(this);
        requestId = getIntent().getStringExtra("request_id");
        // Starts empty; loadMessages replaces its whole list with the server's answer.
        mAdapter = new MessageAdapter(new ArrayList<>(), this);
        mBinding.chatRv.setLayoutManager(new LinearLayoutManager(this));
        mBinding.chatRv.setAdapter(mAdapter);
        obtainViewModel();
        subscribeToUI();
        loadMessages();

        mBinding.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = mBinding.msgEt.getText().toString().trim();
                // An empty message is not sent.
                if (!msg.isEmpty() && AppUtilities.getInstance().checkNetWork(ChatActivity.this, mBinding.chatRoot)) {
                    // Stays visible until the observer in subscribeToUI receives an answer.
                    mBinding.progressBar.setVisibility(View.VISIBLE);
                    sendMsgViewModel.sendChatMsg(userId(), msg, requestId);
                }
            }
        });
        mBinding.attachImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker.showDialog(ChatActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null for other request codes, a cancelled pick or a failed copy, so only a real photo
        // file is sent.
        String path = PhotoPicker.onResult(this, requestCode, resultCode, data);
        if (path != null) {
            mBinding.progressBar.setVisibility(View.VISIBLE);
            sendMsgViewModel.sendChatImgMsg(userId(), path, requestId);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException when the stored "key_id" is null or not
     * digits; "42" gives 42.
     */
    private int userId() {
        return Integer.parseInt(mSessionManagement.getUserSignUpData().get("key_id"));
    }

    private void subscribeToUI() {
        // A message the server took is shown by reloading the conversation.
        sendMsgViewModel.getmList().observe(this, sendMsgResponse -> {
            mBinding.progressBar.setVisibility(View.GONE);
            // A null answer or status false keeps the typed text, so the user can tap send again.
            if (sendMsgResponse != null && sendMsgResponse.getStatus()) {
                mBinding.msgEt.setText("");
                loadMessages();
            } else {
                AppUtilities.getInstance().showSnackBar(mBinding.chatRoot, "لم يتم الارسال ");
            }
        });
    }

    private void loadMessages() {
        // Asks for the whole conversation each time, with the stored token sent as "Bearer " plus
        // the token. The callback runs on the main thread, so the adapter is touched directly.
        InjectorUtils.provideCVWebService().getChatMsgs("Bearer " + mSessionManagement.getUserSignUpData().get("key_token"), requestId)
                .enqueue(new Callback<GetMsgResponse>() {
                    @Override
                    public void onResponse(Call<GetMsgResponse> call, Response<GetMsgResponse> response) {
                        // A missing body or status false leaves the shown messages unchanged.
                        if (response.body() != null && response.body().getStatus()) {
                            mAdapter.setDataList(response.body().getResult());
                            // Scrolls to the newest message; an empty list gives max(0, -1) = 0,
                            // and 5 messages give position 4.
                            mBinding.chatRv.scrollToPosition(Math.max(0, mAdapter.getItemCount() - 1));
                        }
                    }

                    @Override
                    public void onFailure(Call<GetMsgResponse> call, Throwable t) {
                        // Only logged; the list keeps what it showed.
                        Log.e("getMessagesFail", "" + t.getMessage());
                    }
                });
    }

    private void obtainViewModel() {
        // The provider returns the same view model after a rotation, and the service is set on it
        // again each time.
        sendMsgViewModel = ViewModelProviders.of(this).get(SendMsgViewModel.class);
        sendMsgViewModel.setWebService(InjectorUtils.provideCVWebService());
    }
}
