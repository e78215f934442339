/*
 * Lets the user pick a reading text size with radio buttons and stores it as the int "textSize" in
 * the "settings" preferences. getFs loads the stored size and checks the matching button before
 * the change listener is attached, so loading does not overwrite fs. Choices change fs only in
 * memory; it is written in onPause and onBackPressed, the latter also returning RESULT_OK.
 */
package ir.taltarex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.raltatro.MatnQuran;
import ir.raltatro.R;

public class Font_size extends Activity {

	private SharedPreferences settings;

	private RadioGroup rg_fontSize;
	private TextView tv_showTextSize, tv_font_size;
	private SeekBar seek_font_size;
	private RadioButton rb_smaller, rb_small, rb_normal, rb_large, rb_larger,
			rb_largest;

	private int smaller, small, normal, large, larger;
	/**
	 * Size currently chosen; the value persisted on pause and on back.
	 */
	private int fs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font_size);
		initialize();

		getFs();

		rg_fontSize
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup rg, int checkedID) {

						// Button ids map to sizes 12, 14, 16, 18, 22 and 26, the sizes getFs checks;
						// any other id falls to default and keeps the previous fs.
						switch (checkedID) {
						case R.id.rb_smaller:
							fs = 12;
							break;
						case R.id.rb_small:
							fs = 14;
							break;
						case R.id.rb_normal:
							fs = 16;
							break;
						case R.id.rb_large:
							fs = 18;
							break;
						case R.id.rb_larger:
							fs = 22;
							break;
						case R.id.rb_largest:
							fs = 26;
							break;
						default:
							break;
						}

					}
				});

	}

	private void getFs() {
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		// Default 14 applies when no size has been saved yet.
		fs = settings.getInt("textSize", 14);

		// Stored values 12 through 26 each check one button; any other value checks rb_normal
		// while fs keeps the stored number.
		switch (fs) {
		case 12:
			rb_smaller.setChecked(true);
			break;
		case 14:
			rb_small.setChecked(true);
			break;
		case 16:
			rb_normal.setChecked(true);
			break;
		case 18:
			rb_large.setChecked(true);
			break;
		case 22:
			rb_larger.setChecked(true);
			break;
		case 26:
			rb_largest.setChecked(true);
			break;
		default:
			rb_normal.setChecked(true);
			break;
		}

	}

	private void initialize() {
		rg_fontSize = (RadioGroup) findViewById(R.id.rg_font_size);
		rb_smaller = (RadioButton) findViewById(R.id.rb_smaller);
		rb_small = (RadioButton) findViewById(R.id.rb_small);
		rb_normal = (RadioButton) findViewById(R.id.rb_normal);
		rb_large = (RadioButton) findViewById(R.id.rb_large);
		rb_larger = (RadioButton) findViewById(R.id.rb_larger);
		rb_largest = (RadioButton) findViewById(R.id.rb_largest);
	}

	@Override
	public void onBackPressed() {
		// Writes to this activity's own preferences file, not "settings"; finish() then leads to
		// onPause, which saves fs to "settings" as well.
		settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("textSize", fs);
		ed.commit();
		Intent data = new Intent(Font_size.this, MatnQuran.class);
		// The result carries an intent addressed to MatnQuran along with RESULT_OK.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the last choice however the screen is left; commit writes
		// synchronously before returning.
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("textSize", fs);
		ed.commit();
	}

}
