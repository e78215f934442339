/*
 * Shows the table-of-contents screen, with three side-by-side lists: sure names, joz numbers 1–30
 * and page numbers 1–604. Tapping an entry opens MatnQuran with that item as an intent extra. In
 * onCreate the database is opened and the views bound, then a storage folder is settled, asking
 * the user when a removable card mount exists. Only after that does loadLists build the lists and
 * bindlistPkgModel group the zip_refrence rows into one pkgModel per sure, checking which zip
 * packages are already on disk. Each sure row's audio icon reflects that check. Missing packages
 * are downloaded one at a time: completeDownPkgs starts an AsyncDownloadPlay task, and its
 * processFinish callback calls completeDownPkgs again for the next package.
 */
package ir.raltatro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import ir.tordavex.AsyncDownloadPlay;
import ir.tordavex.InfoObject;
import ir.taltarex.SettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;

/**
 * Implements AsyncResponse so each AsyncDownloadPlay task reports its result to processFinish,
 * which keeps the package download chain going.
 */
public class TableOfContents extends BaseActivity implements AsyncResponse {

	/**
	 * Shared database helper: opened in connectToDB, closed by onPause and bindlistPkgModel, and
	 * reopened around each sure info lookup.
	 */
	public DBOpenHelper db;
	private ListView listViewSure, listViewJoz, listViewPage;
	private Integer[] intJoz, intPage;
	private int selectedSureNo;
	private InfoObject myInfoObject;
	/**
	 * searchStr holds the last filter text and is read by the three Filter adapters to place the
	 * highlight. After a name search it holds the replaced Arabic letter forms, so the highlight
	 * matches the same text that was searched.
	 */
	private String searchStr, storagePath, pkgName;

	private TextView tv_yes, tv_no, tv_title, tv_question;
	private ImageView img_search, img_menu_bookmark, img_menu_download,
			img_menu_search, img_menu_info, img_menu_setting, img_menu_notif,
			img_menu_filter, img_omm, img_telavat, imgClear;

	/**
	 * makeUrl sets fileName as a side effect, and completeDownPkgs passes that field to the
	 * download task, so makeUrl must run before the task is built.
	 */
	private String url, fileName, ghariName, ghariCodeName;
	private String zipUrl, finalOutput;
	private SharedPreferences settings;
	/**
	 * packageCounter is the index of the package being downloaded in the current list;
	 * completeDownPkgs resets it to 0 when the chain ends.
	 */
	private int sha, playcounter = 0, packageCounter = 0;

	private AsyncDownloadPlay task;
	private ZipFile zip;
	/**
	 * Index i holds the packages of sure i + 1, so the adapters look an entry up with the sure
	 * number minus one.
	 */
	private ArrayList<pkgModel> lstPkgModel;
	private Dialog storageDialog;
	/**
	 * The value is read as a 1-based index into the Gharian and codename arrays, so "1" selects
	 * the first entry of each.
	 */
	private String ghari = "1";

	/**
	 * Each sureList entry has the form "N . name", and the adapters split on " . " to get back the
	 * sure number and the name.
	 */
	private ArrayList<String> zipList, incompleteZipList, sureList = new ArrayList<String>();
	private ArrayList<Integer> jozList = new ArrayList<Integer>();
	private ArrayList<Integer> pageList = new ArrayList<Integer>();
	private ArrayList<String> filteredSureList = new ArrayList<String>();
	private ArrayList<Integer> filteredJozList = new ArrayList<Integer>();
	private ArrayList<Integer> filteredPageList = new ArrayList<Integer>();
	private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();

	/**
	 * audioImgOn becomes true after the first finished package and makes processFinish refresh the
	 * icons; open records whether the filter box is slid in.
	 */
	private Boolean audioImgOn = false, fadeflag = true, open = false;
	private MainSureAdapter mainSureAdapter;
	private MainJozAdapter mainJozAdapter;
	private MainPageAdapter mainPageAdpater;
	private FilterSureAdapter filterSureAdapter;
	private FilterJozAdapter filterJozAdapter;
	private FilterPageAdapter filterPageAdapter;
	private MediaPlayer mPlayer;
	private EditText et_filter_sure;
	private Context context = this;
	private final int _splashTime = 1500;
	Runnable run = null;
	private static File unzipDir;
	Boolean exit;

