/*
 * Builds MainActivity through its full lifecycle and steps the main looper so the menu drawer
 * finishes sliding in. It then walks the decor view, printing each visible non-empty text, and
 * draws the same view into a bitmap that is written as a PNG. The qualifiers fix the screen at 411
 * by 731 dp, and native graphics mode makes the drawing produce real pixels, so the image has the
 * size and look of such a phone.
 */
package nine.controller;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import nine.controller.activity.MainActivity;

/**
 * The README's start command (mvn test -Dtest=StartApp): the host starts MainActivity as a
 * launcher would; the texts its screen shows are printed and the screen is saved as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        // Sixty steps of 16 ms give the drawer about 960 ms of looper time, with computeScroll
        // advancing its slide at each step.
        for (int i = 0; i < 60; i++) { // let the drawer slide in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getTitle() + ": texts on the main screen ===");
        printTexts(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen saved as " + png.getAbsolutePath() + " ===");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any of its ancestors is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
