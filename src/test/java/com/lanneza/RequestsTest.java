/*
 * Tests Manage requests, notifications and the answer screen against requests the backend fixture
 * puts into each status. Helpers read a row's status label, pick a status from the filter popup,
 * and report which activity a tap started. The main test checks each row's label and where each
 * icon leads, that a rebound row drops its old action, the chat extras, the filters, and going
 * back to Home. The notification test follows the badge through Home's periodic check, opening the
 * list, and returning to Home. The last test saves an answer photo and checks its pixels.
 */
package com.lanneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.chat.ChatActivity;
import com.lanneza.common.SessionManagement;
import com.lanneza.home.HomeActivity;
import com.lanneza.home.manageRequests.view.ManageRequestsActivity;
import com.lanneza.home.notifications.view.NotificationsActivity;
import com.lanneza.home.requestImg.view.AnswerRequestActivity;
import com.lanneza.payment.FawryActivity;
import com.lanneza.payment.PaymentActivity;
import com.lanneza.signUp.model.SignUpResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Jobs 7, 8 and 9: manage requests, notifications, the request's answer. */
public class RequestsTest extends AppTest {

    private static RecyclerView list(ManageRequestsActivity activity) {
        return activity.findViewById(R.id.manage_requests_rv);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.payment_status)).getText().toString();
    }

    /**
     * Opens the menu popup, taps the status entry and expects the popup to close; the list reloads
     * asynchronously, so callers wait afterwards.
     */
    private static void filter(ManageRequestsActivity activity, int statusId) {
        activity.findViewById(R.id.menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(statusId).performClick();
        assertTrue(!popup.isShowing());
    }

    /**
     * Taps the view and returns the class of the activity that started, or null when nothing
     * started; reading the intent removes it, so later calls see only new starts.
     */
    private static String startedBy(View view) {
        view.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void manageRequestsShowsEachStatusWithItsActionAndFilters() throws Exception {
        SignUpResult user = signIn();
        // Five requests: pending, priced with number "0", priced with a number, answered with a
        // photo, and rejected; the list shows them in that order.
        addRequest(user, "waiting");
        int card = addRequest(user, "to pay by card");
        backend.priceRequest(card, "100", "90", Arrays.asList("CBC"), "0");
        backend.priceRequest(addRequest(user, "to pay at fawry"), "100", "90", Arrays.asList("CBC"), "123456");
        int answered = addRequest(user, "answered");
        backend.answerRequest(answered, Files.readAllBytes(photo(1).toPath()), "answer.png");
        backend.rejectRequest(addRequest(user, "rejected"));

        ManageRequestsActivity manage = start(ManageRequestsActivity.class, new Intent());
        waitFor(() -> list(manage).getAdapter().getItemCount() == 5);
        RecyclerView rows = list(manage);
        assertEquals("قيد انتظار قبول الطلب", label(row(rows, 0)));
        assertEquals("to pay by card", ((TextView) row(rows, 1).findViewById(R.id.notes)).getText().toString());
        // Number "0" opens the card payment screen and any other number opens the receipt screen.
        assertEquals(PaymentActivity.class.getName(), startedBy(row(rows, 1).findViewById(R.id.cart_icon)));
        assertEquals(FawryActivity.class.getName(), startedBy(row(rows, 2).findViewById(R.id.cart_icon)));
        assertEquals("تم استلام جواب الطلب", label(row(rows, 3)));
        assertEquals(AnswerRequestActivity.class.getName(), startedBy(row(rows, 3).findViewById(R.id.assignment)));
        assertEquals("تم رفض الطلب", label(row(rows, 4)));
        // A rejected request's cart and answer icons start nothing.
        assertNull(startedBy(row(rows, 4).findViewById(R.id.cart_icon)));
        assertNull(startedBy(row(rows, 4).findViewById(R.id.assignment)));
        // Scrolling rebinds a row's views to another request: the answered row's, here to the pending one.
        RecyclerView.ViewHolder reused = rows.findViewHolderForAdapterPosition(3);
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(reused, 0);
        // Rebound to the pending request, the answer icon must not open what it opened for the
        // answered row.
        assertNull(startedBy(reused.itemView.findViewById(R.id.assignment)));
        row(rows, 1).findViewById(R.id.chat_icon).performClick();
        Intent chat = opened(manage, ChatActivity.class);
        assertEquals(String.valueOf(card), chat.getStringExtra("request_id"));
        // The chat receives the request id and the admin's id, under admin_name, both as strings.
        assertEquals(String.valueOf(backend.adminId()), chat.getStringExtra("admin_name"));

        // wait_payment keeps the two priced requests; wait_receive matches none, leaving an empty
        // adapter and the empty-category text.
        filter(manage, R.id.wait_payment);
        waitFor(() -> list(manage).getAdapter().getItemCount() == 2);
        assertEquals("قيد انتظار تحصيل التكلفة", label(row(list(manage), 0)));
        filter(manage, R.id.wait_receive);
        waitFor(() -> texts(manage).contains("ليس هناك طلبات فى هذه الفئه"));
        assertEquals(0, list(manage).getAdapter().getItemCount());

        // Back opens Home with FLAG_ACTIVITY_CLEAR_TOP, so an existing Home instance is brought
        // forward rather than stacked again.
        manage.onBackPressed();
        Intent home = opened(manage, HomeActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void notificationsListAndResetTheHomeBadge() throws Exception {
        SignUpResult user = signIn();
        int request = addRequest(user, "notified");
        // Pricing and then marking the request paid give two notifications.
        backend.priceRequest(request, "100", "90", Arrays.asList("CBC"), "0");
        backend.markPaid(request);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TextView badge = home.findViewById(R.id.notification_count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The badge changes only after the periodic check, hence the 10 seconds of looper time.
        waitFor(() -> badge.getText().toString().equals("2"));
        home.findViewById(R.id.notification_img).performClick();
        // Opening notifications resets the badge at once and stores 2 under key_last_count as the
        // number seen.
        assertEquals("0", badge.getText().toString());
        NotificationsActivity notifications = next(home, NotificationsActivity.class);
        RecyclerView rows = notifications.findViewById(R.id.notifications_rv);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Rows follow the backend's order, so row 1 shows the body of the second notification.
        assertEquals(backend.getNotifications(user.getId()).get(1).getBody(),
                ((TextView) row(rows, 1).findViewById(R.id.notification_body)).getText().toString());
        HashMap<String, Integer> counts = new SessionManagement(notifications).getNotificationCount();
        assertEquals(2, (int) counts.get("key_last_count"));

        // Back to Home: the check starts again and counts only what came after.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // key_count reaches 2 again while the badge stays 0, because both notifications were seen;
        // answering the request adds a third, so the badge reads 1 (3 against 2 seen).
        waitFor(() -> new SessionManagement(home).getNotificationCount().get("key_count") == 2);
        assertEquals("0", badge.getText().toString());
        backend.answerRequest(request, Files.readAllBytes(photo(2).toPath()), "answer.png");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> badge.getText().toString().equals("1"));
    }

    @Test
    public void notificationsSayWhenThereAreNone() throws Exception {
        signIn();
        NotificationsActivity notifications = start(NotificationsActivity.class, new Intent());
        // With no notifications the screen shows its empty text; offline, a new screen shows "no
        // result" and hides the progress bar.
        waitFor(() -> texts(notifications).contains("لم يتم ارسال اشعارات بعد .."));
        offline(() -> {
            NotificationsActivity lost = start(NotificationsActivity.class, new Intent());
            waitFor(() -> texts(lost).contains("no result") && !lost.findViewById(R.id.progress_bar).isShown());
        });
    }

    @Test
    public void theAnswerOfAStatusFourRequestIsSavedToStorage() throws Exception {
        SignUpResult user = signIn();
        int request = addRequest(user, "answer me");
        // answerRequest attaches this photo as the answer, giving the status-four request the test
        // name refers to.
        backend.answerRequest(request, Files.readAllBytes(photo(3).toPath()), "answer.png");
        ManageRequestsActivity manage = start(ManageRequestsActivity.class, new Intent());
        waitFor(() -> list(manage).getAdapter().getItemCount() == 1);
        row(list(manage), 0).findViewById(R.id.assignment).performClick();
        AnswerRequestActivity answer = next(manage, AnswerRequestActivity.class);
        File folder = new File(Environment.getExternalStorageDirectory(), "LannezaPhoto");
        // Remembers the files already present, so the newly saved one can be told apart.
        List<String> before = folder.exists() ? Arrays.asList(folder.list()) : Arrays.asList();

        waitFor(() -> showsPhoto(answer.findViewById(R.id.request_img)));
        answer.findViewById(R.id.download_img).performClick();
        // Saving completes within the click: the toast and the new file are checked with no wait.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(before.size() + 1, folder.list().length);
        File saved = Arrays.stream(folder.listFiles()).filter(f -> !before.contains(f.getName())).findFirst().get();
        // The saved file must be a PNG; its center pixel tells the answer photo from a
        // placeholder.
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The answer photo is black where the placeholder is not.
        assertEquals(Color.BLACK, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }
}
