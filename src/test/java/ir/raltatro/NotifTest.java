/*
 * Checks the notice flow end to end. The service polls the stub server and stores new notices, a
 * later poll adds none, and the archive lists them, opens one with its image and deletes them all.
 * stored() counts the rows kept in the database.
 */
package ir.raltatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import ir.solveMex.NotifService;
import ir.tordavex.AsyncGetInfo;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotifTest {
    /**
     * Opens and closes its own connection on each call, so it is safe to poll from waitFor.
     */
    static int stored() {
        DBOpenHelper db = new DBOpenHelper(AppHost.app());
        db.openDatabase();
        int n = db.getNotifSummery().size();
        db.close();
        return n;
    }

    @Test
    public void serviceStoresNewNoticesWhichAreListedShownAndDeleted() throws Exception {
        new DBOpenHelper(AppHost.app()).createDatabase();
        AppHost.startStub();
        NotifService service = Robolectric.buildService(NotifService.class).create().startCommand(0, 1).get();
        // The first poll stores the stub server's two notices.
        AppHost.waitFor(() -> stored() == 2);
        // the next poll, 30 s on, sends the ids it holds and gets nothing twice
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Waits until the second poll has finished before counting again.
        AppHost.waitFor(() -> !(Boolean) ReflectionHelpers.getField(service, "isAsyncRunning"));
        // Still two, so the repeated notices were not stored twice.
        assertEquals(2, stored());
        // The poll URL points at the stub server's host.
        assertEquals("http://notices.example/sci-unclude/mobile_notifications.php", ReflectionHelpers.getStaticField(AsyncGetInfo.class, "jsonUrl"));
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // New notices are announced under notification id 1 with the info_notif layout.
        assertEquals(R.layout.info_notif, shadowOf(nm).getNotification(1).contentView.getLayoutId());

        NotifArchiveActivity archive = AppHost.open(NotifArchiveActivity.class, null);
        ListView rows = (ListView) archive.findViewById(R.id.lv_notif_archive);
        assertEquals(2, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).performClick();
        NotifContentActivity content = (NotifContentActivity) AppHost.follow();
        String title = ((TextView) content.findViewById(R.id.tv_notif_act_title)).getText().toString();
        // The actual title is passed as the failure message.
        assertTrue(title, title.endsWith("جستجو در ترجمه"));
        ImageView image = (ImageView) content.findViewById(R.id.iv_notif_act);
        // The image arrives in the background, so its bitmap is waited for.
        AppHost.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        archive.findViewById(R.id.lay_select_all).performClick();
        archive.findViewById(R.id.lay_Del_notif).performClick();
        // Select-all then delete removes every stored notice.
        assertEquals(0, stored());
    }

    @Test
    public void aNoticeThatIsGoneOpensWithNoLinkToFollow() throws Exception {
        new DBOpenHelper(AppHost.app()).createDatabase();
        // Id 99 is not in the freshly copied database.
        NotifContentActivity content = AppHost.open(NotifContentActivity.class, new Intent().putExtra("InfoNotifID", 99));
        content.findViewById(R.id.tv_notif_link).performClick();
        // With no notice there is no link, so the click starts nothing.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }
}
