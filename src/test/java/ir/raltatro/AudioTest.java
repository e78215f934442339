/*
 * Drives audio download, extraction and playback through the real screens, with the stub server
 * and a media player in which every file lasts one second. Each test begins from a freshly copied
 * database. Playback time is moved on by advancing the main looper's clock.
 */
package ir.raltatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import java.io.File;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Before
    public void install() throws Exception {
        new DBOpenHelper(AppHost.app()).createDatabase();
        AppHost.startStub();
        AppHost.audioDevice();
    }

    /**
     * Advancing the clock is what lets the one-second shadow player reach the end of each file.
     */
    static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void downloadsExtractsAndPlaysASuraWithRepeatAndPause() throws Exception {
        // Written before the screen opens so the repeat count is read at start.
        AppHost.app().getSharedPreferences("settings", 0).edit().putInt("repeat", 2).commit();
        TableOfContents toc = AppHost.open(TableOfContents.class, null);
        ListView suras = (ListView) toc.findViewById(R.id.list_sure);
        // Lays out the list so getChildAt returns a real row.
        shadowOf(Looper.getMainLooper()).idle();
        suras.getChildAt(0).findViewById(R.id.img_telavat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // The download and extraction run in the background, and a recorded activity start marks
        // their end.
        AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download's progress notification is posted with id 1.
        assertEquals(R.layout.notification_layout, shadowOf(nm).getNotification(1).contentView.getLayoutId());

        MatnQuran m = (MatnQuran) AppHost.follow();
        // The extracted files are named by sura and aye, each three digits. 001007 is sura 1, aye
        // 7, the last aye of package 1@1-7.
        assertTrue(new File(AppHost.app().getFilesDir(), "unzip/001007.mp3").exists());
        play(10);
        MediaPlayer player = ReflectionHelpers.getField(m, "mediaPlayer");
        assertTrue(player.isPlaying());
        // With every file one second long, each further second moves intCurAye on: it is expected
        // to be 1 here and 2 after the next second.
        play(1000);
        assertEquals(1, (int) ReflectionHelpers.getField(m, "intCurAye"));
        play(1000);
        assertEquals(2, (int) ReflectionHelpers.getField(m, "intCurAye"));
        play(10);
        // Read from the field again so the check is on the player it holds now.
        player = ReflectionHelpers.getField(m, "mediaPlayer");
        assertTrue(player.isPlaying());
        m.findViewById(R.id.img_PausePlay).performClick();
        assertFalse(player.isPlaying());
    }

    @Test
    public void readingScreenDownloadsAndPlaysAnAyeOnAFreshInstall() throws Exception {
        TableOfContents toc = AppHost.open(TableOfContents.class, null);
        ListView suras = (ListView) toc.findViewById(R.id.list_sure);
        // Position 111 is the row of sura 112, and clicking its name opens the reading screen.
        suras.getAdapter().getView(111, null, suras).findViewById(R.id.tv_sureName).performClick();
        MatnQuran m = (MatnQuran) AppHost.follow();
        ListView list = (ListView) m.findViewById(R.id.matn_endList);
        // Position 2 of the reading list belongs to aye 2, which matches the extracted file
        // 112002.mp3 checked below.
        list.getAdapter().getView(2, null, list).findViewById(R.id.img_menu_single_play).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_single_play).performClick();
        // finalOutput stays null until the download reports back.
        AppHost.waitFor(() -> ReflectionHelpers.getField(m, "finalOutput") != null);
        assertEquals("DOWNLOADED", ReflectionHelpers.getField(m, "finalOutput"));
        assertTrue(new File(AppHost.app().getFilesDir(), "unzip/112002.mp3").exists());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(m, "mediaPlayer")).isPlaying());
    }

    @Test
    public void anInterruptedPackageDownloadIsAskedForAndDownloadedAgain() throws Exception {
        // An empty zip where the package download is stored, as a broken-off download would leave
        // it.
        File zip = new File(Environment.getExternalStorageDirectory(), "QuranLibrary/mansouri/1@1-7.zip");
        zip.getParentFile().mkdirs();
        zip.createNewFile();
        TableOfContents toc = AppHost.open(TableOfContents.class, null);
        // where a download that broke off after its first package leaves the counter
        ReflectionHelpers.setField(toc, "packageCounter", 1);
        ListView suras = (ListView) toc.findViewById(R.id.list_sure);
        shadowOf(Looper.getMainLooper()).idle();
        suras.getChildAt(0).findViewById(R.id.img_telavat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        // A non-empty file shows the package was fetched again over the empty one.
        assertTrue(zip.length() > 0);
    }

    @Test(expected = RuntimeException.class)
    public void aPackageThatCannotBeExtractedIsReported() {
        // No zip for 1@1-7 is placed in the files directory first, so extraction has nothing to
        // open and must throw.
        new CustomPackage(AppHost.app(), AppHost.app().getFilesDir().getPath(), "1@1-7").extractPkg();
    }

    @Test
    public void sureDownloadSavesTheChosenRecitation() throws Exception {
        SureDownload d = AppHost.open(SureDownload.class, null);
        GridView grid = (GridView) d.findViewById(R.id.grid);
        // The first grid item and then the first dialog choice start the download of
        // afasy_002_280.mp3 to external storage.
        grid.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        File mp3 = new File(Environment.getExternalStorageDirectory(), "afasy_002_280.mp3");
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download posts a notification whose id is the app_name string resource.
        AppHost.waitFor(() -> shadowOf(nm).getNotification(R.string.app_name) != null);
        AppHost.waitFor(() -> mp3.length() > 1000);
    }

    @Test
    public void sureDownloadWithoutANetworkOrAPlaceToSaveEndsQuietly() {
        File mp3 = new File(Environment.getExternalStorageDirectory(), "afasy_002_280.mp3");
        // Sends HTTP through a proxy on local port 9, so the download cannot connect.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        // Runs AsyncTasks inline, so the download has already ended when the click returns and the
        // next assert can be made at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SureDownload d = AppHost.open(SureDownload.class, null);
        try {
            ((GridView) d.findViewById(R.id.grid)).performItemClick(null, 0, 0);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            assertFalse(mp3.exists());
        } finally {
            // Cleared in finally so later tests get their network back even if an assert fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // a folder where the file goes: the file can't be written
        mp3.mkdirs();
        ((GridView) d.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The folder is left as it was and no exception escapes the click.
        assertTrue(mp3.isDirectory());
    }
}
