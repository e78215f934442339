/*
 * Opens the contents screen on a new database after AppHost.startStub, then waits until the
 * settings preference sendReport holds the string "true".
 */
package ir.raltatro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    @Test
    public void tableOfContentsReportsTheDeviceOnceAnswered() throws Exception {
        new DBOpenHelper(AppHost.app()).createDatabase();
        AppHost.startStub();
        AppHost.open(TableOfContents.class, null);
        AppHost.waitFor(() -> "true".equals(AppHost.app().getSharedPreferences("settings", 0).getString("sendReport", "")));
    }
}
