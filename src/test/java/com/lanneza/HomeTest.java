/*
 * Covers Home and the add-request flow through the category, provider and details screens, using
 * AppTest's helpers against the backend fixture. The Home tests seed plain and priced requests.
 * They then check the list counts, the notification badge after the main looper's clock is
 * advanced, and the screens Home's buttons open. A reflective helper counts LiveData observers and
 * RecyclerView scroll listeners, to check that polls and resumes do not register them again. The
 * add-request test walks a search, a provider pick and a form with a picked prescription image. It
 * retries the send after an offline failure and then reads the created request back from the
 * backend.
 */
package com.lanneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.common.InjectorUtils;
import com.lanneza.home.HomeActivity;
import com.lanneza.home.addRequest.addRequestDetails.view.RequestDetailsActivity;
import com.lanneza.home.addRequest.addRequestDetails.viewModel.AddRequestViewModel;
import com.lanneza.home.addRequest.categories.view.CategoryActivity;
import com.lanneza.home.addRequest.providers.view.ProvidersActivity;
import com.lanneza.home.addRequest.providers.viewModel.ProvidersViewModel;
import com.lanneza.home.manageRequests.view.ManageRequestsActivity;
import com.lanneza.home.notifications.view.NotificationsActivity;
import com.lanneza.home.notifications.viewModel.GetNotificationsViewModel;
import com.lanneza.signUp.model.SignUpResult;
import com.lanneza.stubs.backend.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/** Jobs 5 and 6: Home, and adding a request. */
public class HomeTest extends AppTest {

