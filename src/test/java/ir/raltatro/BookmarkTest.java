/*
 * Checks bookmarks from both ends: setting one on the reading screen and storing it in
 * preferences, then listing, opening and deleting it on the bookmark screen. Bookmarks are kept in
 * the "bookmark" preference as DB ids, each followed by a comma.
 */
package ir.raltatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    @Test
    public void bookmarkIsSavedListedOpenedAndDeleted() throws Exception {
        new DBOpenHelper(AppHost.app()).createDatabase();
        // Reuses the reading-screen intent helper, here for sura 1.
        Intent intent = MatnQuranTest.sure(1, "فاتحه");
        ActivityController<MatnQuran> reading = Robolectric.buildActivity(MatnQuran.class, intent).setup();
        ListView list = (ListView) reading.get().findViewById(R.id.matn_endList);
        // Lays out the list so getChildAt(1) returns a row.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(1).findViewById(R.id.img_menu_bookmark).performClick();
        // The check comes after pause because the expected preference value is read only then.
        reading.pause();
        assertEquals("2,", AppHost.app().getSharedPreferences("settings", 0).getString("bookmark", ""));

        BookmarkActivity marks = AppHost.open(BookmarkActivity.class, null);
        ListView rows = (ListView) marks.findViewById(R.id.bookListView);
        // Reloads the rows from preferences before they are counted.
        marks.globalRefersh();
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).performClick();
        // The row's click starts the reading screen with the bookmarked DB id 2.
        assertEquals(2, shadowOf(AppHost.app()).getNextStartedActivity().getIntExtra("itemDBId", 0));
        marks.findViewById(R.id.lay_select_all).performClick();
        marks.findViewById(R.id.lay_btnDellAll).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        // Deleting every row leaves an empty preference rather than a missing one, since the
        // default "x" is not returned.
        assertEquals("", AppHost.app().getSharedPreferences("settings", 0).getString("bookmark", "x"));
    }

    @Test
    public void untickingARowAfterSelectAllKeepsItsBookmark() throws Exception {
        new DBOpenHelper(AppHost.app()).createDatabase();
        // Two bookmarks, ids 2 and 3, stored before the screen opens.
        AppHost.app().getSharedPreferences("settings", 0).edit().putString("bookmark", "2,3,").commit();
        ActivityController<BookmarkActivity> marks = Robolectric.buildActivity(BookmarkActivity.class).setup();
        ListView rows = (ListView) marks.get().findViewById(R.id.bookListView);
        marks.get().findViewById(R.id.lay_select_all).performClick();
        CheckBox box = (CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkBox);
        // The box is marked pressed before the click, as a touch would leave it.
        box.setPressed(true);
        box.performClick();
        marks.pause();
        // Both ids are still stored after leaving, so unticking after select-all removed nothing.
        assertEquals("2,3,", AppHost.app().getSharedPreferences("settings", 0).getString("bookmark", ""));
    }
}
