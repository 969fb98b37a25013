package jallera.com.sms;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jallera.com.sms.Activities.UIContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the backend stand-in, runs the launcher under Robolectric,
 * signs in as the seeded user named by -Dsms.user (default: the student) and saves a PNG of the
 * main screen it reaches to target/screens/&lt;user&gt;.png. Run only on demand (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void signInAndSaveTheScreen() throws Exception {
        String user = System.getProperty("sms.user", AppDriver.STUDENT);
        AppDriver.resetBackend();
        UIContainer main = AppDriver.signIn(user);
        // Waits a fixed three seconds of wall-clock time whatever the screen does, so content that
        // arrives after sign-in is in the picture.
        long until = System.currentTimeMillis() + 3000;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > until);
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come only from the NATIVE graphics mode set above; without it the saved PNG
        // would be blank.
        root.draw(new Canvas(bitmap));
        // The user value goes into the file name as given.
        File png = new File("target/screens/" + user + ".png");
        // Creates target/screens on the first run; fails only if it neither exists nor can be
        // made.
        assertTrue(png.getParentFile().isDirectory() || png.getParentFile().mkdirs());
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Signed in as " + user + "; screen saved to " + png.getAbsolutePath());
    }
}