	/**
	 * Reads the "sendReport" flag from the "settings" preferences. When the flag check passes and
	 * a network is available it calls the base class's getSpec; with no network it stores "false",
	 * so the flag reads as not sent on a later launch.
	 */
	private void sendReport() {
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		String reportValue = settings.getString("sendReport", "");
		if (reportValue == "" || reportValue == "false") {

			if (isNetworkAvailable(context))
				super.getSpec();
			else
				editor.putString("sendReport", "false").commit();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copy_contents);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Integer.valueOf("1") - 1 gives index 0, so the first reciter name and code name are
		// taken; ghariCodeName later builds download URLs and folder paths.
		ghariName = getResources().getStringArray(R.array.Gharian)[Integer
				.valueOf(ghari) - 1];
		ghariCodeName = getResources().getStringArray(R.array.codename)[Integer
				.valueOf(ghari) - 1];

		// The order matters. The database must be open before getstoragePath, because
		// getstoragePath may call loadLists, which calls bindlistPkgModel. initialize must also
		// come first, because loadLists sets adapters on the list views it binds.
		connectToDB();
		initialize();
		sendReport();
		getstoragePath();
		setFontFace(context);

		img_menu_bookmark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						BookmarkActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		img_menu_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAboutDialog(context);

			}
		});

		img_menu_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ShowSearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		img_menu_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getApplicationContext(),
						SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		img_menu_notif.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						NotifArchiveActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		img_menu_filter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Open box: it slides right by the screen width plus 20 px and setFillAfter keeps
				// it off screen. Closed box: it is made visible and slides in from the screen
				// width minus 20 px to its place.
				if (open) {
					img_menu_filter.setImageResource(R.drawable.filter);
					TranslateAnimation et_slide = new TranslateAnimation(0,
							getScreenWidth() + 20, 0, 0);
					TranslateAnimation img_slide = new TranslateAnimation(
							getScreenWidth(), 0, 0, 0);
					et_slide.setDuration(1000);
					et_slide.setFillAfter(true);
					img_slide.setFillEnabled(true);
					et_filter_sure.startAnimation(et_slide);
					open = false;
				} else {
					img_menu_filter.setImageResource(R.drawable.filter_c);
					et_filter_sure.setVisibility(View.VISIBLE);
					TranslateAnimation et_slide = new TranslateAnimation(
							getScreenWidth() - 20, 0, 0, 0);
					TranslateAnimation img_slide = new TranslateAnimation(
							getScreenWidth(), 0, 0, 0);
					et_slide.setDuration(1000);
					et_slide.setFillAfter(true);
					img_slide.setFillEnabled(true);
					et_filter_sure.startAnimation(et_slide);
					open = true;
				}

			}
		});

		img_omm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the site in a browser when a network is available; otherwise only a toast
				// is shown.
				if (isNetworkAvailable(context)) {
					String url = "http://www.quranlibrary.example";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				} else
					Toast.makeText(getBaseContext(),
							context.getString(R.string.wifi_off),
							Toast.LENGTH_SHORT).show();

			}
		});

		et_filter_sure.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable et) {

				// With empty text the three full lists are restored; any other text rebuilds the
				// filtered lists from scratch.
				if (et_filter_sure.getText().toString().length() != 0) {
					filteredSureList.clear();
					filteredJozList.clear();
					filteredPageList.clear();
					String checkStr, checkJoz, checkPage;
					int j = 0;
					searchStr = et_filter_sure.getText().toString();
					try {
						// The parse is only a test. When it throws, for letters or for a number
						// too large for int, control goes to the name search in the catch block.
						Integer.parseInt(searchStr);
						// Numeric search matches digits anywhere in a label. For example, "12"
						// matches sures "12 . …" and "112 . …", joz 12, and pages 12, 112,
						// 120–129, 212 and so on, because the sure labels begin with their number.
						for (int i = 0; i < sureList.size(); i++) {
							checkStr = sureList.get(i);
							if (checkStr.contains(searchStr)) {
								filteredSureList.add(sureList.get(i));
								j = j + 1;
							}
						}
						for (int i = 0; i < jozList.size(); i++) {
							checkJoz = String.valueOf(jozList.get(i));
							if (checkJoz.contains(searchStr)) {
								filteredJozList.add(jozList.get(i));
								j = j + 1;
							}
						}
						for (int i = 0; i < pageList.size(); i++) {
							checkPage = String.valueOf(pageList.get(i));
							if (checkPage.contains(searchStr)) {
								filteredPageList.add(pageList.get(i));
								j = j + 1;
							}
						}
						// The sure and page lists always switch to their filtered adapters, even
						// when empty. The joz list falls back to the full list when nothing
						// matches: "100" matches no joz in 1–30, so all joz stay visible while the
						// page list shows only 100.
						refreshFilterSureList();
						refreshFilterPageList();

						if (filteredJozList.isEmpty())
							refreshJozList();
						else
							refreshFilterJozList();
					} catch (Exception e) {

						// Persian yeh and kaf are matched against the Arabic forms
						if (searchStr.contains("ی") || searchStr.contains("ک")) {
							searchStr = searchStr.replace('ی', 'ي')
									.replace('ک', 'ك');

						}
						// Name search covers only the sure labels.
						for (int i = 0; i < sureList.size(); i++) {
							checkStr = sureList.get(i);
							if (checkStr.contains(searchStr)) {
								filteredSureList.add(sureList.get(i));
								j = j + 1;
							}
						}

						refreshFilterSureList();
						// the joz and page lists were cleared above, so they show whole again
						refreshJozList();
						refreshPageList();
					}

				} else {
					refreshSureList();
					refreshJozList();
					refreshPageList();

				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing here is why the info-icon handlers reopen the database before each query.
		if (db != null && db.isOpen())
			db.close();
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();

			} else
				mPlayer.release();
		}
		// unzipDir is static, so whatever it points to is removed whenever this activity pauses.
		if (unzipDir != null)
			deleteDirectory(unzipDir);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Each refresh method wraps a shared list in a new adapter and swaps it onto the same
	 * ListView. The Main versions use the full lists; the Filter versions use the filtered lists
	 * and highlight the match.
	 */
	private void refreshSureList() {
		mainSureAdapter = new MainSureAdapter(getBaseContext(),
				android.R.layout.simple_list_item_1, R.id.tv_sureName, sureList);
		listViewSure.setAdapter(mainSureAdapter);
	}

	private void refreshJozList() {
		mainJozAdapter = new MainJozAdapter(getBaseContext(),
				android.R.layout.simple_list_item_1, R.id.tv_joz, jozList);
		listViewJoz.setAdapter(mainJozAdapter);
	}

	private void refreshPageList() {
		mainPageAdpater = new MainPageAdapter(getBaseContext(),
				android.R.layout.simple_list_item_1, R.id.tv_listItem_page,
				pageList);
		listViewPage.setAdapter(mainPageAdpater);
	}

	/**
	 * The filtered list is used as given; it must already be refilled by the text listener before
	 * this call.
	 */
	private void refreshFilterSureList() {
		filterSureAdapter = new FilterSureAdapter(getBaseContext(),
				android.R.layout.simple_list_item_1, R.id.tv_sureName,
				filteredSureList);
		listViewSure.setAdapter(filterSureAdapter);
	}

	private void refreshFilterJozList() {
		filterJozAdapter = new FilterJozAdapter(getBaseContext(),
				android.R.layout.simple_list_item_1, R.id.tv_listItem_joz,
				filteredJozList);
		listViewJoz.setAdapter(filterJozAdapter);
	}

	private void refreshFilterPageList() {
		filterPageAdapter = new FilterPageAdapter(getBaseContext(),
				android.R.layout.simple_list_item_1, R.id.tv_listItem_page,
				filteredPageList);
		listViewPage.setAdapter(filterPageAdapter);

	}

	/**
	 * Binds the widgets used by the rest of the class; this must run before loadLists sets
	 * adapters on the list views.
	 */
	private void initialize() {

		TableLayout tbl1 = (TableLayout) findViewById(R.id.tbl_1);
		TableRow row1 = (TableRow) findViewById(R.id.tbl_row_1);

		et_filter_sure = (EditText) findViewById(R.id.et_filter_sure);

		listViewSure = (ListView) findViewById(R.id.list_sure);
		listViewJoz = (ListView) findViewById(R.id.list_joz);
		listViewPage = (ListView) findViewById(R.id.list_page);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_menu_bookmark = (ImageView) findViewById(R.id.iv_bookmark);
		img_menu_download = (ImageView) findViewById(R.id.iv_download);
		img_menu_setting = (ImageView) findViewById(R.id.iv_setting);
		img_menu_search = (ImageView) findViewById(R.id.iv_search);
		img_menu_info = (ImageView) findViewById(R.id.iv_information);
		img_menu_notif = (ImageView) findViewById(R.id.iv_notif);
		img_menu_filter = (ImageView) findViewById(R.id.iv_filter);
		img_omm = (ImageView) findViewById(R.id.iv_omm);

		TableLayout tbl = new TableLayout(getBaseContext());

		tbl.setColumnShrinkable(0, true);
		tbl.setColumnShrinkable(1, true);
		tbl.setColumnShrinkable(2, true);
		tbl.setColumnStretchable(0, true);
		tbl.setColumnStretchable(1, true);
		tbl.setColumnStretchable(2, true);

		// Wrapping the hint in small tags through Html.fromHtml draws it at a smaller size than
		// typed text.
		et_filter_sure
				.setHint(Html.fromHtml("<small>"
						+ getResources().getString(R.string.search_hint_2)
						+ "</small>"));
		et_filter_sure.setTypeface(faceFarsi);
		et_filter_sure.setSelected(false);
	}

	/**
	 * Fills the three full lists and sets their adapters. Each call appends to sureList, jozList
	 * and pageList, so a second call would repeat every entry; it is reached through
	 * getstoragePath or a successful storage dialog choice.
	 */
	private void loadLists() {
		String[] sureCopy = getResources().getStringArray(R.array.Sureh);
		for (int i = 0; i < sureCopy.length; i++) {
			// The 1-based number is prefixed so labels read, for example, "1 . " followed by the
			// first resource name; the filter and the adapters depend on this format.
			sureList.add(String.valueOf(i + 1) + " . " + sureCopy[i]);
		}
		intJoz = new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
				15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };
		for (int i = 0; i < intJoz.length; i++)
			jozList.add(intJoz[i]);

		// Pages run from 1 to 604 inclusive.
		for (int i = 1; i <= 604; i++)
			pageList.add(i);

		mainPageAdpater = new MainPageAdapter(getBaseContext(),
				 android.R.layout.simple_list_item_1, R.id.tv_listItem_page, pageList);
		listViewPage.setAdapter(mainPageAdpater);
		
		mainJozAdapter = new MainJozAdapter(getBaseContext(),
				android.R.layout.simple_list_item_1, R.id.tv_joz, jozList);
		listViewJoz.setAdapter(mainJozAdapter);

		mainSureAdapter = new MainSureAdapter(getBaseContext(),
				android.R.layout.simple_list_item_1, R.id.tv_sureName, sureList);
		listViewSure.setAdapter(mainSureAdapter);

		// lstPkgModel must be filled before the sure list draws, because every sure row reads its
		// package state. This call runs synchronously before the next layout pass.
		bindlistPkgModel();
	}

	/**
	 * Creates the helper and opens the database; any SQLException is rethrown, so a failed open
	 * stops onCreate.
	 */
	private void connectToDB() {

		db = new DBOpenHelper(getBaseContext());

		try {
			db.openDatabase();

		} catch (SQLException sqle) {
			throw sqle;
		}

	}

	/**
	 * Builds a title-less dialog of labelled lines of the form "label: value". The values come
	 * from the myInfoObject field, which each caller sets just before the call.
	 */
	private void showSureInfoDialog(Context context, InfoObject info,
			String surename) {
		this.context = context;
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sure_info_dialog);

		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_sure_info_title);
		TextView tv_sh_s = (TextView) dialog.findViewById(R.id.tv_info_sh_s);
		TextView tv_name_s = (TextView) dialog.findViewById(R.id.tv_info_name_s);
		TextView tv_sh_aya = (TextView) dialog.findViewById(R.id.tv_info_sh_aya);
		TextView tv_sh_kalamat = (TextView) dialog.findViewById(R.id.tv_info_sh_kalamat);
		TextView tv_sh_horuf = (TextView) dialog.findViewById(R.id.tv_info_sh_horuf);
		TextView tv_nam_mani = (TextView) dialog.findViewById(R.id.tv_info_name_mani);
		TextView tv_nam_digar = (TextView) dialog.findViewById(R.id.tv_info_nam_digar);
		TextView tv_tartib_nozul = (TextView) dialog.findViewById(R.id.tv_info_tartib_nozul);
		TextView tv_mahal_nozul = (TextView) dialog.findViewById(R.id.tv_info_mahal_nozul);
		TextView tv_vizhegi = (TextView) dialog.findViewById(R.id.tv_info_vizhegi);
		TextView tv_mozuat = (TextView) dialog.findViewById(R.id.tv_info_mozuat);
		TextView tv_fazilat = (TextView) dialog.findViewById(R.id.tv_info_fazilat);

		tv_title.setTypeface(faceFarsi);
		tv_sh_s.setTypeface(faceFarsi);
		tv_name_s.setTypeface(faceFarsi);
		tv_sh_aya.setTypeface(faceFarsi);
		tv_sh_kalamat.setTypeface(faceFarsi);
		tv_sh_horuf.setTypeface(faceFarsi);
		tv_nam_mani.setTypeface(faceFarsi);
		tv_nam_digar.setTypeface(faceFarsi);
		tv_tartib_nozul.setTypeface(faceFarsi);
		tv_mahal_nozul.setTypeface(faceFarsi);
		tv_vizhegi.setTypeface(faceFarsi);
		tv_mozuat.setTypeface(faceFarsi);
		tv_fazilat.setTypeface(faceFarsi);

		// The title is the info word, the sure word and the sure name joined by single spaces.
		tv_title.setText(new StringBuilder(getResources().getString(R.string.info)).append(" ").append(getResources().getString(R.string.sure)).append(" ").append(surename).toString());
		tv_sh_s.setText(getResources().getString(R.string.sure_no) + ": "
				+ String.valueOf(myInfoObject.getSHSure()));
		tv_name_s.setText(getResources().getString(R.string.sure_name) + ": "
				+ String.valueOf(myInfoObject.getNameSure()));
		tv_sh_aya.setText(getResources().getString(R.string.ayat_tedad) + ": "
				+ String.valueOf(myInfoObject.getSHAye()));
		tv_sh_kalamat.setText(getResources().getString(R.string.kalamat_no)
				+ ": " + String.valueOf(myInfoObject.getSHKalamat()));
		tv_sh_horuf.setText(getResources().getString(R.string.horuf_no) + ": "
				+ String.valueOf(myInfoObject.getSHHoruf()));
		tv_nam_mani.setText(getResources().getString(R.string.nam_mani) + ": "
				+ myInfoObject.getNamMani());
		tv_nam_digar.setText(getResources().getString(R.string.nam_digar)
				+ ": " + myInfoObject.getNameDigar());
		tv_tartib_nozul.setText(getResources()
				.getString(R.string.tartib_nozul) + ": "
				+ String.valueOf(myInfoObject.getTartibNozul()));
		tv_mahal_nozul.setText(getResources().getString(R.string.mahal_nozul)
				+ ": " + myInfoObject.getMahalNozul());
		tv_vizhegi.setText(getResources().getString(R.string.vizhegi) + ": "
				+ myInfoObject.getVizhegi());
		tv_mozuat.setText(getResources().getString(R.string.mozuat) + ": "
				+ myInfoObject.getMozuat());
		tv_fazilat.setText(getResources().getString(R.string.fazilat) + ": "
				+ myInfoObject.getFazilat());

		dialog.show();
	}

	/**
	 * Adapter for the full sure list; each row carries the name, an info icon and an audio icon
	 * whose image reflects the sure's download state.
	 */
	private class MainSureAdapter extends ArrayAdapter<String> {
		public MainSureAdapter(Context context, int resource,
				int textViewResourceId1, ArrayList<String> sureList) {
			super(context, resource, textViewResourceId1, sureList);
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// A new row is inflated for every call, and convertView is not reused.
			View row = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.contents_list_item, parent, false);

			// The icon is stored in the shared field, so it ends up referring to the icon of the
			// row built most recently; processFinish and completeDownPkgs set the image on that
			// view.
			img_telavat = (ImageView) row.findViewById(R.id.img_telavat);
			// The label's number becomes the list index: "12 . name" gives 12 - 1 = 11.
			int shs = Integer.valueOf(getItem(position).split(" . ")[0]) - 1;

			// With 3 packages in pkgList: none missing shows the full icon, 3 missing shows the
			// off icon, and 1 or 2 missing shows the incomplete icon.
			if (lstPkgModel.get(shs).incompletePkgList.size() == 0) {
				img_telavat.setImageResource(R.drawable.audio); // ALL AUDIO FILES EXISTS
			} else if (lstPkgModel.get(shs).incompletePkgList.size() == lstPkgModel
					.get(shs).pkgList.size()) {
				img_telavat.setImageResource(R.drawable.audio_off); // ALL AUDIO
																	// FILES
																	// DONT EXISTS
			} else {
				img_telavat.setImageResource(R.drawable.audio_incomplete); // AUDIO
																			// FILES
																			// AVAILABLE
																			// IN
																			// THE
																			// SURE
																			// INCOMPLETE
			}

			ImageView img_info = (ImageView) row.findViewById(R.id.img_info);
			TextView tv_sureName = (TextView) row.findViewById(R.id.tv_sureName);

			tv_sureName.setTypeface(faceFarsi);

			tv_sureName.setText(getItem(position));

			tv_sureName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tvSureInfo = (TextView) v
							.findViewById(R.id.tv_sureName);
					// The sure number is read back from the label text, not from the list
					// position.
					selectedSureNo = Integer.valueOf(tvSureInfo.getText()
							.toString().split(" . ")[0]);

					Intent i = new Intent(getBaseContext(), MatnQuran.class);
					i.putExtra("selectedSureNo", selectedSureNo);
					i.putExtra("sureName", getItem(position).split(" . ")[1]);
					startActivity(i);
				}
			});

			img_info.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int shs = Integer.valueOf(getItem(position)
							.split(" . ")[0]);
					String ns = getItem(position).split(" . ")[1];
					// Reopened here because onPause and bindlistPkgModel close the database; it is
					// closed again right after the single query.
					db.openDatabase();
					myInfoObject = db.getSureInfo(shs);
					db.close();
					showSureInfoDialog(TableOfContents.this, myInfoObject, ns);
				}
			});

			img_telavat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A visible download icon means a download chain is running, so a second one
					// is refused with a toast.
					if (img_menu_download.getVisibility() == View.VISIBLE)
						Toast.makeText(context, R.string.download_wait,
								Toast.LENGTH_SHORT).show();
					else {
						// FETCH SURE POSITION NO
						Boolean playallAyat = true;
						View myLayout = (View) v.getParent();
						// In the full list the row position equals sure number minus one, so
						// position indexes lstPkgModel directly and position + 1 is the sure
						// number.
						int position = listViewSure
								.getPositionForView(myLayout);
						int shs = position + 1;

						// With every package on disk, the text opens with playAllAyat and the
						// storage path; otherwise the user is asked whether to download.
						if (lstPkgModel.get(position).incompletePkgList
								.isEmpty()) {

							Intent i = new Intent(getBaseContext(),
									MatnQuran.class);
							i.putExtra("selectedSureNo", shs);
							i.putExtra("sureName",
									getItem(position).split(" . ")[1]);
							i.putExtra("playAllAyat", playallAyat);
							i.putExtra("storagePath", storagePath);
							startActivity(i);
						} else {
                            final Dialog dialog = new Dialog(context);
                            dialog.setCancelable(true);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.exit_dialog);
                            tv_yes = (TextView) dialog
                                    .findViewById(R.id.tv_yes);
                            tv_no = (TextView) dialog.findViewById(R.id.tv_no);
                            tv_title = (TextView) dialog
                                    .findViewById(R.id.tv_exit_title);
                            tv_question = (TextView) dialog
                                    .findViewById(R.id.tv_exit_question);

                            tv_title.setText(R.string.download);
                            // The question tells nothing downloaded (all packages missing) from
                            // partly downloaded.
                            if (lstPkgModel.get(position).incompletePkgList
                                    .size() == lstPkgModel.get(position).pkgList
                                    .size())
                                tv_question.setText(R.string.download_none);
                            else
                                tv_question.setText(R.string.download_incomplete);


                            tv_yes
                                    .setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// Starts the download chain at index 0 of this sure's
											// missing-package list; processFinish advances it.
											completeDownPkgs(
													lstPkgModel
															.get(position).incompletePkgList,
													0);
                                            dialog.dismiss();
                                        }
                                    });

                            tv_no.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

							dialog.show();

						}
					}
				}
			});

			return row;
		}
	}

	/**
	 * Same rows as MainSureAdapter, for the filtered sure list, with the matched text highlighted.
	 */
	private class FilterSureAdapter extends ArrayAdapter<String> {

		public FilterSureAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<String> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View row = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.contents_list_item, parent, false);

			TextView tv_sureName = (TextView) row.findViewById(R.id.tv_sureName);
			ImageView img_telavat = (ImageView) row
					.findViewById(R.id.img_telavat);
			ImageView img_info = (ImageView) row.findViewById(R.id.img_info);

			// In a filtered list the position is not the sure index, so the index comes from the
			// label's number.
			int shs = Integer.valueOf(getItem(position).split(" . ")[0]) - 1;
			if (lstPkgModel.get(shs).incompletePkgList.size() == 0) {
				img_telavat.setImageResource(R.drawable.audio); // ALL AUDIO FILES EXISTS
			} else if (lstPkgModel.get(shs).incompletePkgList.size() == lstPkgModel
					.get(shs).pkgList.size()) {
				img_telavat.setImageResource(R.drawable.audio_off); // ALL AUDIO FILES DONT EXISTS
			} else {
				img_telavat.setImageResource(R.drawable.audio_incomplete); // AUDIO FILES AVAILABLE IN THE SURE INCOMPLETE
			}

			tv_sureName.setTypeface(faceFarsi);

			// highlight the matched part of the name
			tv_sureName.setText(getItem(position), BufferType.SPANNABLE);
			Spannable spannableStr = (Spannable) tv_sureName.getText();
			// Only the first occurrence is highlighted. Searching "12" in "112 . name" gives start
			// 1 and end 1 + 2 = 3.
			spannableStr
					.setSpan(
							new BackgroundColorSpan(Color.YELLOW),
							tv_sureName
									.getText()
									.toString()
									.indexOf(
											searchStr),
							tv_sureName
									.getText()
									.toString()
									.indexOf(
											searchStr)
									+ searchStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_sureName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tvSureInfo = (TextView) v
							.findViewById(R.id.tv_sureName);
					selectedSureNo = Integer.valueOf(tvSureInfo.getText()
							.toString().split(" . ")[0]);

					Intent i = new Intent(getBaseContext(), MatnQuran.class);
					i.putExtra("selectedSureNo", selectedSureNo);
					i.putExtra("sureName", getItem(position).split(" . ")[1]);
					startActivity(i);

				}
			});

			img_info.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int shs = Integer.valueOf(getItem(position)
							.split(" . ")[0]);
					String ns = getItem(position).split(" . ")[1];
					db.openDatabase();
					myInfoObject = db.getSureInfo(shs);
					db.close();
					showSureInfoDialog(TableOfContents.this, myInfoObject, ns);
				}
			});

			img_telavat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// FETCH SURE POSITION NO
					Boolean playallAyat = true;
					View myLayout = (View) v.getParent();
					int position = listViewSure.getPositionForView(myLayout);
					// the filtered position differs from the sure number
					int shs = Integer.valueOf(getItem(position).split(" . ")[0]);
					// Declared final so the download confirmation listener below can capture it.
					final int sureIndex = shs - 1;

					if (lstPkgModel.get(sureIndex).incompletePkgList.isEmpty()) {

						Intent i = new Intent(getBaseContext(), MatnQuran.class);
						i.putExtra("selectedSureNo", shs);
						i.putExtra("sureName", getItem(position).split(" . ")[1]);
						i.putExtra("playAllAyat", playallAyat);
						i.putExtra("storagePath", storagePath);
						startActivity(i);
					} else {
						final Dialog dialog = new Dialog(context);
						dialog.setCancelable(true);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.exit_dialog);
						tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
						tv_no = (TextView) dialog.findViewById(R.id.tv_no);
						tv_title = (TextView) dialog.findViewById(R.id.tv_exit_title);
						tv_question = (TextView) dialog.findViewById(R.id.tv_exit_question);

						tv_title.setText(R.string.download);

						if (lstPkgModel.get(sureIndex).incompletePkgList.size() == lstPkgModel.get(sureIndex).pkgList.size())
							tv_question.setText(R.string.download_none);
						else
							tv_question.setText(R.string.download_incomplete);

						tv_yes.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								completeDownPkgs(
										lstPkgModel.get(sureIndex).incompletePkgList,
										0);
								dialog.dismiss();
							}
						});

						tv_no.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						dialog.show();
					}
				}
			});

			return row;
		}
	}

	// ///////JOZ DATA SOURCE
	private class MainJozAdapter extends ArrayAdapter<Integer> {

		/**
		 * Adapter for the full joz list; tapping a row opens the text at that joz via the "joz"
		 * extra.
		 */
		public MainJozAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Integer> jozList) {
			super(context, resource, textViewResourceId, jozList);
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View row = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.joz_list_item, parent, false);

			TextView tv_joz = (TextView) row.findViewById(R.id.tv_listItem_joz);

			tv_joz.setTypeface(faceFarsi);
			tv_joz.setText(getItem(position).toString());

			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getBaseContext(), MatnQuran.class);
					i.putExtra("joz", getItem(position).intValue());
					startActivity(i);
				}
			});

			return row;
		}
	}

	/**
	 * Adapter for the full page list; tapping a row opens the text at that page via the "page"
	 * extra.
	 */
	private class MainPageAdapter extends ArrayAdapter<Integer> {
		public MainPageAdapter(Context context, int resource,
				int textViewResourceId, List<Integer> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View row = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.page_list_item, parent, false);

			TextView tv_page = (TextView) row
					.findViewById(R.id.tv_listItem_page);

			tv_page.setTypeface(faceFarsi);
			tv_page.setText(getItem(position).toString());

			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getBaseContext(), MatnQuran.class);
					i.putExtra("page", getItem(position).intValue());
					startActivity(i);
				}
			});

			return row;
		}
	}

	/**
	 * Filtered page adapter: same click behaviour as MainPageAdapter, plus a highlight of the
	 * first match. For example, page "125" with "12" highlights characters 0 to 2.
	 */
	private class FilterPageAdapter extends ArrayAdapter<Integer> {

		public FilterPageAdapter(Context context, int resource,
				int textViewResourceId, List<Integer> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View row = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.page_list_item, parent, false);

			TextView tv_page = (TextView) row
					.findViewById(R.id.tv_listItem_page);

			tv_page.setTypeface(faceFarsi);

			tv_page.setText(getItem(position).toString(), BufferType.SPANNABLE);
			Spannable spannableStr = (Spannable) tv_page.getText();
			spannableStr
					.setSpan(
							new BackgroundColorSpan(Color.YELLOW),
							tv_page.getText()
									.toString()
									.indexOf(
											searchStr),
							tv_page.getText()
									.toString()
									.indexOf(
											searchStr)
									+ searchStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getBaseContext(), MatnQuran.class);
					i.putExtra("page", getItem(position).intValue());
					startActivity(i);
				}
			});

			return row;
		}
	}

	/**
	 * Filtered joz adapter: the matched digits are highlighted, and a tap opens the text at that
	 * joz.
	 */
	private class FilterJozAdapter extends ArrayAdapter<Integer> {

		public FilterJozAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Integer> jozList) {
			super(context, resource, textViewResourceId, jozList);
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View row = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.joz_list_item, parent, false);

			TextView tv_joz = (TextView) row.findViewById(R.id.tv_listItem_joz);

			tv_joz.setTypeface(faceFarsi);

			tv_joz.setText(getItem(position).toString(), BufferType.SPANNABLE);
			Spannable spannableStr = (Spannable) tv_joz.getText();
			spannableStr
					.setSpan(
							new BackgroundColorSpan(Color.YELLOW),
							tv_joz.getText()
									.toString()
									.indexOf(
											searchStr),
							tv_joz.getText()
									.toString()
									.indexOf(
											searchStr)
									+ searchStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getBaseContext(), MatnQuran.class);
					i.putExtra("joz", getItem(position).intValue());
					startActivity(i);
				}
			});

			return row;
		}
	}

	// ////////////////////// CHECK STORAGE
	private void showStorageDialog(Context context) {
		// Asks the user to pick internal or card storage. The dialog cannot be cancelled and is
		// dismissed only after a choice passes the write test, so the lists are loaded only once a
		// usable path is saved.
		this.context = context;
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		final Editor editor = settings.edit();
		storageDialog = new Dialog(this);
		storageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		storageDialog.setContentView(R.layout.storage_dialog);

		TextView tv_external_storage = (TextView) storageDialog
				.findViewById(R.id.tv_external_storage);
		TextView tv_internal_storage = (TextView) storageDialog
				.findViewById(R.id.tv_internal_storage);

		tv_internal_storage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the primary external storage directory plus "QuranLibrary/". The trailing
				// separator matters, because IsPathAccessible and pkgExists append file names
				// directly.
				storagePath = String.format("%s/QuranLibrary/",
						Environment.getExternalStorageDirectory()
								.getAbsolutePath());
				// On failure the dialog stays open so the other storage option can be tried.
				if (!IsPathAccessible(storagePath)) {
					Toast.makeText(
							TableOfContents.this,
							context.getString(R.string.memoryNotAvailable),
							Toast.LENGTH_LONG).show();
				} else {
					editor.putString("storagePath", storagePath);
					editor.commit();
					loadLists();
					storageDialog.dismiss();
				}
			}
		});

		tv_external_storage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Takes the first of four fixed mount points that exists; when none exist it keeps
				// the last one and lets the write test decide.
				File f = new File("/mnt/extsd/");

				if (!f.exists()) {
					f = new File("/mnt/sdcard-ext/");
					if (!f.exists()) {
						f = new File("/mnt/sdcard1/");
						if (!f.exists())
							f = new File("/mnt/sdcard2/");

					}
				}
				// Formatting a File uses its path string, which drops the trailing slash, so the
				// result is the mount path plus "/QuranLibrary/".
				storagePath = String.format("%s/QuranLibrary/", f);
				if (!IsPathAccessible(storagePath)) {
					Toast.makeText(
							TableOfContents.this,
							context.getString(R.string.sdCardNotAvailable),
							Toast.LENGTH_LONG).show();
				} else {
					editor.putString("storagePath", storagePath);
					editor.commit();
					loadLists();
					storageDialog.dismiss();
				}

			}
		});

		storageDialog.setCancelable(false);
		storageDialog.show();
	}

	/**
	 * Resolves storagePath and, in most branches, calls loadLists. With nothing saved: if any card
	 * mount exists the user is asked; otherwise primary storage is used and saved even when its
	 * write test fails, with only a toast. With a saved path it is rechecked before loading.
	 */
	private void getstoragePath() {
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		storagePath = settings.getString("storagePath", "");

		if (storagePath == null || storagePath == "") {
			File extsd = new File("/mnt/extsd/");
			File extsd1 = new File("/mnt/sdcard-ext/");
			File extsd2 = new File("/mnt/sdcard1/");
			File extsd3 = new File("/mnt/sdcard2/");
			if (extsd.exists() || extsd1.exists() || extsd2.exists()
					|| extsd3.exists()) {
				showStorageDialog(context);

			} else {
				storagePath = String.format("%s/QuranLibrary/", Environment.getExternalStorageDirectory()
								.getAbsolutePath());
				if (!IsPathAccessible(storagePath)) {
					Toast.makeText(
							TableOfContents.this,
							context.getString(R.string.memoryNotAvailable),
							Toast.LENGTH_LONG).show();
				}

				settings = getSharedPreferences("settings",
						Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				editor.putString("storagePath", storagePath);
				editor.commit();
				loadLists();
			}
		} else {
			// A saved path under QuranLibrary that fails the write test leaves the lists unloaded
			// for this launch; any other saved path loads without a test.
			if (storagePath.contains("QuranLibrary")) {
				if (!IsPathAccessible(storagePath)) {
					Toast.makeText(
							TableOfContents.this,
							context.getString(R.string.memoryNotAvailable),
							Toast.LENGTH_LONG).show();
				}
				else
				loadLists();
			} else
				loadLists();

		}
	}

	/**
	 * Tests write access by creating the folder if needed, then creating and deleting a marker
	 * file, and returns createNewFile's result. strPath must end with a separator because the
	 * marker name is appended directly. A leftover marker makes createNewFile return false, so
	 * that check fails, but the finally block deletes the marker for the next check.
	 */
	private Boolean IsPathAccessible(String strPath) {
		Boolean blResult = false;
		File filPath;
		File filTest;

		// A test file is created and removed to check write access
		filTest = new File(String.format("%sTEST_ACCESS_FILE.O", strPath));

		try {

			// Create the dir if it doesn't exist
			filPath = new File(strPath);

			if (!filPath.exists())
				filPath.mkdirs();

			// The mkdirs side effect is also used by completeDownPkgs to create the reciter folder
			// before a download.
			blResult = filTest.createNewFile();
		} catch (Exception ex) {
			blResult = false;
		} finally {
			try {
				filTest.delete();
			} catch (Exception ex) {
				blResult = false;
			}
		}

		return blResult;

	}

	/**
	 * Deletes a folder tree depth first. It returns true for null, false for a path that does not
	 * exist, and true when listFiles returns null (nothing is deleted then). Single delete results
	 * are not checked, so true only means the walk ended without an exception.
	 */
	public static boolean deleteDirectory(File path) {

		boolean blResult = true;
		if (path != null) {
			blResult = false;
			if (path.exists()) {

				try {
					File[] files = path.listFiles();
					if (files == null) {
						return true;
					}
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							deleteDirectory(files[i]);
						} else {
							files[i].delete();
						}
					}
					path.delete();
					blResult = true;
				} catch (Exception ex) {
					blResult = false;
				}
			}
		}
		return blResult;
	}

	/**
	 * Builds the package URL from the reciter code name and the package name, and sets zipUrl and
	 * fileName as side effects. The part of a package name before "@" is the sure number, as
	 * processFinish and completeDownPkgs parse it.
	 */
	private String makeUrl(String zipfile) {
		zipUrl = String.format("http://www.quranlibrary.example/bff-mp3/%s_mobile/", ghariCodeName);
		fileName = zipfile;

		return zipUrl + fileName + ".zip";
	}

	
	/**
	 * Per-sure package state: pkgList holds every package name from zip_refrence;
	 * incompletePkgList holds those not yet on disk, as set by pkgExists.
	 */
	private class pkgModel {
		ArrayList<String> pkgList;
		ArrayList<String> incompletePkgList;

		public pkgModel() {
			pkgList = new ArrayList<String>();
			incompletePkgList = new ArrayList<String>();
		}
	}

	/**
	 * Width in pixels of the default display, used for the filter box slide distances.
	 */
	private int getScreenWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int width = displaymetrics.widthPixels;
		return width;
	}

	/**
	 * Checks each package of a 1-based sure number under storagePath/ghariCodeName/name.zip,
	 * counting a file only if it exists with non-zero length. Missing names replace the sure's
	 * incompletePkgList. The return value is the downloaded count, except that a full set gives 1:
	 * 3 of 3 returns 1, 2 of 3 returns 2, 0 of 3 returns 0. An empty pkgList returns 0 and leaves
	 * incompletePkgList as it was.
	 */
	private int pkgExists(int shomareSure) {
		int downloadedPkgNos = 0, totalPkg;
		ArrayList<String> zipList = new ArrayList<String>();
		incompleteZipList = new ArrayList<String>();
		File zip;

		zipList.addAll(lstPkgModel.get(shomareSure - 1).pkgList);
		totalPkg = zipList.size();

		if (!zipList.isEmpty()) {
			for (int i = 0; i < zipList.size(); i++) {
				zip = new File(String.format("%s%s/%s.zip",
						storagePath, ghariCodeName, zipList.get(i)));
				if (zip.exists() && zip.length() != 0)
					downloadedPkgNos++;
				else
					incompleteZipList.add(zipList.get(i));
			}
			// A fresh list is assigned, not the old one cleared. A download chain keeps reading
			// the list object it was given, and pkgExists runs for that sure only after the chain
			// ends.
			lstPkgModel.get(shomareSure - 1).incompletePkgList = new ArrayList<String>();
			lstPkgModel.get(shomareSure - 1).incompletePkgList.addAll(incompleteZipList);
			downloadedPkgNos = (downloadedPkgNos == totalPkg) ? 1 : downloadedPkgNos;
		}
		return downloadedPkgNos;
	}

	/**
	 * Callback from AsyncDownloadPlay. "wifi is off" and "STOP" hide the download icon.
	 * "DOWNLOADED" advances the counter and asks completeDownPkgs for the next package. Any other
	 * text is shown as an error toast and ends the chain by hiding the icon and returning.
	 */
	@Override
	public void processFinish(String output, String pkgname) {
		if (output == "wifi is off") {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.wifi_off),
					Toast.LENGTH_LONG).show();
			img_menu_download.setVisibility(View.INVISIBLE);
		} else {
			if (output == "DOWNLOADED") {
				finalOutput = output;
				audioImgOn = true;
				packageCounter++;
				// The package name's prefix before "@" is the sure number; minus one gives its
				// lstPkgModel index.
				int sureNumber = Integer.valueOf(pkgname.split("@")[0]);
				// With the counter now one higher, completeDownPkgs either starts the next package
				// or, once the counter equals the list size, wraps up the chain.
				completeDownPkgs(lstPkgModel.get(sureNumber - 1).incompletePkgList, packageCounter);
			} else {
				if (output == "STOP") {
					img_menu_download.setVisibility(View.INVISIBLE);
				} else {
					System.out.println(output);
					img_menu_download.setVisibility(View.INVISIBLE);
					Toast.makeText(getBaseContext(),
							"Download error" + output, Toast.LENGTH_LONG)
							.show();
					return;
				}
			}

			// Once set, audioImgOn stays true, so every later successful result also redraws the
			// sure list.
			if (audioImgOn) {
				img_telavat.setImageResource(R.drawable.audio);
				mainSureAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Back asks for confirmation through a dialog instead of leaving at once.
	 */
	@Override
	public void onBackPressed() {

		backButtonHandler(context);

	}

	/**
	 * Downloads customlist one element at a time, starting at index pc. With 3 missing packages: a
	 * call with 0 downloads part 1 of 3, and processFinish then calls with 1 and 2. The call with
	 * 3 is not below 3, so it hides the icon, rechecks the sure on disk, redraws the list and
	 * opens the text with playback.
	 */
	private void completeDownPkgs(ArrayList<String> customlist, int pc) {
		int total = customlist.size();
		packageCounter = pc;
		if (packageCounter < total) {
			img_menu_download.setVisibility(View.VISIBLE);
			url = makeUrl(customlist.get(packageCounter));
			String strSavePath = String.format("%s%s/", storagePath, ghariCodeName);
			
			// Called for its side effect of creating the reciter folder; the result is not used.
			IsPathAccessible(strSavePath);
			task = new AsyncDownloadPlay(getBaseContext(), strSavePath,
					fileName, this, this, customlist.size(), packageCounter + 1);
			task.execute(url);
		} else {
			// The list must not be empty here, since its first name supplies the sure number; the
			// download dialogs are only shown for sures with missing packages.
			img_menu_download.setVisibility(View.INVISIBLE);
			packageCounter = 0;
			int sureNumber = Integer.valueOf(customlist.get(0).split("@")[0]);
			pkgExists(sureNumber);
			img_telavat.setImageResource(R.drawable.audio);
			mainSureAdapter.notifyDataSetChanged();
            Intent intent = new Intent(getBaseContext(), MatnQuran.class);
			intent.putExtra("selectedSureNo", sureNumber);
			// The sure name comes from the resource array by sureNumber - 1, without the "N . "
			// prefix.
			intent.putExtra("sureName", getResources().getStringArray(R.array.Sureh)[sureNumber - 1]);
			intent.putExtra("playAllAyat", true);
			intent.putExtra("storagePath", storagePath);
			startActivity(intent);
		}
	}

	/**
	 * Exit confirmation. Yes closes the database, cancels a running download, removes the "unzip"
	 * folder under the app's files directory and finishes; No only cancels the dialog.
	 */
	public void backButtonHandler(Context context) {
		this.context = context;
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exit_dialog);

		tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
		tv_no = (TextView) dialog.findViewById(R.id.tv_no);

		tv_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (db.isOpen()) {
					db.close();
				}
				// Cancellation is attempted only for a task that is still running and not already
				// cancelled; any exception from cancel is ignored.
				if (task != null && !task.isCancelled()
						&& task.getStatus() == AsyncTask.Status.RUNNING) {

					try {
						task.cancel(true);

					} catch (Exception e) {

					}
				}

				File srcLocation = new File(context.getFilesDir().toString()
						+ "/unzip/");
				if (srcLocation.isDirectory()) {

					deleteDirectory(new File(context.getFilesDir().toString()+ "/unzip/"));

				}
				if (getIntent().getBooleanExtra("EXIT", false))
					finish();
				else
					finish();
			}
		});

		tv_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Rebuilds lstPkgModel from the zip_refrence rows, then computes each sure's missing packages.
	 * It needs the database, storagePath and ghariCodeName to be set first.
	 */
	private void bindlistPkgModel() {

		lstPkgModel = new ArrayList<pkgModel>();

		if (!db.isOpen())
			db.openDatabase();

		Cursor c1 = db.myDatabase.query("zip_refrence", new String[] {
				"sure", "zipfile" }, null, null,
				null, null, null);
		if (c1.getCount() > 0)

			while (c1.moveToNext()) {

				// A new entry is added whenever the list size differs from the row's sure number,
				// so rows must arrive grouped by sure in ascending order from 1. Rows (1,a),
				// (1,b), (2,c) give: size 0 ≠ 1, add and put a at index 0; size 1 = 1, b goes to
				// index 0; size 1 ≠ 2, add and put c at index 1.
				if (lstPkgModel.size() != c1.getInt(0))
					lstPkgModel.add(new pkgModel());

				lstPkgModel.get(lstPkgModel.size() - 1).pkgList.add(c1
						.getString(1));

			}

		c1.close();
		db.close();

		// pkgExists takes 1-based sure numbers, hence i + 1.
		for (int i = 0; i < lstPkgModel.size(); i++)
			pkgExists(i + 1);
	}

}
