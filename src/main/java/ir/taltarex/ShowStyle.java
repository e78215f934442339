/*
 * Standalone activity for the show style choice. onCreate binds the show_style radio group, checks
 * the stored choice, and records each change in showStyleItem (only aye 1, only tarjome 2, both
 * 3). Nothing is written until onPause saves showStyleItem under "showStyle".
 */
package ir.taltarex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import ir.raltatro.R;

public class ShowStyle extends Activity 
{
	private RadioButton rb_only_aye, rb_only_tarjome, rb_show_both;
	private RadioGroup rg_showStyle;
	private int showStyleItem;
	private SharedPreferences settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_style);
		rg_showStyle = (RadioGroup) findViewById(R.id.rg_show_style);
		rb_only_aye = (RadioButton) findViewById(R.id.rb_only_aye);
		rb_only_tarjome = (RadioButton) findViewById(R.id.rb_only_tarjome);
		rb_show_both = (RadioButton) findViewById(R.id.rb_show_both);
		getShowStyle();
		rg_showStyle.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			public void onCheckedChanged(RadioGroup rg, int checkedID)
			{
				switch(checkedID)
				{
				case R.id.rb_only_aye:
					showStyleItem = 1;
					break;
				case R.id.rb_only_tarjome:
					showStyleItem = 2;
					break;
				case R.id.rb_show_both:
					showStyleItem = 3;
					break;
				default:
					showStyleItem = 3;
					break;
				}
			}
		});
	}
	

	/**
	 * Here the default when "showStyle" is absent is 1. An unknown stored value checks both, but
	 * showStyleItem keeps that number until the user picks another.
	 */
	private void getShowStyle() {
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		showStyleItem = settings.getInt("showStyle", 1);
		switch(showStyleItem)
		{
		case 1:
			rb_only_aye.setChecked(true);
			break;
		case 2:
			rb_only_tarjome.setChecked(true);
			break;
		case 3:
			rb_show_both.setChecked(true);
			break;
		default:
			rb_show_both.setChecked(true);
			break;
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("showStyle", showStyleItem);
		editor.commit();
	}
	
	
	
}
