/*
 * Search screen with two modes. Typing a word and pressing search queries the database in the
 * Arabic text (selectedRadio 0) or the translation (1) and lists the hits. With the word field
 * empty, a sura picked in the spinner plus an optional verse number opens MatnQuran directly. All
 * of these routes put their extras on the single matnIntent, so extras add up until overwritten.
 * Tapping a result opens MatnQuran at that verse. The word is saved to "MySearchKeyPref" in
 * onPause and restored in onCreate, and the result list is handed to GlobalVariable in onPause and
 * read back in onResume.
 */
package ir.raltatro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ir.tordavex.RecordObject;
import ir.taltarex.SettingActivity;

import java.util.ArrayList;

public class ShowSearchActivity extends BaseActivity {

	private ListView MyListView;

	private DBOpenHelper db;

	private EditText etSearch;
	private EditText etAye;
	/**
	 * Becomes true once a sura other than the prompt at position 0 is chosen. It decides whether
	 * an empty word opens MatnQuran or shows a toast.
	 */
	private boolean spinClicked;

	private Spinner sureSpinnner;

	private ImageView img_menu_info, img_menu_bookmark , img_menu_notif ,img_menu_setting,img_omm,img_menu_home;

	private LinearLayout layout_btn_search;

	private Context context = this;

	private String word;

	private ArrayList<RecordObject> searchList;

	private RadioGroup rg;

	private RadioButton rbMatn;
	private RadioButton rbTarjome;

	private ArrayAdapter<RecordObject> adapter;

	private RecordObject record;

	/**
	 * selectedRadio defaults to 1 (translation). selectedSure is the 1-based sura number.
	 */
	private int selectedRadio = 1, selectedSure, itemDBId;

	private Intent matnIntent;

	/**
	 * Stays at its last parsed value when etAye is cleared. The search button puts it again only
	 * when it differs from 1.
	 */
	private int aye = 1;
	int showSureNo, showAyeNo;

	private String showSureName, showAyeMatn, showTarjome;

