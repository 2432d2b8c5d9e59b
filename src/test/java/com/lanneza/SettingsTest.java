/*
 * Drives the Settings screens end to end under Robolectric against the backend that AppTest
 * exposes as backend. Each UI test signs in, opens the home screen, switches to the settings tab
 * and clicks a row. That row leads to edit profile, change password or contact us, where the test
 * fills fields, saves and checks what the backend stored. Helpers build on each other: settings()
 * shows the tab, open() clicks a row and takes the started activity, and fill() and shown() write
 * and read EditTexts by id in matching order. Validation tests call the view models directly and
 * compare the returned messages, while the share and rate test reads the intents the home activity
 * starts.
 */
package com.lanneza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.lanneza.common.InjectorUtils;
import com.lanneza.common.SessionManagement;
import com.lanneza.home.HomeActivity;
import com.lanneza.settings.changePass.view.ChangePassActivity;
import com.lanneza.settings.changePass.viewModel.ChangePassViewModel;
import com.lanneza.settings.contactUs.view.ContactUsActivity;
import com.lanneza.settings.contactUs.viewModel.ContactUsViewModel;
import com.lanneza.settings.editProfile.view.EditProfileActivity;
import com.lanneza.settings.editProfile.viewModel.UpdateUserViewModel;
import com.lanneza.signUp.model.SignUpResult;
import com.lanneza.stubs.backend.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/** Jobs 14-16 and 18, from the Settings page. */
public class SettingsTest extends AppTest {

