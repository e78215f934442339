/*
 * Checks the contents screen: its sura, juz and page lists, the filter box, the sura information
 * dialog, the menu icons and the exit dialog. Before each test, open() builds the database and
 * opens a new TableOfContents into toc, which every test then drives. list() fetches one of its
 * ListViews by id. Activities that the clicks start are read back one at a time from Robolectric's
 * queue.
 */
package ir.raltatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TableOfContentsTest {
    /**
     * Set again by open() before each test.
     */
    TableOfContents toc;

    @Before
    public void open() throws Exception {
        new DBOpenHelper(AppHost.app()).createDatabase();
        toc = AppHost.open(TableOfContents.class, null);
    }

    /**
     * The result is cast without a check, so an id whose view is not a ListView throws
     * ClassCastException.
     */
    ListView list(int id) {
        return (ListView) toc.findViewById(id);
    }

    @Test
    public void listsSurasJuzAndPagesAndOpensThem() throws Exception {
        // With no filter typed, the lists hold all 114 suras, 30 juz and 604 pages.
        assertEquals(114, list(R.id.list_sure).getAdapter().getCount());
        assertEquals(30, list(R.id.list_joz).getAdapter().getCount());
        assertEquals(604, list(R.id.list_page).getAdapter().getCount());
        // Rows are built with getView without any scrolling. Positions start at zero and numbers
        // start at one, so position 9 opens page 10.
        View row = list(R.id.list_page).getAdapter().getView(9, null, list(R.id.list_page));
        row.performClick();
        assertEquals(10, shadowOf(AppHost.app()).getNextStartedActivity().getIntExtra("page", 0));
        // The click goes to the name text and not to the row, and position 1 sends sura number 2.
        View sure = list(R.id.list_sure).getAdapter().getView(1, null, list(R.id.list_sure));
        sure.findViewById(R.id.tv_sureName).performClick();
        assertEquals(2, shadowOf(AppHost.app()).getNextStartedActivity().getIntExtra("selectedSureNo", 0));
    }

    @Test
    public void filtersByNumberAndByNameTypedWithPersianLetters() {
        EditText filter = (EditText) toc.findViewById(R.id.et_filter_sure);
        // A number filters all three lists: after typing "11", each list starts at 11. Sura items
        // read as number, " . ", then name.
        filter.setText("11");
        assertEquals("11 . هود", list(R.id.list_sure).getAdapter().getItem(0));
        assertEquals(11, list(R.id.list_joz).getAdapter().getItem(0));
        assertEquals(11, list(R.id.list_page).getAdapter().getItem(0));
        // The filter is typed with the Persian ye, while the item below shows the name with the
        // Arabic ye, so the two letters must match each other.
        filter.setText("یس");
        assertEquals(1, list(R.id.list_sure).getAdapter().getCount());
        assertEquals("36 . يس", list(R.id.list_sure).getAdapter().getItem(0));
        // a name filters only the suras; juz and pages are shown whole
        assertEquals(604, list(R.id.list_page).getAdapter().getCount());
        assertEquals(30, list(R.id.list_joz).getAdapter().getCount());
    }

    @Test
    public void showsTheSuraInformation() {
        // Row 0 is sura 1. Its dialog shows the name, and the verse count is 7.
        View row = list(R.id.list_sure).getAdapter().getView(0, null, list(R.id.list_sure));
        row.findViewById(R.id.img_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) info.findViewById(R.id.tv_info_name_s)).getText().toString().endsWith("فاتحه"));
        assertTrue(((TextView) info.findViewById(R.id.tv_info_sh_aya)).getText().toString().endsWith(": 7"));
    }

    @Test
    public void menuBarOpensSettingsSearchBookmarksNoticesAndAbout() {
        // icons and screens are parallel arrays, so each new icon needs its screen at the same
        // index.
        int[] icons = {R.id.iv_setting, R.id.iv_search, R.id.iv_bookmark, R.id.iv_notif};
        Class<?>[] screens = {ir.taltarex.SettingActivity.class, ShowSearchActivity.class, BookmarkActivity.class, NotifArchiveActivity.class};
        for (int i = 0; i < icons.length; i++) {
            toc.findViewById(icons[i]).performClick();
            // If a click starts nothing, getNextStartedActivity returns null and this line throws
            // instead of failing the assertion.
            assertEquals(screens[i].getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        }
        // The information icon opens a dialog rather than an activity, so the test checks that
        // dialog for its about text.
        toc.findViewById(R.id.iv_information).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_about_raltatro));
    }

    @Test
    public void exitDialogClosesTheApp() {
        // Back does not close the screen at once. It shows a dialog, and tv_yes there confirms the
        // exit.
        toc.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(toc.isFinishing());
    }
}
