/*
 * Checks the search screen: text and translation search, highlighting, jumping to a sura and aye,
 * the two simpler search screens, and how the word and verse fields clear each other. Each test
 * opens a fresh search screen on a freshly copied database.
 */
package ir.raltatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Opened again before each test.
     */
    ShowSearchActivity search;

    @Before
    public void open() throws Exception {
        new DBOpenHelper(AppHost.app()).createDatabase();
        search = AppHost.open(ShowSearchActivity.class, null);
    }

    /**
     * Types the word, presses search and returns the result list.
     */
    ListView find(String word) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(word);
        search.findViewById(R.id.layout_btn_search).performClick();
        return (ListView) search.findViewById(R.id.Mylist);
    }

    @Test
    public void searchesTheTextAndOpensAResult() {
        // Switches the search to the Arabic text.
        search.findViewById(R.id.rbMatn).performClick();
        ListView results = find("الرحمن");
        // 48 rows match this word in the Arabic text.
        assertEquals(48, results.getAdapter().getCount());
        results.getAdapter().getView(0, null, results).performClick();
        Intent matn = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MatnQuran.class.getName(), matn.getComponent().getClassName());
        assertEquals(1, matn.getIntExtra("selectedSureNo", 0));
        // The first result opens the reading screen at sura 1, aye 1.
        assertEquals(1, matn.getIntExtra("aye", 0));
    }

    @Test
    public void searchesTheTranslationWithPersianLettersAndHighlights() {
        // With no mode picked, the search runs on the translation.
        ListView results = find("رحیم");
        assertEquals(74, results.getAdapter().getCount());
        TextView first = (TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.tv_Result);
        Spanned text = (Spanned) first.getText();
        BackgroundColorSpan[] marks = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        // The query uses the Persian yeh, yet the one highlighted span covers the Arabic-yeh
        // spelling found in the text.
        assertEquals("رحيم", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());
    }

    @Test
    public void anEmptyWordAsksForOneAndASuraGoesToItsAye() {
        find("");
        // An empty word shows a toast asking for one.
        assertEquals("لطفا واژه مورد نظر را وارد کنید.", ShadowToast.getTextOfLatestToast());
        ((Spinner) search.findViewById(R.id.spin_sure_names)).setSelection(2);
        // Lets the selection listener run before the aye number is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) search.findViewById(R.id.et_aye_no)).setText("255");
        search.findViewById(R.id.layout_btn_search).performClick();
        Intent matn = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(2, matn.getIntExtra("selectedSureNo", 0));
        assertEquals("بقره", matn.getStringExtra("sureName"));
        assertEquals(255, matn.getIntExtra("aye", 0));
    }

    @Test
    public void searchAndSearchItemScreensOpenWithTheirTexts() {
        assertNotNull(AppHost.open(Search.class, null).getListView());
        SearchItem item = AppHost.open(SearchItem.class, new Intent().putExtra("aye", "الحمد").putExtra("tarjome", "ستایش")
                .putExtra("sureNo", "1").putExtra("ayeNo", "2").putExtra("sureName", "فاتحه"));
        assertEquals("الحمد", ((TextView) item.findViewById(R.id.tvSearchAye)).getText().toString());
        assertEquals("ستایش", ((TextView) item.findViewById(R.id.tvSearchTarjome)).getText().toString());
        // The label ends with "sureNo-sureName", three spaces, then the aye label and number.
        assertTrue(((TextView) item.findViewById(R.id.tv_lbl)).getText().toString().endsWith("1-فاتحه   شماره آیه: 2"));
    }

    @Test
    public void wordVerseAndSuraFieldsDoNotOverrideWhatTheUserDidLast() {
        EditText word = (EditText) search.findViewById(R.id.etSearch), verse = (EditText) search.findViewById(R.id.et_aye_no);
        verse.setText("5");
        word.setText("ر");
        assertEquals("ر", word.getText().toString());
        // Typing a word clears the verse field that was filled before it.
        assertEquals("", verse.getText().toString());
        word.setText("");
        ((Spinner) search.findViewById(R.id.spin_sure_names)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        search.findViewById(R.id.layout_btn_search).performClick();
        // With no word and a sura chosen, the search opens that sura. Its aye is 1 or missing,
        // since the default passed here is also 1.
        assertEquals(1, shadowOf(AppHost.app()).getNextStartedActivity().getIntExtra("aye", 1));
        // typing a word puts the sura list back to its prompt, so no sura is chosen any more
        word.setText("ر");
        shadowOf(Looper.getMainLooper()).idle();
        word.setText("");
        search.findViewById(R.id.layout_btn_search).performClick();
        // With no word and no sura, the search starts nothing.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }
}