    /**
     * Starts HomeActivity with an empty intent and clicks the settings item. Idling the main
     * looper then runs the posted work, so the settings rows are in the view tree before a caller
     * clicks one.
     */
    private static HomeActivity settings() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        home.findViewById(R.id.nav_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Clicks the given row on a fresh settings page and passes the home activity to next(), which
     * callers rely on to return the started activity of the given type, e.g. R.id.change_pass
     * gives ChangePassActivity.
     */
    private static <T extends Activity> T open(int row, Class<T> type) {
        HomeActivity home = settings();
        home.findViewById(row).performClick();
        return next(home, type);
    }

    /**
     * Sets the field ids[i] to texts[i] pair by pair. The loop runs over ids, so texts needs at
     * least as many entries or the test ends with ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity a, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(texts[i]);
    }

    private static String shown(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        // Joins the field texts with single spaces and no leading space; first name "Mona" and
        // last name "Ali" give "Mona Ali".
        for (int id : ids) out.append(out.length() > 0 ? " " : "").append(((EditText) a.findViewById(id)).getText());
        return out.toString();
    }

    /** Picks a new photo from the gallery through the photo dialog. */
    private static File pick(Activity edit, int seed) throws Exception {
        File file = photo(seed);
        // Gives MediaStoreProvider this file's path, so the media row behind the content URI below
        // carries it.
        MediaStoreProvider.path = file.getPath();
        // The seed is also the media row id in the URI, so each pick uses its own URI (…/media/1,
        // …/media/2).
        choose(edit, Uri.parse("content://media/external/images/media/" + seed));
        return file;
    }

    /**
     * Acts like the user: clicking the photo opens a dialog, and its gallery button starts an
     * activity for result. The picked URI is then returned as RESULT_OK for that same intent. The
     * gallery click must come first, or there is no started intent to answer.
     */
    private static void choose(Activity edit, Uri picked) {
        edit.findViewById(R.id.UserImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
    }

    /**
     * Compares the local file byte by byte with the stored upload, found by resolving the user's
     * image path under backend.publicDir().
     */
    private static void assertUploaded(String email, File file) throws Exception {
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                Files.readAllBytes(backend.publicDir().resolve(backend.findUserByEmail(email).getImage())));
    }

    @Test
    public void editProfileUploadsThePickedPhotoAndSavesTheFields() throws Exception {
        String email = signIn().getEmail();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Grants both storage permissions, so the application reports them as held when the photo
        // flow runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        EditProfileActivity edit = open(R.id.edit_profile, EditProfileActivity.class);
        // The form opens filled from the signed-in user: first name, last name, phone and email,
        // joined by shown().
        assertEquals("Mona Ali 0100000000 " + email, shown(edit, R.id.fname_et, R.id.lname_et, R.id.phone_et, R.id.email_et));

        File first = pick(edit, 1);
        // The upload completes asynchronously. Waiting until the stored user has an image keeps
        // assertUploaded from resolving a null path.
        waitFor(() -> backend.findUserByEmail(email).getImage() != null);
        assertUploaded(email, first);
        // Each upload gets a new file name, so a changed image path is how the next wait knows the
        // following upload landed. The value is copied into a local because the lambda needs an
        // effectively final variable.
        String firstImage = backend.findUserByEmail(email).getImage();
        File second = pick(edit, 2);
        waitFor(() -> !firstImage.equals(backend.findUserByEmail(email).getImage()));
        assertUploaded(email, second);
        String secondImage = backend.findUserByEmail(email).getImage();
        // A picked file that has no media store row, and so no file path column, is sent too.
        File third = photo(3);
        choose(edit, Uri.fromFile(third));
        waitFor(() -> !secondImage.equals(backend.findUserByEmail(email).getImage()));
        assertUploaded(email, third);

        // Only name and phone are changed; the email field keeps its value.
        fill(edit, new int[]{R.id.fname_et, R.id.lname_et, R.id.phone_et}, "Salma", "Hassan", "0111111111");
        edit.findViewById(R.id.save_btn).performClick();
        // The activity finishes once the update is done, so isFinishing marks completion.
        waitFor(edit::isFinishing);
        Model.User saved = backend.findUserByEmail(email);
        // Gender "2" and area id "1" are expected next to the new name and phone, so the save must
        // keep them.
        assertEquals("Salma Hassan 0111111111 2 1", String.join(" ", saved.getFirstName(), saved.getLastName(),
                saved.getPhone(), saved.getGender(), saved.getAreaId()));
        // The stored session is checked too, so the app must write the new values locally as well
        // as to the server.
        HashMap<String, String> session = new SessionManagement(edit).getUserSignUpData();
        assertEquals("Salma Hassan 0111111111 " + email, String.join(" ", session.get("key_Fname"),
                session.get("key_Lname"), session.get("key_phone"), session.get("key_email")));
        // Reopening the screen must load the stored photo into UserImage. It is polled because the
        // image arrives asynchronously.
        EditProfileActivity again = open(R.id.edit_profile, EditProfileActivity.class);
        waitFor(() -> showsPhoto(again.findViewById(R.id.UserImage)));
    }

    @Test
    public void editProfileChecksNameAndPhone() {
        // Only the empty first-name case and the empty-phone case are checked, each with every
        // other argument non-empty.
        UpdateUserViewModel viewModel = new UpdateUserViewModel();
        assertEquals("من فضلك ادخل الاسم ", viewModel.isUpdateDataValid("", "b", "1", "2", "1", "t"));
        assertEquals("من فضلك ادخل رقم الهاتف ", viewModel.isUpdateDataValid("a", "b", "", "2", "1", "t"));
    }

    /**
     * Old, new and confirm in that order, matching the text arrays given to fill() and the order
     * of words shown() returns.
     */
    private static final int[] PASSWORDS = {R.id.old_password_et, R.id.new_password_et, R.id.confirm_password_et};

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndChangesWithTheRightOne() throws Exception {
        String email = signIn().getEmail();
        ChangePassActivity change = open(R.id.change_pass, ChangePassActivity.class);
        // A wrong old password must show the refusal text, leave all three fields as typed and
        // keep the screen open, and the stored password stays secret123.
        fill(change, PASSWORDS, "wrong-pass", "newsecret1", "newsecret1");
        change.findViewById(R.id.save_btn).performClick();
        waitFor(() -> texts(change).contains("لم يتم التغيير"));
        assertEquals("wrong-pass newsecret1 newsecret1", shown(change, PASSWORDS));
        assertFalse(change.isFinishing());
        assertEquals("secret123", backend.findUserByEmail(email).getPassword());

        fill(change, PASSWORDS, "secret123", "newsecret1", "newsecret1");
        // Inside offline() the save must end with the button enabled and the progress bar hidden,
        // so a failed call leaves the form usable for the retry below.
        offline(() -> {
            change.findViewById(R.id.save_btn).performClick();
            waitFor(() -> change.findViewById(R.id.save_btn).isEnabled() && !change.findViewById(R.id.progress_bar).isShown());
        });
        change.findViewById(R.id.save_btn).performClick();
        waitFor(change::isFinishing);
        // Confirms the change through the app's own web service client: logging in with the new
        // password must return status true.
        assertTrue(InjectorUtils.provideCVWebService().login(email, "newsecret1").execute().body().getStatus());
    }

    @Test
    public void changePasswordChecksEachFieldInTurn() {
        // Arguments are new, confirm, old. Checks come in order: empty new password, length under
        // 8 (7 characters fail, 8 pass), empty confirmation, mismatch, then empty old password.
        // Each case keeps the earlier fields valid, so exactly one check fails.
        ChangePassViewModel viewModel = new ChangePassViewModel();
        assertEquals("من فضلك أدخل كلمة المرور الجديده", viewModel.isDataValid("", "", "old", "t"));
        assertEquals("من فضلك ادخل كلمة مرور لا تقل عن 8 أحرف أو أرقام", viewModel.isDataValid("1234567", "1234567", "old", "t"));
        assertEquals("من فضلك قم بتاكيد كلمة المرور ", viewModel.isDataValid("12345678", "", "old", "t"));
        assertEquals(" تأكيد كلمة المرور لا تساوي كلمة المرور الجديدة", viewModel.isDataValid("12345678", "12345679", "old", "t"));
        assertEquals("من فضلك أدخل كلمة المرور القديمة", viewModel.isDataValid("12345678", "12345678", "", "t"));
    }

    @Test
    public void contactUsSendsTheMessageFromTheSessionEmail() throws Exception {
        SignUpResult user = signIn();
        ContactUsActivity contact = open(R.id.contact_us, ContactUsActivity.class);
        // The email field is prefilled with the signed-in user's email.
        assertEquals(user.getEmail(), shown(contact, R.id.email_contact_us_et));
        fill(contact, new int[]{R.id.phone_number_et, R.id.subject_et, R.id.message_et}, "0100000009", "Late", "No answer yet");
        // Same offline pattern as in the change-password test: the failed send must leave the form
        // ready to send again.
        offline(() -> {
            contact.findViewById(R.id.save_btn).performClick();
            waitFor(() -> contact.findViewById(R.id.save_btn).isEnabled() && !contact.findViewById(R.id.progress_bar).isShown());
        });
        contact.findViewById(R.id.save_btn).performClick();
        waitFor(contact::isFinishing);
        // Finds the message by the signed-in user's id; get() fails the test if none was stored.
        Model.ContactMessage sent = backend.getContactMessages().stream()
                .filter(m -> m.getUserId() == user.getId()).findFirst().get();
        assertEquals(user.getEmail() + " 0100000009 Late No answer yet",
                String.join(" ", sent.getEmail(), sent.getPhone(), sent.getSubject(), sent.getMessage()));
    }

    @Test
    public void contactUsChecksEachFieldInTurn() {
        ContactUsViewModel viewModel = new ContactUsViewModel();
        assertEquals("من فضلك اكتب البريد الالكترونى", viewModel.isDataValid("", "1", "s", "m", "t"));
        assertEquals("من فضلك اكتب بريد الكترونى صحيح", viewModel.isDataValid("a@b", "1", "s", "m", "t"));
        assertEquals("من فضلك ادخل رقم الهاتف ", viewModel.isDataValid("a@b.com", "", "s", "m", "t"));
        assertEquals("من فضلك اكتب عنوان الرسالة", viewModel.isDataValid("a@b.com", "1", "", "m", "t"));
        assertEquals("من فضلك اكتب رسالتك", viewModel.isDataValid("a@b.com", "1", "s", "", "t"));
    }

    /**
     * Removes the next started intent from the activity's queue and joins its action and data URI.
     * Each call takes one intent, so calls must pair one for one with the clicks.
     */
    private static String actionAndData(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void shareSendsTheStoreLinkAndRateOpensTheStoreOrItsWebPage() throws Exception {
        signIn();
        HomeActivity home = settings();
        home.findViewById(R.id.share_app).performClick();
        // Share starts a chooser that wraps an ACTION_SEND intent of type text/plain. The three
        // strings are joined so a single assertion checks them all.
        Intent chooser = shadowOf(home).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND + "text/plain", chooser.getAction() + send.getAction() + send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.lanneza"));

        home.findViewById(R.id.rate_app).performClick();
        // With activity checking off, which is Robolectric's default, the first rate click starts
        // the market: URI intent even though nothing resolves it.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.lanneza", actionAndData(home));
        // No store app, a browser only: the web page opens.
        String web = "http://play.google.com/store/apps/details?id=com.lanneza";
        // Makes only the web page intent resolvable and turns activity checking on. The market:
        // intent then no longer resolves, and the next click is expected to start the web page
        // instead.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.rate_app).performClick();
        assertEquals(Intent.ACTION_VIEW + " " + web, actionAndData(home));
    }
}
