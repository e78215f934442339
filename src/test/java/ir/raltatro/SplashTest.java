/*
 * Opens the splash screen and checks three things in order: the database file has been copied,
 * NotifService has started, and after 1.5 seconds of looper time the splash finishes and the
 * contents screen comes next.
 */
package ir.raltatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import ir.solveMex.NotifService;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void splashCopiesTheDatabaseStartsTheServiceAndOpensTheContents() throws Exception {
        Activity splash = AppHost.open(Splash.class, null);
        assertTrue(AppHost.app().getDatabasePath("quran.smf").length() > 1000000);
        assertEquals(NotifService.class.getName(), shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
        // idleFor moves the paused looper's clock forward and runs what was posted for that time,
        // so a longer splash delay fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
        assertTrue(AppHost.follow() instanceof TableOfContents);
    }
}
