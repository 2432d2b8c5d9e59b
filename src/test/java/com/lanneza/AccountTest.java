/*
 * Robolectric tests that drive the account screens against the backend server that AppTest starts:
 * the intro and terms, sign-up, login, forgotten password and logout. Tests create their own users
 * with signIn or newEmail, so no test depends on an account another test made. They check the
 * screens (shown texts, started activities, button states) as well as what reached
 * SessionManagement or the server. Server replies arrive asynchronously, so each assertion about
 * their effects first waits on waitFor, which keeps idling the main looper.
 */
package com.lanneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanneza.common.SessionManagement;
import com.lanneza.home.HomeActivity;
import com.lanneza.introScreen.ConditionActivity;
import com.lanneza.introScreen.IntroActivity;
import com.lanneza.login.ViewModel.LoginViewModel;
import com.lanneza.login.view.ForgetPassActivity;
import com.lanneza.settings.LogoutFragment;
import com.lanneza.signUp.model.SignUpResult;
import com.lanneza.signUp.view.SignUpActivity;
import com.lanneza.signUp.viewModel.SignUpViewModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

/** Jobs 1-4 and 17: start, sign up, log in, forgot password, log out. */
public class AccountTest extends AppTest {

    /**
     * Runs IntroActivity to the resumed, visible state through AppTest.start.
     */
    private static IntroActivity intro() {
        return start(IntroActivity.class, new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
    }

    /**
     * Sets the text directly, so the field's text watchers fire, but no key or focus events
     * happen.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Builds a new SessionManagement on each call, so a waitFor condition sees what the app has
     * saved since the last poll.
     */
    private static HashMap<String, String> session() {
        return new SessionManagement(RuntimeEnvironment.getApplication()).getUserSignUpData();
    }

    @Test
    public void startShowsThreeOnboardingPagesAndTheTerms() throws Exception {
        IntroActivity intro = intro();
        // The pager and its tab indicator must agree on three pages.
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(3, ((TabLayout) intro.findViewById(R.id.tab_indicator)).getTabCount());
        // texts collects only shown views, so this also proves the page is on screen, not just
        // present in the adapter.
        assertTrue(texts(intro).contains("اضف طلبك"));

        intro.findViewById(R.id.terms_and_conditions).performClick();
        ConditionActivity terms = next(intro, ConditionActivity.class);
        // A shadowed WebView only records the URL, so this assertion would pass even for a missing
        // file; the next line checks that the asset exists and is not empty.
        assertEquals("file:///android_asset/myfile.html",
                shadowOf((WebView) terms.findViewById(R.id.terms_tv)).getLastLoadedUrl());
        assertTrue(terms.getAssets().open("myfile.html").available() > 0);
    }

    @Test
    public void signUpFillsAreasOfTheChosenCityAndOpensHome() {
        IntroActivity intro = intro();
        intro.findViewById(R.id.have_no_account).performClick();
        SignUpActivity signUp = next(intro, SignUpActivity.class);
        Spinner city = signUp.findViewById(R.id.citySpinner);
        Spinner area = signUp.findViewById(R.id.areaSpinner);
        // Cities load from the server. Position 0 is not a real choice: the test picks from
        // position 1 and treats 0 as nothing chosen, so a count above one means the list arrived.
        waitFor(() -> city.getAdapter().getCount() > 1);
        // The female option must reach the server as gender 2, asserted below.
        signUp.findViewById(R.id.female_container).performClick();
        String email = newEmail();
        type(signUp.getWindow().getDecorView(), R.id.name_et, "Mona");
        type(signUp.getWindow().getDecorView(), R.id.last_name_et, "Ali");
        type(signUp.getWindow().getDecorView(), R.id.email_et, email);
        type(signUp.getWindow().getDecorView(), R.id.phone_et, "0100000001");
        type(signUp.getWindow().getDecorView(), R.id.pass_et, "secret123");
        city.setSelection(1);
        // Picking a city starts a separate load of its areas, so that list is awaited on its own.
        waitFor(() -> area.getAdapter().getCount() > 1);
        area.setSelection(1);
        // The spinner reports a choice after its next layout: let it, as a user's pause does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Another city's areas replace the chosen one, which must be chosen again.
        city.setSelection(2);
        // Switching the city reloads the areas and resets the choice to position 0.
        waitFor(() -> area.getSelectedItemPosition() == 0);
        signUp.findViewById(R.id.sign_up_btn).performClick();
        // The submit must fail on the area check, which proves the earlier area was not carried
        // over to the new city.
        waitFor(() -> texts(signUp).contains("من فضلك أدخل منطقه سكنك"));
        area.setSelection(1);
        signUp.findViewById(R.id.sign_up_btn).performClick();

        // The token appears only after the server answers and the app saves the session, so
        // navigation is checked only once it is there.
        waitFor(() -> session().get("key_token") != null);
        opened(signUp, HomeActivity.class);
        assertEquals(backend.findUserByEmail(email).getApiToken(), session().get("key_token"));
        assertEquals("2", backend.findUserByEmail(email).getGender());
        // key_city holds the area id the server stored; it must not be 0, which validation rejects
        // as no area.
        assertEquals(backend.findUserByEmail(email).getAreaId(), session().get("key_city"));
        assertTrue(!"0".equals(session().get("key_city")));
    }

    @Test
    public void signUpListsEachCityOnceAfterARotation() {
        // Built through a controller, unlike start, so that recreate can replay a rotation on the
        // same activity.
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        waitFor(() -> signUp.get().<Spinner>findViewById(R.id.citySpinner).getAdapter().getCount() > 1);
        int cities = signUp.get().<Spinner>findViewById(R.id.citySpinner).getAdapter().getCount();
        // Offline, the new screen shows only the answer the old one got.
        offline(() -> {
            signUp.recreate();
            // An equal count means no city is listed twice after recreation.
            assertEquals(cities, signUp.get().<Spinner>findViewById(R.id.citySpinner).getAdapter().getCount());
        });
    }

    @Test
    public void signUpWithAUsedEmailShowsTheRefusal() throws Exception {
        // signIn registers a user whose email this test then tries to reuse.
        SignUpResult user = signIn();
        SignUpActivity signUp = start(SignUpActivity.class, new Intent());
        waitFor(() -> ((Spinner) signUp.findViewById(R.id.citySpinner)).getAdapter().getCount() > 1);
        signUp.findViewById(R.id.male_container).performClick();
        View root = signUp.getWindow().getDecorView();
        type(root, R.id.name_et, "Other");
        type(root, R.id.last_name_et, "User");
        type(root, R.id.email_et, user.getEmail());
        type(root, R.id.phone_et, "0100000002");
        type(root, R.id.pass_et, "secret123");
        ((Spinner) signUp.findViewById(R.id.citySpinner)).setSelection(1);
        waitFor(() -> ((Spinner) signUp.findViewById(R.id.areaSpinner)).getAdapter().getCount() > 1);
        ((Spinner) signUp.findViewById(R.id.areaSpinner)).setSelection(1);
        signUp.findViewById(R.id.sign_up_btn).performClick();
        waitFor(() -> texts(signUp).contains("هذا الايميل مستخدم من قبل"));
        // After the refusal the button must be usable again and no other screen may have opened.
        assertTrue(signUp.findViewById(R.id.sign_up_btn).isEnabled());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void signUpChecksEachFieldInTurn() {
        // Each call breaks exactly one field and keeps the others valid, so the expected message
        // belongs to that field's check.
        SignUpViewModel viewModel = new SignUpViewModel();
        // The fifth argument is the gender; 0 means none chosen, while 1 passes in every other
        // case.
        assertEquals("من فضلك حدد النوع", viewModel.isSignUpDataValid("a", "b", "a@b.com", "1", "0", "12345678", "12345678", "3", "5"));
        assertEquals("من فضلك ادخل الاسم الاول", viewModel.isSignUpDataValid("", "b", "a@b.com", "1", "1", "12345678", "12345678", "3", "5"));
        assertEquals("من فضلك ادخل الاسم الثانى", viewModel.isSignUpDataValid("a", "", "a@b.com", "1", "1", "12345678", "12345678", "3", "5"));
        assertEquals("من فضلك اكتب البريد الالكترونى", viewModel.isSignUpDataValid("a", "b", "", "1", "1", "12345678", "12345678", "3", "5"));
        assertEquals("من فضلك اكتب بريد الكترونى صحيح", viewModel.isSignUpDataValid("a", "b", "a@b", "1", "1", "12345678", "12345678", "3", "5"));
        assertEquals("من فضلك ادخل رقم الهاتف ", viewModel.isSignUpDataValid("a", "b", "a@b.com", "", "1", "12345678", "12345678", "3", "5"));
        // Empty password and confirmation must give the missing-password message, not the length
        // message.
        assertEquals("من فضلك أدخل كلمة المرور", viewModel.isSignUpDataValid("a", "b", "a@b.com", "1", "1", "", "", "3", "5"));
        // Seven characters are one below the eight-character minimum.
        assertEquals("من فضلك ادخل كلمة مرور لا تقل عن 8 أحرف أو أرقام", viewModel.isSignUpDataValid("a", "b", "a@b.com", "1", "1", "1234567", "1234567", "3", "5"));
        // Area id 0 counts as no area chosen.
        assertEquals("من فضلك أدخل منطقه سكنك", viewModel.isSignUpDataValid("a", "b", "a@b.com", "1", "1", "12345678", "12345678", "3", "0"));
    }

    /**
     * The tap swaps a fragment into the container; idling the looper commits that transaction
     * before the fragment is looked up.
     */
    private static Fragment openLogin(IntroActivity intro) {
        intro.findViewById(R.id.login_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return intro.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void logInKeepsTheServersSessionAndOpensHome() throws Exception {
        SignUpResult user = signIn();
        // With the session cleared, the values checked below can only come from the login reply,
        // not from signIn.
        new SessionManagement(RuntimeEnvironment.getApplication()).clear_session();
        IntroActivity intro = intro();
        View login = openLogin(intro).getView();
        type(login, R.id.email_et, user.getEmail());
        type(login, R.id.password_et, "secret123");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> session().get("key_token") != null);
        opened(intro, HomeActivity.class);
        // The session keeps the id as text, hence String.valueOf.
        assertEquals(String.valueOf(user.getId()), session().get("key_id"));
        assertEquals(user.getEmail(), session().get("key_email"));
    }

    @Test
    public void logInWithAWrongPasswordShowsTheErrorAndReenablesTheButton() throws Exception {
        SignUpResult user = signIn();
        IntroActivity intro = intro();
        View login = openLogin(intro).getView();
        type(login, R.id.email_et, user.getEmail());
        // The user exists, so only the password is wrong and the server must refuse.
        type(login, R.id.password_et, "wrong-password");
        login.findViewById(R.id.login_btn).performClick();
        // Checked before the looper runs: the click disables the button at once, while the request
        // is still pending.
        assertTrue(!login.findViewById(R.id.login_btn).isEnabled());
        waitFor(() -> texts(intro).contains("يوجد خطأ فى البريد الالكترونى / كلمة المرور"));
        // The button comes back only once the error reply has been handled.
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void logInChecksEmailAndPassword() {
        // No web service is set, so only failing inputs can be used here: a valid pair would reach
        // login and dereference the null service.
        LoginViewModel viewModel = new LoginViewModel();
        assertEquals("من فضلك اكتب البريد الالكترونى", viewModel.isLoginDataValid("", "x"));
        // Without an @ the address fails the email pattern.
        assertEquals("من فضلك اكتب بريد الكترونى صحيح", viewModel.isLoginDataValid("mona.mail.com", "x"));
        assertEquals("من فضلك أدخل كلمة المرور", viewModel.isLoginDataValid("mona@mail.com", ""));
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmails() throws Exception {
        SignUpResult user = signIn();
        IntroActivity intro = intro();
        openLogin(intro).getView().findViewById(R.id.forget_pass).performClick();
        ForgetPassActivity forget = next(intro, ForgetPassActivity.class);
        View root = forget.getWindow().getDecorView();

        // A tap with the field still empty must give the empty-email message.
        forget.findViewById(R.id.restore_btn).performClick();
        waitFor(() -> texts(forget).contains("من فضلك أدخل البريد الاكترونى"));
        type(root, R.id.email_forget_et, user.getEmail());
        forget.findViewById(R.id.restore_btn).performClick();
        // A registered email gives the message that a new password is on its way.
        waitFor(() -> texts(forget).contains("سيتم إرسال كلمة مرور جديده الى بريدك الالكترونى خلال دقائق"));
        // A fresh random email is unknown to the server and must give the not-found message.
        type(root, R.id.email_forget_et, newEmail());
        forget.findViewById(R.id.restore_btn).performClick();
        waitFor(() -> texts(forget).contains("هذا البريد الالكترونى غير موجود , حاول مرة أخرى"));
    }

    /**
     * Opens settings, taps logout and idles after each tap so the fragment and its dialog are in
     * place; the dialog fragment is then found under the empty tag.
     */
    private static LogoutFragment openLogout(HomeActivity home) {
        home.findViewById(R.id.nav_settings).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        home.findViewById(R.id.logout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (LogoutFragment) home.getSupportFragmentManager().findFragmentByTag("");
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToTheIntro() throws Exception {
        signIn();
        HomeActivity home = start(HomeActivity.class, new Intent());
        LogoutFragment logout = openLogout(home);
        // Cancel must close the dialog and leave the session's token in place.
        logout.getView().findViewById(R.id.cancel_btn).performClick();
        assertTrue(!logout.getDialog().isShowing());
        assertNotNull(session().get("key_token"));

        // A new dialog is opened, because the cancelled one was dismissed.
        logout = openLogout(home);
        logout.getView().findViewById(R.id.logout_btn).performClick();
        // The token must be gone as soon as logout is tapped, with no server reply awaited.
        assertNull(session().get("key_token"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may have been started first, so intents are skipped until the intro's
        // appears or none are left.
        while (started != null && !started.getComponent().getClassName().equals(IntroActivity.class.getName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(started);
        // CLEAR_TASK leaves the intro as the only screen, so back cannot return to the home
        // screen.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
