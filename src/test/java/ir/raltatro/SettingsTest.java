/*
 * Checks that the settings screens store their choices in the "settings" preferences. The menu
 * dialogs should close once a choice is made, and the font-size screen writes its choice each time
 * it is left.
 */
package ir.raltatro;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.RadioButton;
import ir.taltarex.Font_size;
import ir.taltarex.SettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static SharedPreferences settings() {
        return AppHost.app().getSharedPreferences("settings", 0);
    }

    /**
     * Clicks one menu row, presses a button in the dialog it opens and lets queued work run. It
     * returns the dialog so the caller can check that it closed.
     */
    static Dialog choose(ListView menu, int row, int button) {
        menu.performItemClick(null, row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void fontSizeShowStyleAndReciterAreChosenAndStored() {
        SettingActivity setting = AppHost.open(SettingActivity.class, null);
        ListView menu = (ListView) setting.findViewById(R.id.lv_main_setting);
        // The menu has three entries: font size, show style and reciter.
        assertEquals(3, menu.getAdapter().getCount());
        assertFalse(choose(menu, 0, R.id.rb_large).isShowing());
        // The "large" choice in the menu dialog stores 18.
        assertEquals(18, settings().getInt("textSize", 0));
        assertFalse(choose(menu, 1, R.id.rb_only_aye).isShowing());
        assertEquals(1, settings().getInt("showStyle", 0));
        // Choosing the reciter only needs to close its dialog.
        assertFalse(choose(menu, 2, R.id.tv_karim_mansouri).isShowing());
    }

    @Test
    public void fontSizeScreenStoresItsChoiceWhenLeft() {
        settings().edit().putInt("textSize", 12).commit();
        ActivityController<Font_size> screen = Robolectric.buildActivity(Font_size.class).setup();
        // A stored 12 shows as the "smaller" button being checked.
        assertTrue(((RadioButton) screen.get().findViewById(R.id.rb_smaller)).isChecked());
        screen.get().findViewById(R.id.rb_larger).performClick();
        screen.pause();
        // Leaving the screen stores "larger" as 22.
        assertEquals(22, settings().getInt("textSize", 0));
        screen.resume();
        screen.get().findViewById(R.id.rb_largest).performClick();
        screen.pause();
        // After resuming, "largest" is stored as 26 on the next pause.
        assertEquals(26, settings().getInt("textSize", 0));
    }
}