    /**
     * Reads a list's item count, or 0 while the screen has not set an adapter yet, so waitFor can
     * poll before the first load finishes.
     */
    private static int count(Activity activity, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void homeShowsPendingRequestsPartnersAndTheNewNotificationCount() throws Exception {
        SignUpResult user = signIn();
        addRequest(user, "first");
        addRequest(user, "second");
        // Two unpriced requests feed the pending list; the third is priced (before 100, after 90,
        // one item, payment number "0"), which gives the one notification the badge must reach
        // below.
        backend.priceRequest(addRequest(user, "priced"), "100", "90", Collections.singletonList("CBC"), "0");

        HomeActivity home = start(HomeActivity.class, new Intent());
        // Pending holds the two unpriced requests, and the partners list home_rv holds two
        // entries.
        waitFor(() -> count(home, R.id.home_rv_pending) == 2 && count(home, R.id.home_rv) == 2);
        // Nothing is asserted after the scroll arrows; the taps only have to run without throwing.
        home.findViewById(R.id.img_right_scroll).performClick();
        home.findViewById(R.id.img_left_scroll).performClick();
        TextView badge = home.findViewById(R.id.notification_count);
        // The badge starts at 0 and only changes after the periodic check, so 10 seconds of
        // main-looper time are run before it is expected to read 1.
        assertEquals("0", badge.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> badge.getText().toString().equals("1"));

        // Each entry button must start its own screen; opened checks the intent each tap started,
        // in turn.
        home.findViewById(R.id.add_request).performClick();
        opened(home, CategoryActivity.class);
        home.findViewById(R.id.manage_requests).performClick();
        opened(home, ManageRequestsActivity.class);
        home.findViewById(R.id.notification_img).performClick();
        opened(home, NotificationsActivity.class);
    }

    /** How many items a private collection of the object holds, such as a LiveData's observers. */
    private static int kept(Class<?> type, Object owner, String field) throws Exception {
        // Reads the private field by reflection and calls size() on whatever collection it holds,
        // so the helper works for both LiveData's and RecyclerView's fields; a null field counts
        // as empty.
        Field collection = type.getDeclaredField(field);
        collection.setAccessible(true);
        Object items = collection.get(owner);
        return items == null ? 0 : (int) items.getClass().getMethod("size").invoke(items);
    }

    @Test
    public void homeKeepsOneObserverAndScrollListenerEachAcrossPollsAndResumes() throws Exception {
        signIn();
        // Two pause/resume cycles plus 30 seconds of looper time give several polls; a repeated
        // registration would show as more than one observer or listener.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.pause().resume().pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Fragment home = controller.get().getSupportFragmentManager().findFragmentById(R.id.home_container);
        // mObservers and mScrollListeners are private fields of LiveData and RecyclerView; the
        // view models are fetched in the Home fragment's scope.
        assertEquals(1, kept(LiveData.class, ViewModelProviders.of(home).get(ProvidersViewModel.class).getmList(), "mObservers"));
        assertEquals(1, kept(LiveData.class, ViewModelProviders.of(home).get(GetNotificationsViewModel.class).getmList(), "mObservers"));
        assertEquals(1, kept(RecyclerView.class, controller.get().findViewById(R.id.home_rv), "mScrollListeners"));
    }

    @Test
    public void homeWithoutPendingRequestsSaysSo() throws Exception {
        signIn();
        HomeActivity home = start(HomeActivity.class, new Intent());
        // Polls for the text Home shows when the user has no pending requests.
        waitFor(() -> texts(home).contains("لا توجد طلبات قيد الانتظار"));
    }

    @Test
    public void addRequestFromCategoryToProviderToTheServer() throws Exception {
        SignUpResult user = signIn();
        CategoryActivity categories = start(CategoryActivity.class, new Intent());
        RecyclerView categoryList = categories.findViewById(R.id.search_rv);
        // Two categories are listed and a given label must not be among them; the search query
        // then narrows the list to one entry, which is tapped.
        waitFor(() -> count(categories, R.id.search_rv) == 2);
        assertTrue(!texts(categoryList).contains("شركاء النجاح"));
        ((SearchView) categories.findViewById(R.id.search_bar)).setQuery("الأشعة", false);
        waitFor(() -> count(categories, R.id.search_rv) == 1);
        clickItem(categoryList, 0);

        // Providers first lists 2 entries; all_providers widens the list to 6, and picking index 2
        // must finish this screen while opening the details form.
        ProvidersActivity providers = next(categories, ProvidersActivity.class);
        waitFor(() -> count(providers, R.id.providers_rv) == 2);
        providers.findViewById(R.id.all_providers).performClick();
        waitFor(() -> count(providers, R.id.providers_rv) == 6);
        clickItem(providers.findViewById(R.id.providers_rv), 2);
        assertTrue(providers.isFinishing());

        RequestDetailsActivity details = next(providers, RequestDetailsActivity.class);
        // The picked provider's name is carried into the form.
        assertEquals("مركز النيل للأشعة", ((TextView) details.findViewById(R.id.provider_name)).getText().toString());
        ((EditText) details.findViewById(R.id.name_et)).setText("Mona Ali");
        ((EditText) details.findViewById(R.id.phone_et)).setText("0100000003");
        ((EditText) details.findViewById(R.id.details_et)).setText("CBC please");
        // The prescription arrives as a gallery result carrying the file URI of a generated photo.
        details.findViewById(R.id.prescription_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        File prescription = photo(7);
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(prescription)));
        // The first send runs while the backend is offline; the button must be enabled again after
        // the failure so that the tap below can retry.
        offline(() -> {
            details.findViewById(R.id.send_btn).performClick();
            waitFor(() -> details.findViewById(R.id.send_btn).isEnabled());
        });
        details.findViewById(R.id.send_btn).performClick();

        // On success the form finishes and opens Home.
        waitFor(() -> details.isFinishing());
        opened(details, HomeActivity.class);
        // The new request's id comes from the web service's request list for this user's bearer
        // token. The backend record must then show status 1, provider 3 (list index 2), the note,
        // and an uploaded image byte-identical to the picked file.
        Model.Request request = backend.getRequest(InjectorUtils.provideCVWebService()
                .getRequest("Bearer " + user.getApiToken()).execute().body().getResult().get(0).getId());
        assertEquals(1, request.getStatus());
        assertEquals(3, request.getProviderId());
        assertEquals("CBC please", request.getNote());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(prescription.toPath()),
                Files.readAllBytes(backend.publicDir().resolve(request.getImage()))));
    }

    @Test
    public void addRequestChecksEachFieldInTurn() {
        // isDataValid returns the message for the first bad field; each call empties one field, in
        // the order name, phone, notes and prescription path, so every message is reached.
        AddRequestViewModel viewModel = new AddRequestViewModel();
        assertEquals("من فضلك ادخل الاسم ", viewModel.isDataValid("", "1", "d", 3, "t", "/p"));
        assertEquals("من فضلك أدخل رقم الهاتف", viewModel.isDataValid("n", "", "d", 3, "t", "/p"));
        assertEquals("من فضلك اكتب ملاحظاتك ", viewModel.isDataValid("n", "1", "", 3, "t", "/p"));
        assertEquals("من فضلك أرفق صورة الروشتة", viewModel.isDataValid("n", "1", "d", 3, "t", ""));
    }
}
