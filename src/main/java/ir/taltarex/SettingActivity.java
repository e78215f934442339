/*
 * Shows the settings screen: a bottom menu of image buttons that open other activities, and a list
 * whose first three rows open dialogs for text size, show style and a Gahri dialog. The chosen
 * text size and show style live in the fs and showStyleItem fields. onCreate loads them from the
 * "settings" preferences, and the dialogs' radio groups change them. They are written back under
 * "textSize" and "showStyle" when a dialog is dismissed, on back press and on pause. Each dialog
 * checks the radio button for the stored value before it attaches its change listener.
 */
package ir.taltarex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import ir.raltatro.BaseActivity;
import ir.raltatro.BookmarkActivity;
import ir.raltatro.NotifArchiveActivity;
import ir.raltatro.R;
import ir.raltatro.ShowSearchActivity;
import ir.raltatro.TableOfContents;

public class SettingActivity extends BaseActivity 
{
	private Context context = this;
	/**
	 * These are rebound each time a dialog is built, so they always refer to the views of the most
	 * recently shown dialog.
	 */
	private RadioButton rb_smaller ,rb_small, rb_normal, rb_large, rb_larger, rb_only_aye, rb_only_tarjome, rb_show_both ;
	private RadioGroup rg_fontSize , rg_showStyle;	
	/**
	 * fs takes 12, 14, 16, 18 or 22 from the size dialog, or whatever number is stored;
	 * showStyleItem takes 1, 2 or 3 from the style dialog.
	 */
	private int fs, showStyleItem;
	private ImageView img_menu_search, img_menu_home, img_menu_bookmark, img_menu_info, img_menu_setting, img_menu_download, img_omm, img_menu_notif;
	private ListView lv_main_menu;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initialize();
		setFontFace(context);
		// Loading both fields here means onPause writes back the stored values, or the defaults 3
		// and 16, even if no dialog was opened.
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		showStyleItem = settings.getInt("showStyle", 3);
		fs = settings.getInt("textSize", 16);
		
