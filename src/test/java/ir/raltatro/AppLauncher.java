/*
 * Launches the app from its launcher intent under Robolectric against the stub server. It saves a
 * picture of the splash and then of the screen the splash leads to.
 */
package ir.raltatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import ir.solveMex.NotifService;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches the app as the launcher would, with the stub server, and saves each screen under target/screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        AppHost.startStub();
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage("ir.raltatro");
        Activity splash = AppHost.open(Splash.class, launch);
        AppHost.snapshot(splash, "1-splash");
        // Moves the paused main looper's clock on by 1.5 s, so work the splash posted up to then
        // runs before the started service and activity are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent service = shadowOf(AppHost.app()).getNextStartedService();
        // Robolectric only records a started service, so the service is built and given one start
        // command by hand.
        Robolectric.buildService(NotifService.class, service).create().startCommand(0, 1);
        // Opens whatever activity was asked for last, which is snapshotted as the table of
        // contents.
        Activity contents = AppHost.follow();
        AppHost.snapshot(contents, "2-table-of-contents");
        System.out.println("started " + contents.getClass().getName() + "; screens in target/screens");
    }
}
