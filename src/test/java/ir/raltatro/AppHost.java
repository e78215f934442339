package ir.raltatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import stubs.StubServer;

/** Plays Android's part for the tests and the start: starts what the app asks for and waits for it. */
final class AppHost {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void startStub() throws IOException {
        StubServer.start(80);
    }

    /** The device's player: every audio file the app hands it plays for one second. */
    static void audioDevice() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the activity the app asked for last. */
    @SuppressWarnings("unchecked")
    static Activity follow() throws ClassNotFoundException {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Runs the main thread until the condition holds, while background tasks go on. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!done.getAsBoolean())
            throw new AssertionError("timed out");
    }

    static void snapshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
