/*
 * Opens the verse screen on sura 1 and checks that sharing the second row sends its text through a
 * chooser, and that the information icon, its dialog link and the publisher icon each start a view
 * of the matching web address.
 */
package ir.raltatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import ir.tordavex.RecordObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareAboutTest {
    @Test
    public void sharesAnAyeAndOpensTheAboutDialogAndTheLinks() throws Exception {
        // Each test builds the database itself before opening a screen that reads it.
        new DBOpenHelper(AppHost.app()).createDatabase();
        MatnQuran m = AppHost.open(MatnQuran.class, MatnQuranTest.sure(1, "فاتحه"));
        ListView list = (ListView) m.findViewById(R.id.matn_endList);
        // The main looper is idled so the list lays out its rows; without this, getChildAt(1) can
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 and adapter item 1, read below, are the same row only while the list sits at its
        // top.
        list.getChildAt(1).findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so the shared text is read from
        // that inner intent.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        RecordObject aye = (RecordObject) list.getAdapter().getItem(1);
        assertTrue(text, text.startsWith(aye.getMatn() + "\n" + aye.getTarjome()));
        assertTrue(text, text.endsWith(": " + aye.getAye()));

        m.findViewById(R.id.iv_information).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvlink).performClick();
        // getNextStartedActivity takes intents off a queue, so each check reads the intent from
        // the click just before it.
        assertEquals("http://www.appmaker.example", shadowOf(AppHost.app()).getNextStartedActivity().getDataString());
        m.findViewById(R.id.iv_omm).performClick();
        assertEquals("http://www.publisher.example", shadowOf(AppHost.app()).getNextStartedActivity().getDataString());
    }
}
