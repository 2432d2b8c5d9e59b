package com.lanneza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import com.lanneza.common.InjectorUtils;
import com.lanneza.common.SessionManagement;
import com.lanneza.signUp.model.SignUpResult;
import com.lanneza.stubs.backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Runs the app in Robolectric against the backend stand-in, started once on a free localhost
 * port; the app's base URL setting points at it, and Java's HTTP proxy setting sends the image
 * hosts the app names there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("lanneza.base_url", "http://localhost:" + backend.port() + "/api/");
            // The fixed image hosts the app names are reached through the stand-in, as Java's HTTP proxy.
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
    }

    /** Material keeps its snackbar queue in a static: one left shown by an earlier test would hold this test's back. */
    @Before
    public void forgetEarlierSnackbars() throws Exception {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Runs the steps while the stand-in's port is closed, as when the connection is lost. */
    protected static void offline(Runnable steps) {
        backend.disconnect();
        try {
            steps.run();
        } finally {
            backend.reconnect();
        }
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.com";
    }

    /** Signs up a new user on the server and keeps the session as the login screen does. */
    protected static SignUpResult signIn() throws Exception {
        String email = newEmail();
        SignUpResult user = InjectorUtils.provideCVWebService().setSignUp("Mona", "Ali", email, "0100000000", "2",
                "secret123", "secret123", "3", "1").execute().body().getResult();
        new SessionManagement(RuntimeEnvironment.getApplication()).createSignUpSession(user.getApiToken(),
                String.valueOf(user.getId()), user.getFirstName(), user.getLastName(), user.getEmail(), "secret123",
                user.getPhone(), user.getAreaId(), true, user.getImage(), user.getGender());
        return user;
    }

    /** A small real PNG, different for each seed. */
    protected static File photo(int seed) throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(seed % 40, seed % 30, 0xFFFFFF);
        File file = File.createTempFile("photo" + seed, ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Whether the view shows a loaded test photo: those are black in the middle, the placeholders are not. */
    protected static boolean showsPhoto(ImageView view) {
        Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        return shown != null && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.BLACK;
    }

    /** A request of the signed-in user, stored on the server as the request form sends it. */
    protected static int addRequest(SignUpResult user, String details) throws Exception {
        File file = photo(details.length());
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        return InjectorUtils.provideCVWebService().addRequest(3, "Mona", "0100000000", details,
                "Bearer " + user.getApiToken(), image).execute().body().getResult().getId();
    }

    /** Lays the list out and gives its row at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void clickItem(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the screen the activity started next, which must be of the type. */
    protected static Intent opened(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the activity started next. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(type, opened(from, type));
    }

    /** Every text the view tree shows, snackbars included. */
    protected static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
