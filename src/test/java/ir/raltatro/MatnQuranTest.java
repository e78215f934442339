/*
 * Checks the reading screen against the copied database: sura navigation, opening by juz or page,
 * the page and juz labels while scrolling, display settings, and the lookup of one aye. Screens
 * are opened with intents carrying a sura number and name, a juz or a page.
 */
package ir.raltatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.time.Duration;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import ir.tordavex.RecordObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatnQuranTest {
    @Before
    public void install() throws Exception {
        new DBOpenHelper(AppHost.app()).createDatabase();
    }

    /**
     * Builds the reading-screen intent for one sura by its number and name.
     */
    static Intent sure(int no, String name) {
        return new Intent(AppHost.app(), MatnQuran.class).putExtra("selectedSureNo", no).putExtra("sureName", name);
    }

    static String text(MatnQuran m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    @Test
    public void readsASuraAndMovesToTheNextAndPrevious() {
        MatnQuran m = AppHost.open(MatnQuran.class, sure(2, "بقره"));
        ListView list = (ListView) m.findViewById(R.id.matn_endList);
        // The adapter holds one row more than the sura's ayes, so 287 rows mean 286 ayes for sura
        // 2.
        assertEquals(286, list.getAdapter().getCount() - 1);
        // The title reads "number . name".
        assertEquals("2 . بقره", text(m, R.id.tv_matn_name));
        m.findViewById(R.id.img_next_sure).performClick();
        assertEquals("3 . آل عمران", text(m, R.id.tv_matn_name));
        assertEquals(200, list.getAdapter().getCount() - 1);
        m.findViewById(R.id.img_pre_sure).performClick();
        // Two steps back from sura 3 reach sura 1, where the previous button is hidden since there
        // is no earlier sura.
        m.findViewById(R.id.img_pre_sure).performClick();
        assertEquals("1 . فاتحه", text(m, R.id.tv_matn_name));
        assertEquals(View.INVISIBLE, m.findViewById(R.id.img_pre_sure).getVisibility());
    }

    @Test
    public void opensAJuzAndAPage() {
        MatnQuran juz = AppHost.open(MatnQuran.class, new Intent().putExtra("joz", 30));
        // Juz 30 titles the screen with the sura it starts in.
        assertTrue(text(juz, R.id.tv_matn_name).endsWith("نبا"));
        MatnQuran page = AppHost.open(MatnQuran.class, new Intent().putExtra("page", 604));
        assertTrue(text(page, R.id.tv_matn_name).startsWith("112 . "));
    }

    @Test
    public void pageAndJuzFollowTheScroll() {
        MatnQuran m = AppHost.open(MatnQuran.class, sure(2, "بقره"));
        ListView list = (ListView) m.findViewById(R.id.matn_endList);
        list.setSelection(260);
        // Gives the scroll listener time to run and update the labels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecordObject first = (RecordObject) list.getItemAtPosition(list.getFirstVisiblePosition());
        // Selecting position 260 leaves the first visible row past aye 253.
        assertTrue(first.getAye() > 253);
        assertTrue(text(m, R.id.tv_page).endsWith(" " + first.getPage()));
        // That part of sura 2 falls in juz 3.
        assertTrue(text(m, R.id.tv_joz).endsWith(" 3"));
    }

    @Test
    public void showStyleAndFontSizeAreApplied() {
        // Style 1 shows the ayes without translation, and the text size is set to 22.
        AppHost.app().getSharedPreferences("settings", 0).edit().putInt("showStyle", 1).putInt("textSize", 22).commit();
        MatnQuran m = AppHost.open(MatnQuran.class, sure(1, "فاتحه"));
        ListView list = (ListView) m.findViewById(R.id.matn_endList);
        View row = list.getAdapter().getView(1, null, list);
        // In this style rows carry no translation view.
        assertNull(row.findViewById(R.id.tv_matn_tarjome));
        TextView aye = (TextView) row.findViewById(R.id.tv_only_aye);
        // A stored size of 22 is expected as 25 sp on screen, 3 sp above the stored value.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, m.getResources().getDisplayMetrics());
        assertEquals(px, aye.getTextSize(), 0.01);
    }

    @Test
    public void retrievesAnAyesTextAndTranslation() {
        DBOpenHelper db = new DBOpenHelper(AppHost.app());
        db.openDatabase();
        // Aye 2 of sura 1 is looked up two ways: by sura and aye, and by DB id 2.
        RecordObject aye = db.retrieveAye(1, 2, null), row = db.searchID("2");
        db.close();
        assertEquals(2, aye.getAye());
        assertEquals(row.getMatn(), aye.getMatn());
        assertEquals(row.getTarjome(), aye.getTarjome());
    }
}
