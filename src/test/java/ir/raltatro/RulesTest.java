/*
 * Checks the plain rules behind the player and the packages: time text and progress percent,
 * Persian digits, which package holds an aye and its zip password, and how a failed package
 * download is reported.
 */
package ir.raltatro;

import static org.junit.Assert.*;

import ir.tordavex.AsyncDownloadPlay;
import ir.utility.Farsi;
import ir.utility.Utils;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void playerTimeProgressAndPersianDigits() {
        // 65000 ms gives 0 h, 1 min and 5 s, so there is no hour part and the seconds are padded
        // to 05.
        assertEquals("1:05", Utils.milliSecondsToTimer(65000));
        // 3723000 ms gives 1 h, 2 min and 3 s, shown as h:mm:ss.
        assertEquals("1:02:03", Utils.milliSecondsToTimer(3723000));
        // 250 * 100 / 1000 = 25.
        assertEquals(25, Utils.getProgressPercentage(250, 1000));
        // A zero total is guarded and gives 0 instead of dividing by zero.
        assertEquals(0, Utils.getProgressPercentage(5, 0));
        // Only the digits change, and the letters, spaces and colon stay as they are.
        assertEquals("سوره ۱۱۴ : ۶", Farsi.Convert("سوره 114 : 6"));
    }

    @Test
    public void packageOfAnAyeAndItsPassword() throws Exception {
        DBOpenHelper db = new DBOpenHelper(AppHost.app());
        db.createDatabase();
        db.openDatabase();
        // Aye 25 of sura 2 lies in the package covering ayes 21–40.
        assertEquals("2@21-40", db.findPkg(2, 25));
        assertEquals("114@1-6", db.findPkg(114, 1));
        db.close();
        assertEquals("3dedjrwf6e4h", Utils.GetZipPassword(AppHost.app(), "1@1-7"));
        // A package absent from the table gives an empty password.
        assertEquals("", Utils.GetZipPassword(AppHost.app(), "1@8-9"));
    }

    @Test
    public void aMissingPackageIsReportedAsAConnectionError() throws Exception {
        AppHost.startStub();
        AtomicReference<String> result = new AtomicReference<>();
        File dir = AppHost.app().getFilesDir();
        // The stub server has no 1@8-9 zip, and the callback receives the result text.
        new AsyncDownloadPlay(AppHost.app(), dir + "/", "1@8-9", (out, pkg) -> result.set(out), null, 1, 1)
                .execute("http://www.quranlibrary.example/bff-mp3/mansouri_mobile/1@8-9.zip");
        AppHost.waitFor(() -> result.get() != null);
        // A failed fetch is reported with the connection error string.
        assertEquals(AppHost.app().getString(R.string.error_message_connection), result.get());
    }
}
