/*
 * Drives the chat screen through the app's own activities, against the backend fixture inherited
 * from AppTest. The first test creates a request and opens its chat from Manage requests. It then
 * sends a text and a gallery image, injects an admin reply, and reopens the chat to check how each
 * row renders and that a photo can be saved. The list and send helpers hide the view lookups.
 * Every send is followed by waitFor on the adapter count, because a message reaches the list only
 * after the backend round trip. A second test checks that blank input never reaches the backend.
 */
package com.lanneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.chat.ChatActivity;
import com.lanneza.chat.MessageAdapter;
import com.lanneza.chat.sendMsg.viewModel.SendMsgViewModel;
import com.lanneza.home.manageRequests.view.ManageRequestsActivity;
import com.lanneza.signUp.model.SignUpResult;
import com.lanneza.stubs.backend.Model;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Job 10: chat about a request. */
public class ChatTest extends AppTest {

    /**
     * The chat's message list; its adapter count is what the tests poll after each send.
     */
    private static RecyclerView list(ChatActivity chat) {
        return chat.findViewById(R.id.chat_rv);
    }

    /**
     * Types into the message box and taps send, as a user would; the result arrives
     * asynchronously, so callers must wait on the list afterwards.
     */
    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.msg_et)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
    }

    @Test
    public void chatSendsTextAndImageAndShowsTheAdminsReply() throws Exception {
        SignUpResult user = signIn();
        int request = addRequest(user, "chat about me");
        ManageRequestsActivity manage = start(ManageRequestsActivity.class, new Intent());
        // Waits until the single request is bound before tapping, since row 0 does not exist
        // before the first load.
        waitFor(() -> manage.<RecyclerView>findViewById(R.id.manage_requests_rv).getAdapter().getItemCount() == 1);
        row(manage.findViewById(R.id.manage_requests_rv), 0).findViewById(R.id.chat_icon).performClick();
        // Reuses the intent the chat icon fired, so the chat gets exactly the extras Manage
        // requests put in it; it is started again from the same intent later.
        Intent opened = opened(manage, ChatActivity.class);
        ChatActivity chat = start(ChatActivity.class, opened);

        send(chat, "Is my request ready?");
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1);
        // The input box is cleared once the first message lands.
        assertEquals("", ((EditText) chat.findViewById(R.id.msg_et)).getText().toString());
        chat.findViewById(R.id.attach_img).performClick();
        // The attach button opens a chooser dialog whose gallery entry starts an activity for
        // result; that result is answered below with the file URI of a generated photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        File picture = photo(11);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> list(chat).getAdapter().getItemCount() == 2);
        // The activity-scoped view model's getbList must hold true once the image message was
        // sent.
        assertTrue(ViewModelProviders.of(chat).get(SendMsgViewModel.class).getbList().getValue());
        List<Model.Message> stored = backend.getMessages(request);
        // Type 1 is the text and type 2 the image, in send order; the image message's text is a
        // path under the backend's public directory, and its bytes must equal the picked file.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(stored.get(0).getType(), stored.get(1).getType()));
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()),
                Files.readAllBytes(backend.publicDir().resolve(stored.get(1).getMessage()))));

        // The reply is added on the backend only, so a fresh ChatActivity is started from the same
        // intent to load it.
        backend.adminReply(request, "Yes, tomorrow.");
        ChatActivity reopened = start(ChatActivity.class, opened);
        waitFor(() -> list(reopened).getAdapter().getItemCount() == 3);
        RecyclerView rows = list(reopened);
        // Own messages use ME and the admin's reply uses CLIENT; the own text is read from
        // received_msg and the reply from sender_msg.
        assertEquals(MessageAdapter.ME, rows.getAdapter().getItemViewType(0));
        assertEquals(MessageAdapter.CLIENT, rows.getAdapter().getItemViewType(2));
        assertEquals("Is my request ready?", ((TextView) row(rows, 0).findViewById(R.id.received_msg)).getText().toString());
        assertEquals("Yes, tomorrow.", ((TextView) row(rows, 2).findViewById(R.id.sender_msg)).getText().toString());
        // The image loads asynchronously, so the test polls until the row's ImageView shows a
        // picture.
        waitFor(() -> showsPhoto(row(rows, 1).findViewById(R.id.received_img)));

        // Tapping the photo row opens a dialog whose positive button saves the picture into
        // LannezaPhoto under external storage, announced by a Saved toast.
        row(rows, 1).performClick();
        AlertDialog full = (AlertDialog) ShadowDialog.getLatestDialog();
        File folder = new File(Environment.getExternalStorageDirectory(), "LannezaPhoto");
        // The folder may not exist before the first save, so the baseline is 0 then.
        int before = folder.exists() ? folder.list().length : 0;
        full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, folder.list().length);

        // Scrolling rebinds the photo's row to a text: it shows the text and no picture.
        RecyclerView.ViewHolder reused = rows.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(reused, 0);
        assertTrue(reused.itemView.findViewById(R.id.received_msg).isShown());
        assertNull(((ImageView) reused.itemView.findViewById(R.id.received_img)).getDrawable());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        // Three spaces count as empty: the progress bar stays gone and the backend holds no
        // message.
        SignUpResult user = signIn();
        int request = addRequest(user, "quiet");
        // Opens the chat directly with request_id as a string extra, the form Manage requests
        // sends.
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("request_id", String.valueOf(request)));
        send(chat, "   ");
        assertEquals(View.GONE, chat.findViewById(R.id.progress_bar).getVisibility());
        // Gives a stray send time to reach the backend before asserting it stored nothing.
        Thread.sleep(300);
        assertTrue(backend.getMessages(request).isEmpty());
    }
}
