/*
 * Runs the launcher screen once for a manual look. It builds IntroActivity through its full
 * lifecycle, drains the main looper and prints every text that texts() collects. It then draws the
 * decor view into a bitmap and writes it as a PNG. NATIVE graphics mode makes the drawing produce
 * real pixels, and the qualifiers fix the screen size.
 */
package com.lanneza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanneza.introScreen.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (README: mvn -B test -Dtest=StartApp): the backend stand-in on a free port
 * (AppTest), the launcher activity, its texts printed and a screenshot in target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + System.getProperty("lanneza.base_url"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String text : texts(activity)) {
            System.out.println("Text: " + text);
        }
        View decor = activity.getWindow().getDecorView();
        // The decor size comes from the layout pass under the qualifiers: at xhdpi (2 px per dp),
        // 360×640 dp gives a 720×1280 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