	private String[] names = new String[115];
	/**
	 * Position 0 is a prompt string, followed by "n - name" entries numbered from 1.
	 */
	private ArrayList<String> spinItems = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search);

		// initialize binds every view field the listeners below use, so it must run first.
		initialize();
		setFontFace(context);
		// Built once and reused. The spinner, the verse field and row clicks each add extras to
		// it.
		this.matnIntent = new Intent(this.getBaseContext(), MatnQuran.class);

		img_menu_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAboutDialog(context);
			}
		});

		img_menu_bookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						BookmarkActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		img_menu_notif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						NotifArchiveActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		img_menu_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		img_omm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the publisher page in a browser only when a network is available;
				// otherwise a toast is shown.
				if (isNetworkAvailable(context)) {
					String url = "http://www.publisher.example";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				} else {
					Toast.makeText(getBaseContext(), "please turn on wifi",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		img_menu_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						TableOfContents.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);
			}
		});

		this.rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup rg, int checkedID) {
						if (checkedID == R.id.rbMatn)
							selectedRadio = 0;
						else if (checkedID == R.id.rbTarjome)
							selectedRadio = 1;
					}
				});

		sureSpinnner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapter,
							View v, int position, long id) {
						// Position 0 is the prompt and is ignored, so picking it neither sets nor
						// clears spinClicked.
						// The word field's watcher clears it when it resets the list to the prompt.
						if (position != 0) {
							spinClicked = true;
							etSearch.getText().clear();
							// split takes a regex, and " . " matches a space, any character and a
							// space, so it matches " - ". For example, "2 - name" yields ["2",
							// "name"], giving selectedSure 2 and sureName "name".
							selectedSure = Integer.valueOf(adapter
									.getItemAtPosition(position).toString()
									.split(" . ")[0]);
							matnIntent.putExtra("selectedSureNo", selectedSure);
							matnIntent.putExtra("sureName", adapter
									.getItemAtPosition(position).toString()
									.split(" . ")[1]);
							etSearch.setText("");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapter) {
						spinClicked = false;
					}
				});

		etSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Only non-empty text resets the spinner to its prompt, drops the sura choice and
				// clears the verse field. The spinner's own clear of etSearch therefore leaves the
				// spinner choice alone.
				if (s.toString().length() != 0) {
					sureSpinnner.setSelection(0);
					spinClicked = false;
					etAye.getText().clear();
				}
			}
		});

		etAye.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Non-empty text clears the word field and is parsed as an int. Text that is not a
				// plain integer throws NumberFormatException here. An empty field goes back to the
				// first verse.
				if (etAye.getText().toString().length() != 0) {
					etSearch.getText().clear();
					aye = Integer.valueOf(etAye.getText().toString());
					matnIntent.putExtra("aye", aye);
				} else {
					aye = 1;
				}

			}
		});

		this.layout_btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty word means navigation mode. Without a chosen sura, the toast asks the
				// user to enter a word.
				if (etSearch.getText().toString().equals("")) {
					if (spinClicked) {

						// The first verse needs no extra; one left by an earlier result is dropped.
						if (aye == 1) {
							matnIntent.removeExtra("aye");
							startActivity(matnIntent);
						} else {
							matnIntent.putExtra("aye", aye);
							startActivity(matnIntent);
						}

					} else {
						Toast
								.makeText(
										getBaseContext(),
										"لطفا واژه مورد نظر را وارد کنید.",
										Toast.LENGTH_LONG).show();
					}
				} else {
					word = etSearch.getText().toString();
					// Replaces U+06CC with U+064A and U+06A9 with U+0643 before querying. For
					// example, a word typed with U+06A9 is searched with U+0643.
					if (word.contains("\u06cc") || word.contains("\u06a9")) {
						word = word.replace('\u06cc', '\u064a');
						word = word.replace('\u06a9', '\u0643');
					}
					if (word.contains("\u0627") || word.contains("\u0622")) {
						Toast t = new Toast(ShowSearchActivity.this);
						t.setGravity(Gravity.TOP, 30, 50);
					}
					// Each search closes db and replaces it with a newly opened helper before the
					// query runs.
					db.close();
					openDB();

					// The returned list is cast to ArrayList. selectedRadio picks the field
					// searched: 0 for the text, 1 for the translation.
					searchList = (ArrayList<RecordObject>) db.wordSearch(word, selectedRadio);

					adapter = new customAdapter(ShowSearchActivity.this,
							android.R.layout.simple_list_item_1,
							R.id.tv_Result, searchList);

					MyListView.setAdapter(adapter);
				}
			}
		});

		// Restores the word saved in onPause. Setting non-empty text fires the watcher above,
		// which resets the spinner and clears etAye.
		String value = this.getSharedPreferences("MySearchKeyPref", MODE_PRIVATE)
				.getString("word", "");
		etSearch.setText(value);
	}

	protected void validateText(String etSearchTxt) {

	}

	private void initialize() {

		rg = (RadioGroup) this.findViewById(R.id.rgSearch);
		etSearch = (EditText) this.findViewById(R.id.etSearch);
		etAye = (EditText) this.findViewById(R.id.et_aye_no);
		rbMatn = (RadioButton) findViewById(R.id.rbMatn);
		rbTarjome = (RadioButton) findViewById(R.id.rbTarjome);
		MyListView = (ListView) findViewById(R.id.Mylist);
		sureSpinnner = (Spinner) findViewById(R.id.spin_sure_names);
		img_menu_bookmark = (ImageView) findViewById(R.id.iv_bookmark);
		img_menu_info = (ImageView) findViewById(R.id.iv_information);
		img_menu_notif = (ImageView) findViewById(R.id.iv_notif);
		img_menu_setting = (ImageView) findViewById(R.id.iv_setting);
		img_menu_home = (ImageView) findViewById(R.id.iv_home);
		img_omm = (ImageView) findViewById(R.id.iv_omm);
		layout_btn_search = (LinearLayout) findViewById(R.id.layout_btn_search);

		etSearch.setSelected(false);
		etSearch.requestFocus();
		etAye.setSelected(false);

		names = getResources().getStringArray(R.array.Sureh);

		String[] s = getResources().getStringArray(R.array.Sureh);
		spinItems.add(getResources().getString(R.string.sure_name));
		// Numbering starts at 1, so entry i becomes "(i+1) - s[i]", the form onItemSelected
		// splits.
		for (int i = 0; i < s.length; i++)
			spinItems.add((i + 1) + " - " + s[i]);
		ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(
				getBaseContext(), R.layout.spin_item_layout, spinItems);
		spinAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sureSpinnner.setAdapter(spinAdapter);
	}

	private void openDB() {
		db = new DBOpenHelper(this.getBaseContext());
		try {
			db.openDatabase();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes the database, then hands the current results to the application object so
		// onResume can redraw them.
		db.close();
		((GlobalVariable) getApplication()).setGlobSearchList(searchList);

		SharedPreferences wordPref = getSharedPreferences("MySearchKeyPref", MODE_PRIVATE);
		SharedPreferences.Editor WordEditor = wordPref.edit();
		WordEditor.putString("word", etSearch.getText().toString());
		// commit writes synchronously, so the word is stored before the activity goes further into
		// the background.
		WordEditor.commit();

		SharedPreferences ListPref = getSharedPreferences("ListPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = ListPref.edit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		openDB();

		// Null when nothing was stashed; in that case the list view keeps whatever adapter it had.
		searchList = GlobalVariable.getGlobSearchList();
		if (searchList != null) {
			adapter = new customAdapter(ShowSearchActivity.this,
					android.R.layout.simple_list_item_1, R.id.tv_Result,
					searchList);

			MyListView.setAdapter(adapter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		db.close();
		// Writes to "MYPREFS"; onCreate reads only "MySearchKeyPref".
		SharedPreferences wordPref = getSharedPreferences("MYPREFS", MODE_PRIVATE);
		SharedPreferences.Editor editor = wordPref.edit();
		editor.putString("word", etSearch.getText().toString());
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// close is also called from onPause, onStop and finish, so it runs several times over one
		// lifecycle.
		db.close();
	}

	@Override
	public void finish() {
		super.finish();
		db.close();
	}

	private class customAdapter extends ArrayAdapter<RecordObject> {

		Context context;
		/**
		 * Refers to the same list given to super, not a copy.
		 */
		ArrayList<RecordObject> MyData = new ArrayList<RecordObject>();

		public customAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<RecordObject> objects) {
			super(context, resource, textViewResourceId, objects);
			this.context = context;
			MyData = objects;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.search_list_item, parent, false);

			TextView tv_Result = (TextView) row.findViewById(R.id.tv_Result);
			// The typeface follows selectedRadio while the text follows the checked radio ID. The
			// radio listener keeps the two in step.
			if (selectedRadio == 0)
				tv_Result.setTypeface(faceArabi);
			else
				tv_Result.setTypeface(faceFarsi);

			TextView tv_search_detail = (TextView) row
					.findViewById(R.id.TV_search_detail);
			record = getItem(position);

			if (rg.getCheckedRadioButtonId() == R.id.rbTarjome) {
				tv_Result.setText(record.getTarjome(), TextView.BufferType.SPANNABLE);
				Spannable str = (Spannable) tv_Result.getText();
				// highlight the searched word only when it occurs in the text
				int start = word == null ? -1 : tv_Result.getText().toString()
						.indexOf(word);
				if (start >= 0) {
					str.setSpan(new BackgroundColorSpan(Color.YELLOW), start,
							start + word.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else
				tv_Result.setText(record.getMatn());

			// Appends to the detail view's existing text, which on a freshly inflated row is the
			// layout's initial text.
			tv_search_detail.setText(tv_search_detail.getText() + " : "
					+ record.getSure() + "   "
					+ getResources().getString(R.string.aye) + ": "
					+ record.getAye());

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads through the current adapter field. The sura number is 1-based, so sura
					// 2 maps to index 1 of Sureh.
					selectedSure = adapter.getItem(position).getSure();
					showAyeNo = adapter.getItem(position).getAye();
					showSureName = getResources().getStringArray(R.array.Sureh)[selectedSure - 1];
					adapter.notifyDataSetChanged();

					matnIntent.putExtra("selectedSureNo", selectedSure);
					matnIntent.putExtra("sureName", showSureName);
					matnIntent.putExtra("aye", showAyeNo);

					startActivity(matnIntent);
					// The database is closed after launching; onResume reopens it on return.
					db.close();
				}
			});
			return row;
		}
	}

}