		img_menu_bookmark.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(getApplicationContext(), BookmarkActivity.class);
				// With CLEAR_TOP, an instance already in the task is brought forward and the
				// activities above it are closed, instead of a second copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		img_menu_info.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				showAboutDialog(context);
			}
		});
		
		img_menu_search.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(getApplicationContext(), ShowSearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		img_menu_home.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent = new Intent(getApplicationContext(), TableOfContents.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);
			}
		});
		
		img_menu_notif.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), NotifArchiveActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		img_omm.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view) 
			{
				// The site is opened only when BaseActivity's isNetworkAvailable reports a
				// connection; otherwise a short toast appears and nothing is started.
				if(isNetworkAvailable(context))
				{
						String url = "http://www.bookpublisher.example";
						Intent webIntent = new Intent(Intent.ACTION_VIEW);
						webIntent.setData(Uri.parse(url));
						startActivity(webIntent);
				}
				else
					Toast.makeText(getBaseContext(), "please turn on wifi", Toast.LENGTH_SHORT).show();
			}
		});
		
		lv_main_menu = (ListView) findViewById(R.id.lv_main_setting);
		// Rows come from the main_setting_menu string array, so their order must match the
		// position cases in the click listener below.
		settingAdapter adapter = new settingAdapter(context, android.R.layout.simple_list_item_1, R.id.tv_setting_list_item, getResources().getStringArray(R.array.main_setting_menu));
		lv_main_menu.setAdapter(adapter);
		
		lv_main_menu.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapter ,View view,int positon,long id)
			{
				// Position 0 opens the size dialog, 1 the style dialog and 2 the Gahri dialog; any
				// later rows do nothing.
				switch (positon)
				{
				case 0:
					showFontSizeDialog(context);
					break;
				case 1:
					showStyleDialog(context);
					break;
				case 2:
					showGahriDialog(context);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Must run after setContentView and before onCreate attaches its listeners, or the image
	 * fields are still null.
	 */
	private void initialize() 
	{
		img_menu_bookmark = (ImageView) findViewById(R.id.iv_bookmark);
		img_menu_download = (ImageView) findViewById(R.id.iv_download);
		img_menu_info = (ImageView) findViewById(R.id.iv_information);
		img_menu_search = (ImageView) findViewById(R.id.iv_search);
		img_menu_setting = (ImageView) findViewById(R.id.iv_setting);
		img_menu_home = (ImageView) findViewById(R.id.iv_home);
		img_menu_notif = (ImageView) findViewById(R.id.iv_notif);
		img_omm = (ImageView) findViewById(R.id.iv_omm);
	}
	
	/**
	 * Builds a cancelable untitled dialog from font_size and pre-checks the stored size. Each
	 * choice sets fs (smaller 12, small 14, normal 16, large 18, larger 22) and closes the dialog
	 * at once.
	 */
	private void showFontSizeDialog(Context context)
	{
		this.context = context;
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.font_size);
		rg_fontSize = (RadioGroup) dialog.findViewById(R.id.rg_font_size);
		rb_smaller = (RadioButton) dialog.findViewById(R.id.rb_smaller);
		rb_small = (RadioButton) dialog.findViewById(R.id.rb_small);
		rb_normal = (RadioButton) dialog.findViewById(R.id.rb_normal);
		rb_large = (RadioButton) dialog.findViewById(R.id.rb_large);
		rb_larger = (RadioButton) dialog.findViewById(R.id.rb_larger);
		rb_small.setTextColor(Color.BLACK);
		rb_smaller.setTextColor(Color.BLACK);
		rb_normal.setTextColor(Color.BLACK);
		rb_large.setTextColor(Color.BLACK);
		rb_larger.setTextColor(Color.BLACK);
		// getFs runs before the listener is attached, so the pre-check is not taken as a choice
		// that would dismiss the dialog as it opens. Tapping the button that is already checked
		// fires no change, so the dialog stays open until it is cancelled.
		getFs();
		rg_fontSize.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			public void onCheckedChanged(RadioGroup rg, int checkedID) 
			{
				switch(checkedID)
				{
				case R.id.rb_smaller:
					fs = 12; 
					dialog.dismiss();
					break;
				case R.id.rb_small:
					fs = 14;
					dialog.dismiss();
					break;
				case R.id.rb_normal:
					fs = 16;
					dialog.dismiss();
					break;
				case R.id.rb_large:
					fs = 18;
					dialog.dismiss();
					break;
				case R.id.rb_larger:
					fs = 22;
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});	
		// Every dismissal, whether by a choice, back or a touch outside, saves the current fs;
		// after a cancel, that is the value getFs reloaded. commit writes synchronously.
		dialog.setOnDismissListener(new OnDismissListener() 
		{
			public void onDismiss(DialogInterface dialog) 
			{
				settings = getSharedPreferences("settings", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("textSize", fs);
				editor.commit();
			}
		});
		dialog.show();
	}
	
	/**
	 * Same flow as the size dialog, for show style: only aye gives 1, only tarjome 2 and both 3,
	 * saved under "showStyle" on dismiss.
	 */
	private void showStyleDialog(Context context)
	{
		this.context = context;
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.show_style);
		rg_showStyle = (RadioGroup) dialog.findViewById(R.id.rg_show_style);
		rb_only_aye = (RadioButton) dialog.findViewById(R.id.rb_only_aye);
		rb_only_tarjome = (RadioButton) dialog.findViewById(R.id.rb_only_tarjome);
		rb_show_both = (RadioButton) dialog.findViewById(R.id.rb_show_both);
		rb_only_aye.setTextColor(Color.BLACK);
		rb_only_tarjome.setTextColor(Color.BLACK);
		rb_show_both.setTextColor(Color.BLACK);
		// Pre-checks before the listener is set, for the same reason as in the size dialog.
		getShowStyle();
		rg_showStyle.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			public void onCheckedChanged(RadioGroup rg, int checkedID)
			{
				switch(checkedID)
				{
				case R.id.rb_only_aye:
					showStyleItem = 1;
					dialog.dismiss();
					break;
				case R.id.rb_only_tarjome:
					showStyleItem = 2;
					dialog.dismiss();
					break;
				case R.id.rb_show_both:
					showStyleItem = 3;
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.setOnDismissListener(new OnDismissListener()
		{
			
			public void onDismiss(DialogInterface dialog) 
			{
				settings = getSharedPreferences("settings", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("showStyle", showStyleItem);
				editor.commit();
			}
		});
		dialog.show();
	}
	
	/**
	 * Shows the ghari_dialog layout; tapping its text view closes it, and no setting is saved.
	 */
	private void showGahriDialog(Context context)
	{
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ghari_dialog);
		TextView tv_karim_mansouri = (TextView) dialog.findViewById(R.id.tv_karim_mansouri);
		tv_karim_mansouri.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Reloads "showStyle" (default 3) and checks its button. An unknown value checks both, but
	 * showStyleItem keeps the unknown number.
	 */
	private void getShowStyle() 
	{
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		showStyleItem = settings.getInt("showStyle", 3);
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
	
	/**
	 * Reloads "textSize" (default 16) into fs and checks the matching button. A value outside the
	 * five sizes, for example 20, checks normal while fs stays 20, so closing the dialog without a
	 * new choice writes 20 back.
	 */
	private void getFs()
	{
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		fs = settings.getInt("textSize", 16);
		switch (fs)
		{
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
		default:
			rb_normal.setChecked(true);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("textSize", fs);
		editor.putInt("showStyle", showStyleItem);
		editor.commit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("textSize", fs);
		editor.putInt("showStyle", showStyleItem);
		editor.commit();
	}

	/**
	 * List adapter for the settings menu. getView inflates a new setting_list_item row for each
	 * position and puts the array string in its text view.
	 */
	private class settingAdapter extends ArrayAdapter<String>
	{
		Context context;


		public settingAdapter(Context context , int resource, int textViewResourceId, String[] objects)
		{
			super(context, resource, textViewResourceId, objects);
			this.context = context;

		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Because this is an inner class, getSystemService is called on the enclosing
			// activity.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.setting_list_item, parent, false);
			TextView tv_setting_list_item = (TextView) row.findViewById(R.id.tv_setting_list_item);
			tv_setting_list_item.setText(getItem(position));
			return row;
		}

	}


}
