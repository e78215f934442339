/*
 * Shows the ayes of one sure in a scrolling list and plays their recitation audio, with buttons
 * for bookmarking, sharing, moving to the next or previous sure, and opening the other screens.
 * getIntentData chooses the sure from the intent (by joz, page, sure number, bookmark id or aye),
 * fills sureList and sets a matnAdapter, and the scroll listener keeps the page and joz labels in
 * step with the first visible row. Playback goes from playFile to getAyeFile, which looks for the
 * mp3 in the app's "unzip" folder, extracts it from a password-protected zip under storagePath, or
 * starts an AsyncDownloadPlay and returns null; processFinish then extracts the package and
 * replays the stored request. Bookmarks live in the GlobalVariable lists and are saved as a
 * comma-terminated id string in the "settings" preferences. sureNo, sureList, adapter and
 * mediaPlayer are shared by the listeners, so sureNo must be set before refresh rebuilds the list.
 */
package ir.raltatro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.SQLException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import ir.tordavex.AsyncDownloadPlay;
import ir.tordavex.InfoObject;
import ir.tordavex.RecordObject;
import ir.taltarex.SettingActivity;
import ir.utility.Farsi;
import ir.utility.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements AsyncResponse so that the AsyncDownloadPlay started in getAyeFile can report back
 * through processFinish with a status string and the package name.
 */
public class MatnQuran extends BaseActivity implements AsyncResponse {
    private ListView endListView;
    private RelativeLayout layout_seek;
    private ImageView img_menu_bookmark, img_menu_download, img_menu_info, img_menu_search, img_menu_setting,
            img_menu_playPause, img_pre_sure, img_next_sure, img_omm, img_menu_home, img_menu_notif;
    private TextView tv_page, tv_joz, tv_totalTime, tv_passedTime, tv_matnSureName;
    /**
     * tempSure, tempStartAye, tempPositon and tempLastaye keep the arguments of a playFile call
     * whose zip package was not on disk yet. processFinish uses them to restart playback after a
     * successful download and then sets them back to zero.
     */
    private int fs, sureNo, ayeNo, getIntentPage, getIntentJoz, getBookmarkId, selectedSuroNo, tempSure, tempStartAye,
            tempPositon, tempLastaye;

    private DBOpenHelper db;

    /**
     * repeat is the number of times each aye plays before playback moves on. getRepeat loads it
     * from the "repeat" preference, default 1, and RepeatAdapter writes it back.
     */
    private int newPos, currentDuration, totalDuration, repeat;

    private RecordObject firstListItem;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private Dialog sureInfoDialog, repeatDialog, outputDialog, playDialog, ayeInfoDialog;
    private InfoObject myInfoObject;
    /**
     * singlePlay, toEndPlay and playAll are read only by playManager. Each starts as null, so
     * every read other than one guarded by a null check needs the field to have been assigned
     * first.
     */
    private Boolean singlePlay, toEndPlay, playAll;
    private ArrayList<RecordObject> sureList;
    private int pageNo;
    private matnAdapter adapter;
    private ArrayList<String> customZipList;
    private SeekBar seek;
    private String path;
    private AsyncDownloadPlay asyncTask;
    private String url, audioUrl, fileName, finalOutput;
    private File[] files;
    /**
     * In playManager, helpCounter counts files from the end of the filtered file array: with
     * helpCounter 0 the first file opened is files[files.length - 1].
     */
    private int packageCounter = 0, helpCounter = 0;
    private Boolean continuePlaying = false;
    private String TAG = "MatnQuran";
    private WindowManager.LayoutParams lp;
    /**
     * bookmark holds the saved bookmark ids, each followed by a comma, for example "5,12,".
     * loadBookmarkString and updateBookmarkList both depend on that trailing comma.
     */
    private String bookmark = "", ghari = "1", ghariName, ghariCodeName, pkgName;
    /**
     * showStyle picks the row layouts in matnAdapter: 1 shows only the aye text, 2 shows only the
     * translation, and any other value, including the default 3, shows both.
     */
    private int idx, length, showStyle;
    private android.content.Context context = this;
    private MediaPlayer mediaPlayer;
    private NotificationManager nm;
    private Notification notify;
    private String[] bookedIDArray;
    private RepeatAdapter repeatAdapter;
    private ZipFile zip;
    /**
     * unzipDir is static, so every instance of this activity shares it. getAyeFile and extractPkg
     * both point it at the "unzip" folder under the app's files directory before anything reads
     * it.
     */
    private static File unzipDir;
    private AlertDialog storageDialog;
    private Boolean playing;
    Runnable r = null;
    /**
     * intPlayCount counts how many times the current aye has played so far, intCurAye is the aye
     * number now loaded in the player, and itemPosition is the list row that goes with it. The
     * completion listener in playFile advances all three.
     */
    int intPlayResult = 0, intPlayCount = 0, intCurAye = 0, itemPosition = 0;
    RecordObject ro = null;
    private String storagePath;
    // item waiting for its package download to finish before playing
    private RecordObject tempCLickedItem;
    protected static int selectedRow;
    private int autoScrollCounter;

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.matn_quran);


        lp = this.getWindow().getAttributes();


        // The database has to be open before loadBookmarkString and getIntentData run, because
        // both query it. initialize must run before getIntentData because it looks up every view
        // that getIntentData writes to.
        connectToDB();

        initialize();

        setFontFace(context);

        // Bookmark ids are loaded into GlobalVariable before the adapter exists, so rows that are
        // bookmarked show the filled icon the first time they are drawn.
        loadBookmarkString();

        getIntentData();

        hideArrowImage(); // in the first page and last page hide the next and previous arrows

        // The list rows are built only when the ListView lays itself out after onCreate returns,
        // so showStyle and the text size read here are already set when getView first runs.
        getShowStyle(); // to normal or with translation

        setTextSize(); // set font size of Aya

        img_menu_bookmark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(),
                        BookmarkActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings back an instance of the target activity that is
                // already in the task instead of stacking a second one. The same flag is used for
                // every menu button.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MatnQuran.this.startActivity(intent);

            }
        });

        img_menu_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showAboutDialog(context);
            }
        });

        img_menu_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(),
                        ShowSearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MatnQuran.this.startActivity(intent);
            }
        });

        img_menu_setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),
                        SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MatnQuran.this.startActivity(intent);
            }
        });

        img_menu_home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going home deletes the extracted audio folder, so each mp3 has to be extracted
                // again from its zip the next time it plays. onBackPressed does the same.
                String dir = context.getFilesDir().toString() + "/unzip/";
                TableOfContents.deleteDirectory(new File(dir));

                Intent intent = new Intent(getApplicationContext(), TableOfContents.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The "EXIT" extra is read by TableOfContents; together with CLEAR_TOP it returns
                // to that screen.
                intent.putExtra("EXIT", true);
                MatnQuran.this.startActivity(intent);
            }
        });

        img_menu_notif.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), NotifArchiveActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MatnQuran.this.startActivity(intent);
            }
        });

        img_omm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The browser is opened only when isNetworkAvailable reports a connection;
                // otherwise the wifi_off message is shown as a toast.
                if (isNetworkAvailable(context)) {
                    String url = "http://www.publisher.example";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseContext(),
                            context.getString(R.string.wifi_off), Toast.LENGTH_SHORT).show();
                }
            }
        });

        img_next_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String[] temp;
                // The current sure number is read back from the label, which has the form "number
                // . name". For example "5 . name" gives sureNo 5, which is then increased to 6. If
                // the text before the separator is not a plain integer, Integer.valueOf throws.
                temp = tv_matnSureName.getText().toString().split(" . ");
                sureNo = Integer.valueOf(temp[0]);
                sureNo += 1;

                if (img_pre_sure.getVisibility() == View.INVISIBLE) {
                    img_pre_sure.setVisibility(View.VISIBLE);
                }
                // Sure numbers run from 1 to 114. When the new number reaches 114 the next arrow
                // is hidden; a number above 114 leaves the list unchanged, although the label was
                // already parsed and sureNo already increased.
                if (sureNo <= 114) {
                    if (sureNo == 114) {
                        img_next_sure.setVisibility(View.INVISIBLE);
                    }
                    // adapter.clear() empties the list that was handed to the adapter, and
                    // refresh() then loads the new sureNo and sets a fresh adapter, which puts the
                    // list back at its top.
                    adapter.clear();
                    refresh();

                    tv_matnSureName.setTypeface(faceFarsi);
                    tv_matnSureName.setText(sureNo + " . " + getResources()
                            .getStringArray(R.array.Sureh)[sureNo - 1]);
                    tv_joz.setTypeface(faceFarsi);
                    tv_joz.setText(getResources().getString(R.string.joz)
                            + sureList.get(0).getPart());
                    tv_page.setTypeface(faceFarsi);
                    tv_page.setText(getResources().getString(R.string.page_no)
                            + sureList.get(0).getPage());
                }
            }
        });
        img_pre_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String[] temp;
                temp = tv_matnSureName.getText().toString().split(" . ");
                sureNo = Integer.valueOf(temp[0]);
                sureNo -= 1;
                if (img_next_sure.getVisibility() == View.INVISIBLE) {
                    img_next_sure.setVisibility(View.VISIBLE);
                }
                // Mirrors the next button: sure 1 hides the previous arrow, and a number below 1
                // leaves the list unchanged.
                if (sureNo >= 1) {
                    if (sureNo == 1) {
                        img_pre_sure.setVisibility(View.INVISIBLE);
                    }
                    adapter.clear();
                    refresh();
                    tv_matnSureName.setTypeface(faceFarsi);
                    tv_matnSureName.setText(sureNo + " . " + getResources()
                            .getStringArray(R.array.Sureh)[sureNo - 1]);
                    tv_joz.setTypeface(faceFarsi);
                    tv_joz.setText(getResources().getString(R.string.joz)
                            + db.getJozFromSure(sureNo));
                    tv_page.setTypeface(faceFarsi);
                    tv_page.setText(getResources().getString(R.string.page_no)
                            + db.getPageFromSure(sureNo));
                }
            }
        });

        tv_matnSureName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] temp;
                temp = tv_matnSureName.getText().toString().split(" . ");
                sureNo = Integer.valueOf(temp[0]);
                // The part after " . " is the sure name. It is passed to the dialog for its title,
                // while the sure number is used to load the info record.
                String ns = tv_matnSureName.getText().toString().split(" . ")[1];
                // load info object
                myInfoObject = db.getSureInfo(sureNo);
                // showSureInfoDialog fills the dialog from the myInfoObject field, so that field
                // has to be assigned, as it is on the line above, before the dialog is opened.
                showSureInfoDialog(MatnQuran.this, myInfoObject, ns);
            }
        });

        endListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Each scroll event takes the first visible row and copies its page and part into
                // the labels and into pageNo. This depends on the item at firstVisibleItem being a
                // RecordObject.
                firstListItem = (RecordObject) endListView
                        .getItemAtPosition(firstVisibleItem);
                pageNo = firstListItem.getPage();
                tv_page.setTypeface(faceFarsi);
                tv_page.setText(getResources().getString(R.string.page_no) + " "
                        + String.valueOf(firstListItem.getPage()));
                tv_joz.setTypeface(faceFarsi);
                tv_joz.setText(getResources().getString(R.string.joz) + " "
                        + String.valueOf(firstListItem.getPart()));

            }

        });
    }

    // show sure info
    private void showSureInfoDialog(Context context, InfoObject myInfoobject, String surename) {
        // Overwrites the activity's context field with the caller's context. Later code that reads
        // this.context, such as onBackPressed, then uses whatever context was passed here last.
        this.context = context;
        // The dialog is kept in a local variable, so the sureInfoDialog field is not set here and
        // nothing else in the class can dismiss this dialog.
        Dialog sureInfoDialog = new Dialog(this);
        sureInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sureInfoDialog.setContentView(R.layout.sure_info_dialog);

        TextView tv_title, tv_sh_s, tv_name_s, tv_sh_aya, tv_sh_kalamat, tv_sh_horuf, tv_nam_mani, tv_nam_digar, tv_tartib_nozul,
                tv_mahal_nozul, tv_vizhegi, tv_mozuat, tv_fazilat;
        tv_title = (TextView) sureInfoDialog.findViewById(R.id.tv_sure_info_title);
        tv_sh_s = (TextView) sureInfoDialog.findViewById(R.id.tv_info_sh_s);
        tv_name_s = (TextView) sureInfoDialog.findViewById(R.id.tv_info_name_s);
        tv_sh_aya = (TextView) sureInfoDialog.findViewById(R.id.tv_info_sh_aya);
        tv_sh_kalamat = (TextView) sureInfoDialog.findViewById(R.id.tv_info_sh_kalamat);
        tv_sh_horuf = (TextView) sureInfoDialog.findViewById(R.id.tv_info_sh_horuf);
        tv_nam_mani = (TextView) sureInfoDialog.findViewById(R.id.tv_info_name_mani);
        tv_nam_digar = (TextView) sureInfoDialog.findViewById(R.id.tv_info_nam_digar);
        tv_tartib_nozul = (TextView) sureInfoDialog.findViewById(R.id.tv_info_tartib_nozul);
        tv_mahal_nozul = (TextView) sureInfoDialog.findViewById(R.id.tv_info_mahal_nozul);
        tv_vizhegi = (TextView) sureInfoDialog.findViewById(R.id.tv_info_vizhegi);
        tv_mozuat = (TextView) sureInfoDialog.findViewById(R.id.tv_info_mozuat);
        tv_fazilat = (TextView) sureInfoDialog.findViewById(R.id.tv_info_fazilat);

        // set typefaces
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

        // set values
        tv_title.setText(getResources().getString(R.string.info) + " "
                + getResources().getString(R.string.sure) + " " + surename);
        // Every value comes from the myInfoObject field and not from the myInfoobject parameter.
        // The numeric fields pass through String.valueOf and the text fields are joined as they
        // are.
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
        tv_tartib_nozul.setText(getResources().getString(R.string.tartib_nozul)
                + ": " + String.valueOf(myInfoObject.getTartibNozul()));
        tv_mahal_nozul.setText(getResources().getString(R.string.mahal_nozul)
                + ": " + myInfoObject.getMahalNozul());
        tv_vizhegi.setText(getResources().getString(R.string.vizhegi) + ": "
                + myInfoObject.getVizhegi());
        tv_mozuat.setText(getResources().getString(R.string.mozuat) + ": "
                + myInfoObject.getMozuat());
        tv_fazilat.setText(getResources().getString(R.string.fazilat) + ": "
                + myInfoObject.getFazilat());

        sureInfoDialog.show();
    }

    private void hideArrowImage() {
        // The arrows are hidden by matching the label text: any label containing "114" hides the
        // next arrow. The previous arrow is hidden only when the text is exactly "1 . " followed
        // by the first sure's name as written here.
        if (tv_matnSureName.getText().toString().contains("114")) {
            img_next_sure.setVisibility(View.INVISIBLE);
        }
        if (tv_matnSureName.getText().toString().contentEquals("1 . "+"فاتحه")) {
            img_pre_sure.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The database is closed whenever the activity leaves the foreground and opened again in
        // onResume. The isOpen check keeps it from being closed a second time when onStop runs
        // after onPause.
        if (db.isOpen()) {
            db.close();
        }
        // The player is stopped if it is playing and then released in either case, and the field
        // is set to null so that playFile creates a new player afterwards.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } else {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        Log.i(TAG, "db closed");
        // The bookmark ids in GlobalVariable are written to the preferences here, so bookmark
        // changes made on this screen survive even if the process is killed later.
        updateBookmarkList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Repeats the same cleanup as onPause; the isOpen and null checks make the second run do
        // nothing when onPause has already cleaned up.
        if (db.isOpen()) {
            db.close();
        }
        Log.i(TAG, "db closed");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } else {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // close is called without an isOpen check, so this depends on DBOpenHelper accepting a
        // close call on a database that onStop has already closed.
        db.close();
        Log.i(TAG, "db closed");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings changed in SettingActivity take effect here: the text size and show style are
        // read again, and notifyDataSetChanged redraws the rows with the new values.
        setTextSize();
        getShowStyle();
        adapter.notifyDataSetChanged();
        // Reopens the database that onPause closed; every db call made after the activity resumes
        // depends on this.
        db.openDatabase();
        updateBookmarkList();
    }

    protected void updateSeekBar() {
        final Handler myHandler = new Handler();

        // While the player is playing, the runnable shows the total and elapsed time through
        // Utils.milliSecondsToTimer and schedules itself again every 50 ms. Once the player is
        // null or stopped, it removes its callbacks and stops.
        r = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    totalDuration = mediaPlayer.getDuration();
                    currentDuration = mediaPlayer.getCurrentPosition();
                    tv_totalTime.setText("" + Utils.milliSecondsToTimer(totalDuration));
                    tv_passedTime = (TextView) findViewById(R.id.tv_passedTime);
                    tv_passedTime.setText("" + Utils.milliSecondsToTimer(currentDuration));

                    Utils.getProgressPercentage(currentDuration, totalDuration);
                    myHandler.postDelayed(this, 50);
                } else {
                    myHandler.removeCallbacks(MatnQuran.this.r);
                }
            }
        };
        // runOnUiThread runs the runnable at once when called on the UI thread, and postDelayed
        // queues one more run after 100 ms.
        runOnUiThread(r);
        myHandler.postDelayed(r, 100);
    }

    @SuppressLint("CommitPrefEdits")
    private int getRepeat() {
        // Reads the "repeat" preference into the repeat field, defaulting to 1, and returns it.
        // playFile calls this at the start of every aye.
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        this.repeat = settings.getInt("repeat", 1);

        return repeat;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("CommitPrefEdits")
    private void setRepeat(Context context) {
        this.context = context;
        repeatDialog = new Dialog(this);
        repeatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        repeatDialog.setContentView(R.layout.repeat_items_layout);
        // editor is created here because RepeatAdapter's click handler commits through it. The
        // repeat list therefore only works when it is shown from this dialog.
        editor = settings.edit();
        // repeat is refreshed before the adapter is built so that RepeatAdapter highlights the
        // value that is currently saved.
        this.getRepeat();
        ListView repeatList = (ListView) repeatDialog.findViewById(R.id.lv_repeat);
        String[] repeatarray = getResources().getStringArray(R.array.repeat_items);
        repeatAdapter = new RepeatAdapter(context, android.R.layout.simple_list_item_1, R.id.tv_repeat_list,
                repeatarray);
        repeatList.setAdapter(repeatAdapter);
        repeatDialog.setCancelable(true);
        repeatDialog.show();
    }

    // Load booked mark stored in system
    @SuppressLint("CommitPrefEdits")
    public Boolean loadBookmarkString() {
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        // The current value of the bookmark field, "" when the activity starts, is the default, so
        // when nothing is stored the method returns false.
        bookmark = settings.getString("bookmark", bookmark);

        Boolean result;
        if (bookmark != null && !bookmark.equals("")) {
            // Drops the trailing comma that updateBookmarkList writes after every id. For example
            // "5,12," becomes "5,12" and then the clause " _id IN (5,12)".
            String tmp1 = bookmark.substring(0, (bookmark.length()) - 1);
            String tmp2 = String.format(" _id IN (%s)", tmp1);
            ((GlobalVariable) this.getApplication()).setGlobBookmarkList(db.BatchIDSearch(tmp2));
            ((GlobalVariable) this.getApplication()).setGlobBookmarkIds();
            // Returns true only when a non-empty id list was stored and handed to BatchIDSearch;
            // the returned records and ids replace the global bookmark lists.
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private void getIntentData() {
        // 1. get intent data
        if (getIntent().hasExtra("joz")) {
            // Joz branch: the sure is found from the joz, the list is loaded with refresh, and the
            // first row whose part equals the joz is selected, with its page appended to the page
            // label.
            getIntentJoz = getIntent().getExtras().getInt("joz");
            Toast.makeText(getBaseContext(), String.valueOf(getIntentJoz), Toast.LENGTH_SHORT).show();
            sureNo = db.getSureFromJoz(getIntentJoz);
            tv_matnSureName.setTypeface(faceFarsi);
            tv_matnSureName.setText(Farsi.Convert(String.valueOf(sureNo)) + " . " + getResources()
                    .getStringArray(R.array.Sureh)[sureNo - 1]);
            tv_joz.setTypeface(faceFarsi);
            tv_joz.setText(tv_joz.getText() + " " + getIntentJoz);
            // 2. refresh list view by new sure no (based on new joz)
            refresh();

            // 3. find position to scroll down
            for (int i = 0; i < adapter.getCount(); i++) {
                // The loop stops at the first row in the joz, so if the joz begins partway through
                // the sure, the list opens at that aye and not at the top.
                if (adapter.getItem(i).getPart() == getIntentJoz) {
                    newPos = i;
                    endListView.requestFocus();
                    endListView.setSelection(newPos);

                    tv_page.setTypeface(faceFarsi);
                    tv_page.setText(tv_page.getText() + " " + String.valueOf(adapter.getItem(newPos).getPage()));
                    break; // terminate loop
                }
            }

        } else if (getIntent().hasExtra("page")) {
            // Page branch: works like the joz branch, but matches the first row whose page equals
            // the requested page and appends that row's joz to the joz label.
            getIntentPage = getIntent().getExtras().getInt("page");
            Toast.makeText(getBaseContext(), String.valueOf(getIntentPage), Toast.LENGTH_SHORT).show();
            sureNo = db.getSureFromPage(getIntentPage);

            tv_matnSureName.setTypeface(faceFarsi);
            tv_matnSureName.setText(sureNo + " . " + getResources()
                    .getStringArray(R.array.Sureh)[sureNo - 1]);
            tv_page.setTypeface(faceFarsi);
            tv_page.setText(tv_page.getText() + "  " + getIntentPage);
            // 2. refresh list view by new sure no (based on new page)
            refresh();

            // 3. find position to scroll down
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).getPage() == getIntentPage) {
                    newPos = i;
                    endListView.requestFocus();
                    endListView.setSelection(newPos);

                    tv_joz.setTypeface(faceFarsi);
                    tv_joz.setText(tv_joz.getText() + " " + String.valueOf(adapter.getItem(newPos).getPart()));
                    break; // terminate loop
                }
            }
        } else {
            // Any intent with neither "joz" nor "page" must carry extras with "selectedSureNo" and
            // "sureName"; getExtras() returns null when the intent has no extras at all, and the
            // next call would then throw.
            selectedSuroNo = getIntent().getExtras().getInt("selectedSureNo");
            tv_matnSureName.setTypeface(faceFarsi);
            tv_matnSureName.setText(selectedSuroNo + " . " + getIntent()
                    .getExtras().getString("sureName"));
            sureList = (ArrayList<RecordObject>) db
                    .getAllAyes(selectedSuroNo);
            adapter = new matnAdapter(getBaseContext(),
                    android.R.layout.simple_list_item_1, R.id.tv_matn_aye,
                    sureList);
            endListView.setAdapter(adapter);

            // When the intent has a bookmark id, the row with that database id is selected. If no
            // row matches, newPos stays at 0 and the first aye is shown.
            if (getIntent().hasExtra("itemDBId")) {
                getBookmarkId = getIntent().getExtras().getInt("itemDBId");
                int newPos = 0; // initial
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).getID() == getBookmarkId) {
                        newPos = i;
                        break; // terminate loop
                    }
                }
                endListView.requestFocus();
                endListView.setSelection(newPos);

                tv_joz.setTypeface(faceFarsi);
                tv_joz.setText(tv_joz.getText() + " " + adapter.getItem(newPos).getPart());
                tv_page.setTypeface(faceFarsi);
                tv_page.setText(tv_page.getText() + " " + String.valueOf(adapter.getItem(newPos).getPage()));
            } else if (getIntent().hasExtra("aye")) {
                int newAye = getIntent().getExtras().getInt("aye");
                for (int i = 0; i < adapter.getCount(); i++) {
                    // There is no break here, so the last row with the requested aye number wins.
                    // If none matches, the newPos field keeps its earlier value, which is 0 at
                    // startup.
                    if (adapter.getItem(i).getAye() == newAye) {
                        newPos = i;
                    }
                }
                endListView.requestFocus();
                endListView.setSelection(newPos);

                tv_joz.setTypeface(faceFarsi);
                tv_joz.setText(tv_joz.getText() + " " + adapter.getItem(newPos).getPart());
                tv_page.setTypeface(faceFarsi);
                tv_page.setText(tv_page.getText() + " " + String.valueOf(adapter.getItem(newPos).getPage()));

            } else if (getIntent().hasExtra("playAllAyat")) {

                // Play-all branch: the list is loaded again and playback starts at list row 0,
                // with LastAye set to the number of rows, so the whole sure plays one aye after
                // another.
                selectedSuroNo = getIntent().getExtras().getInt("selectedSureNo");
                storagePath = getIntent().getExtras().getString("storagePath");
                tv_matnSureName.setTypeface(faceFarsi);
                tv_matnSureName.setText(selectedSuroNo + " . " + getIntent()
                        .getExtras().getString("sureName"));
                sureList = (ArrayList<RecordObject>) db
                        .getAllAyes(selectedSuroNo);
                adapter = new matnAdapter(getBaseContext(),
                        android.R.layout.simple_list_item_1, R.id.tv_matn_aye,
                        sureList);
                endListView.setAdapter(adapter);

                tv_joz.setTypeface(faceFarsi);
                tv_joz.setText(tv_joz.getText() + " " + sureList.get(0).getPart());
                tv_page.setTypeface(faceFarsi);
                tv_page.setText(tv_page.getText() + " " + String.valueOf(sureList.get(0).getPage()));

                int sureToPlay = selectedSuroNo;
                int stAye = 0;
                // start from aye 1 for suras 1 and 9, otherwise from aye 0
                int type = 0;
                // For example, sure 1 starts with StartAye 1 and sure 2 starts with StartAye 0;
                // the completion listener in playFile then moves up one aye at a time until it
                // reaches sureList.size().
                if (sureToPlay == 1 || sureToPlay == 9) {
                    type = 1;
                }
                RecordObject listItem = (RecordObject) endListView.getItemAtPosition(stAye);
                // playFile may find that the package is missing. In that case it starts a download
                // and stores these arguments, and processFinish resumes playback once the download
                // finishes.
                playFile(sureToPlay, type, sureList.size(), stAye, listItem);
            } else {
                // When there is no position hint the sure opens at the top, and the labels are
                // filled from the first row.
                sureList = (ArrayList<RecordObject>) db
                        .getAllAyes(selectedSuroNo);
                adapter = new matnAdapter(getBaseContext(),
                        android.R.layout.simple_list_item_1, R.id.tv_matn_aye,
                        sureList);
                endListView.setAdapter(adapter);

                tv_joz.setTypeface(faceFarsi);
                // The joz and page values are appended to whatever text the labels already hold,
                // so this step relies on it running once, on labels that still show their initial
                // text.
                tv_joz.setText(tv_joz.getText() + " " + sureList.get(0).getPart());
                tv_page.setTypeface(faceFarsi);
                tv_page.setText(tv_page.getText() + " " + String.valueOf(sureList.get(0).getPage()));
            }
        }
    }

    // initialization
    private void initialize() {
        // The first entries of the Gharian and codename arrays pick the reciter; ghariCodeName
        // names both the download folder on the server and the local storage subfolder.
        ghariName = getResources().getStringArray(R.array.Gharian)[0];
        ghariCodeName = getResources().getStringArray(R.array.codename)[0];
        endListView = (ListView) findViewById(R.id.matn_endList);
        layout_seek = (RelativeLayout) findViewById(R.id.layout_Seek);
        img_next_sure = (ImageView) findViewById(R.id.img_next_sure);
        img_pre_sure = (ImageView) findViewById(R.id.img_pre_sure);
        img_menu_playPause = (ImageView) findViewById(R.id.img_PausePlay);
        tv_page = (TextView) findViewById(R.id.tv_page);
        tv_joz = (TextView) findViewById(R.id.tv_joz);
        tv_matnSureName = (TextView) findViewById(R.id.tv_matn_name);
        img_menu_bookmark = (ImageView) findViewById(R.id.iv_bookmark);
        img_menu_download = (ImageView) findViewById(R.id.iv_download);
        img_menu_info = (ImageView) findViewById(R.id.iv_information);
        img_menu_search = (ImageView) findViewById(R.id.iv_search);
        img_menu_setting = (ImageView) findViewById(R.id.iv_setting);
        img_menu_home = (ImageView) findViewById(R.id.iv_home);
        img_menu_notif = (ImageView) findViewById(R.id.iv_notif);
        img_omm = (ImageView) findViewById(R.id.iv_omm);
        // storagePath has to be loaded here because the play dialog and getAyeFile build file
        // paths from it.
        getStoragePath();

        img_menu_playPause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pause saves the current position and shows the play icon. Resume starts the
                // player again and seeks to the saved position, but only when that position is not
                // 0; at position 0 the player is prepared again instead.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        currentDuration = mediaPlayer.getCurrentPosition();
                        playing = false;
                        img_menu_playPause.setImageResource(R.drawable.play);
                    } else if (!mediaPlayer.isPlaying()) {
                        if (mediaPlayer.getCurrentPosition() != 0) {
                            playing = true;
                            mediaPlayer.start();
                            mediaPlayer.seekTo(currentDuration);
                            img_menu_playPause.setImageResource(R.drawable.pause);
                        } else {
                            currentDuration = 0;
                            try {
                                mediaPlayer.prepare();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

            }
        });
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The footer is added to the list as an extra view after the data rows, so the ListView's
        // item count is one more than the adapter's.
        View footerView = inflater.inflate(R.layout.footer_layout, null, false);
        endListView.addFooterView(footerView);
    }

    // connection to database and create it first time
    private void connectToDB() {
        db = new DBOpenHelper(getBaseContext());
        try {
            db.openDatabase();

        } catch (SQLException sqle) {
            // The SQLException is rethrown, so if the database fails to open, onCreate fails
            // instead of continuing without a database.
            throw sqle;
        }
    }


    private void refresh() {
        // A new adapter is created on every call and sureList is replaced, so any change made to
        // the old list, for example by adapter.clear, does not carry over.
        sureList = (ArrayList<RecordObject>) db.getAllAyes(sureNo);
        adapter = new matnAdapter(getBaseContext(),
                android.R.layout.simple_list_item_1, R.id.tv_matn_aye,
                sureList);
        endListView.setAdapter(adapter);
    }

    // Adapter class.
    private class matnAdapter extends ArrayAdapter<RecordObject> {

        /**
         * MyData and the list held by ArrayAdapter are the same list object, so changes made
         * through either one show up in both.
         */
        ArrayList<RecordObject> MyData = new ArrayList<RecordObject>();

        Context context;

        public matnAdapter(Context context, int resource, int textViewResourceId, ArrayList<RecordObject> objects) {
            super(context, resource, textViewResourceId, objects);
            this.context = context;
            this.MyData = objects;

        }

        /**
         * Six view types, a normal and a head layout for each of the three show styles.
         * getItemViewType returns one of them and getViewTypeCount tells the ListView how many
         * there are, so recycled rows keep to their own layout.
         */
        private static final int TYPE_NORMAL_only_aye = 0;
        private static final int TYPE_HEAD_only_aye = 1;
        private static final int TYPE_NORMAL_only_tarjome = 2;
        private static final int TYPE_HEAD_only_tarjome = 3;
        private static final int TYPE_NORMAL_both = 4;
        private static final int TYPE_HEAD_both = 5;
        private static final int TYPE_MAX_COUNT = TYPE_HEAD_both + 1;

        @Override
        public int getItemViewType(int position) {

            // Rows in sure 9 and the row with ID 1 always get the normal layout; every other row
            // with aye 1 gets the head layout. For example, with showStyle 2, aye 1 of sure 3 is
            // TYPE_HEAD_only_tarjome.
            if (showStyle == 1) {
                return ((getItem(position).getSure() == 9 || getItem(position).getID() == 1) ? TYPE_NORMAL_only_aye
                        : (getItem(position).getAye() == 1) ? TYPE_HEAD_only_aye
                        : TYPE_NORMAL_only_aye);

            } else if (showStyle == 2) {
                return ((getItem(position).getSure() == 9 || getItem(position).getID() == 1) ? TYPE_NORMAL_only_tarjome
                        : (getItem(position).getAye() == 1) ? TYPE_HEAD_only_tarjome
                        : TYPE_NORMAL_only_tarjome);
            } else
                return ((getItem(position).getSure() == 9 || getItem(position).getID() == 1) ? TYPE_NORMAL_both
                        : (getItem(position).getAye() == 1) ? TYPE_HEAD_both
                        : TYPE_NORMAL_both);

        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        /**
         * The holder keeps the views found in a row so recycled rows skip findViewById. Any view
         * that the row's layout does not have stays null.
         */
        class ViewHolder {
            private TextView tv_tarjome;
            private TextView tv_ayeNumbers;
            private TextView tv_matn_aye;

            private ImageView img_play_aye;
            private ImageView img_share;
            private ImageView img_bookmark_aye;

            private int id;
        }

        @SuppressLint("ShowToast")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View row = convertView;
            int type = getItemViewType(position);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            // A new row is inflated only when there is nothing to recycle; otherwise convertView
            // comes from the same view type and already has its holder as its tag.
            if (row == null) {
                final ViewHolder viewHolder = new ViewHolder();
                switch (type) {
                    case TYPE_NORMAL_only_aye:
                        row = inflater.inflate(R.layout.only_aye_matn_list_item, parent, false);
                        viewHolder.tv_matn_aye = (TextView) row.findViewById(R.id.tv_only_aye);
                        break;
                    case TYPE_HEAD_only_aye:
                        row = inflater.inflate(R.layout.only_aye_first_matn_list_item, parent, false);
                        viewHolder.tv_matn_aye = (TextView) row.findViewById(R.id.tv_head_Only_aye);
                        break;
                    case TYPE_NORMAL_only_tarjome:
                        row = inflater.inflate(R.layout.only_tarjome_matn_list_item, parent, false);
                        viewHolder.tv_tarjome = (TextView) row.findViewById(R.id.tv_only_tarjome);
                        break;
                    case TYPE_HEAD_only_tarjome:
                        row = inflater.inflate(R.layout.only_tarjome_first_matn_list_item, parent, false);
                        viewHolder.tv_tarjome = (TextView) row.findViewById(R.id.tv_head_only_tarjome);
                        break;
                    case TYPE_NORMAL_both:
                        row = inflater.inflate(R.layout.matn_list_item, parent, false);
                        viewHolder.tv_matn_aye = (TextView) row.findViewById(R.id.tv_matn_aye);
                        viewHolder.tv_tarjome = (TextView) row.findViewById(R.id.tv_matn_tarjome);
                        break;
                    case TYPE_HEAD_both:
                        row = inflater.inflate(R.layout.first_matn_list_item, parent, false);
                        viewHolder.tv_matn_aye = (TextView) row.findViewById(R.id.tv_matn_aye);
                        viewHolder.tv_tarjome = (TextView) row.findViewById(R.id.tv_matn_tarjome);
                        break;
                }
                // All six row layouts need img_menu_single_play, img_menu_bookmark and img_share,
                // because the click listeners below are set on those views without any null check.
                viewHolder.img_play_aye = (ImageView) row.findViewById(R.id.img_menu_single_play);
                viewHolder.img_bookmark_aye = (ImageView) row.findViewById(R.id.img_menu_bookmark);
                viewHolder.img_share = (ImageView) row.findViewById(R.id.img_share);
                viewHolder.tv_ayeNumbers = (TextView) row.findViewById(R.id.tv_ayeNumber);


                row.setTag(viewHolder);
            }
            final ViewHolder holder = (ViewHolder) row.getTag();

            // The text views are filled only when the layout has them, so for example the
            // only-translation layouts never get the Arabic text.
            if (holder.tv_matn_aye != null) {
                holder.tv_matn_aye.setTypeface(faceArabi);
                // The sizes come from the textSize preference: with the default 16 the aye is
                // drawn at 19 sp and the translation at 15 dip.
                int tmpSize = fs + 3;
                holder.tv_matn_aye.setTextSize(TypedValue.COMPLEX_UNIT_SP, tmpSize);
                holder.tv_matn_aye.setText(getItem(position).getMatn(), BufferType.SPANNABLE);
            }
            if (holder.tv_ayeNumbers != null) {
                holder.tv_ayeNumbers.setTypeface(faceFarsi);
                holder.tv_ayeNumbers.setText(String.valueOf(getItem(position).getAye()));
            }
            if (holder.tv_tarjome != null) {
                holder.tv_tarjome.setTypeface(faceFarsi);
                holder.tv_tarjome.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fs - 1);
                holder.tv_tarjome.setText(Farsi.Convert(getItem(position).getTarjome()));
            }

            holder.id = getItem(position).getID();

            // The icon comes from the global bookmark ids each time the row is bound, so a
            // recycled row never keeps the icon of the aye it showed before.
            if (holder.img_bookmark_aye != null) {
                ArrayList<Integer> lstBookIds = ((GlobalVariable) getApplication()).getGlobBookmarkIds();
                if (lstBookIds != null) {
                    if (lstBookIds.contains((getItem(position).getID())))

                    {
                        holder.img_bookmark_aye.setImageResource(R.drawable.bookmark_c);
                    } else {
                        holder.img_bookmark_aye.setImageResource(R.drawable.bookmark);
                    }
                } else {
                    holder.img_bookmark_aye.setImageResource(R.drawable.bookmark);
                }
            }

            // The share text is built when the button is clicked, from the row's aye text, its
            // translation, the sure label and the aye number.
            holder.img_share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("*/*");
                    String shareBody = getItem(position).getMatn() + "\n" + getItem(position).getTarjome() + "\n"
                            + getResources().getString(R.string.sure) + ": " +
                            tv_matnSureName.getText().toString() + "  " +
                            getResources().getString(R.string.aye) + ": " +
                            getItem(position).getAye();
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<p>This is the text that will be shared.</p>"));
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "subject");
                    // This second put uses the same EXTRA_TEXT key and replaces the HTML value set
                    // above, so shareBody is the text that is actually shared.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            shareBody);
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
                }
            });


            // The bookmark button toggles the row's aye. It adds the aye directly when it is not
            // bookmarked, and asks for confirmation before removing it when it is. Only the
            // in-memory lists change here; updateBookmarkList saves them when the activity pauses
            // or resumes.
            holder.img_bookmark_aye.setOnClickListener(new OnClickListener() {
                RecordObject bookObject = new RecordObject();

                public void onClick(View v) {
                    // The position is worked out from the row view when the button is clicked,
                    // instead of using the position the listener was created with.
                    int position = endListView.getPositionForView((View) v.getParent());
                    bookObject = getItem(position);
                    // When the global list is empty there is no need to check for duplicates, so
                    // the record and its id are added at once.
                    if (((GlobalVariable) getApplication())
                            .getGlobBookmarkList().size() == 0) {
                        ((GlobalVariable) getApplication()).getGlobBookmarkList().add(bookObject);
                        ((GlobalVariable) getApplication()).getGlobBookmarkIds().add(bookObject.getID());
                        Toast.makeText(getBaseContext(), R.string.bookmark_toast_save, Toast.LENGTH_SHORT).show();
                        holder.img_bookmark_aye.setImageResource(R.drawable.bookmark_c);
                        adapter
                                .notifyDataSetChanged();

                    } else {
                        ArrayList<Integer> lstBookIds = ((GlobalVariable) getApplication())
                                .getGlobBookmarkIds();
                        if (lstBookIds.contains((bookObject.getID()))) {
                            Log.i("bookExist", "the item exist");
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MatnQuran.this);
                                    builder.setMessage(R.string.removeBookmarkQuestion)
                                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {


                                                public void onClick(
                                                        DialogInterface bookmarkDialog,
                                                        int which) {
                                                    ((GlobalVariable) getApplication())
                                                            .getGlobBookmarkList()
                                                            .remove(bookObject);
                                                    ((GlobalVariable) getApplication()).getGlobBookmarkIds().remove(bookObject.getID());
                                                    holder.img_bookmark_aye
                                                            .setImageResource(R.drawable.bookmark);
                                                    adapter
                                                            .notifyDataSetChanged();
                                                    Toast.makeText(getBaseContext(),
                                                            R.string.bookmark_toast_remove,
                                                            Toast.LENGTH_SHORT).show();

                                                    bookmarkDialog.dismiss();

                                                }
                                            })
                                            .setNegativeButton(R.string.No,
                                                    new DialogInterface.OnClickListener() {

                                                        public void onClick(
                                                                DialogInterface bookmarkDialog,
                                                                int arwhich) {
                                                            bookmarkDialog.dismiss();
                                                        }

                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            };
                            // The confirmation dialog is posted through runOnUiThread. Click
                            // handlers already run on the UI thread, so it simply runs there.
                            runOnUiThread(r);
                        } else {
                            bookObject = new RecordObject();
                            bookObject = getItem(position);
                            ((GlobalVariable) getApplication()).getGlobBookmarkList().add(bookObject);
                            ((GlobalVariable) getApplication()).getGlobBookmarkIds().add(bookObject.getID());
                            holder.img_bookmark_aye.setImageResource(R.drawable.bookmark_c);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getBaseContext(), R.string.bookmark_toast_save, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            });


            holder.img_play_aye.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play button records the row's sure and aye in the shared sureNo and
                    // ayeNo fields, and the play dialog's options read those fields.
                    sureNo = getItem(position).getSure();
                    ayeNo = getItem(position).getAye();

                    // kept so playback can continue once a missing package is downloaded
                    RecordObject clickedItem = getItem(position);
                    showPlayDialog(MatnQuran.this, position, clickedItem);

                }
            });
            return row;
        }

        protected void showPlayDialog(Context context, final int position, final RecordObject listClickedItem) {

            // Shows the three playback choices for the clicked row: play this aye only, play to
            // the end of the sure, or choose how many times to repeat.
            this.context = context;
            playDialog = new Dialog(this.context);
            playDialog.setCancelable(true);
            playDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            playDialog.setContentView(R.layout.play_dialog);

            TextView tv_single_play = (TextView) playDialog.findViewById(R.id.tv_single_play);
            TextView tv_play_to_end = (TextView) playDialog.findViewById(R.id.tv_play_to_end);
            TextView tv_repeat = (TextView) playDialog.findViewById(R.id.tv_repeat);

            // set typeface
            tv_single_play.setTypeface(faceFarsi);
            tv_play_to_end.setTypeface(faceFarsi);
            tv_repeat.setTypeface(faceFarsi);


            tv_single_play.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A storagePath that contains "sdcard" needs external storage to be mounted;
                    // any other path plays without this check.
                    if ((!storagePath.contains("sdcard")) ||
                            ((storagePath.contains("sdcard") && isExternalStorageWritable()))) {

                        // Passing ayeNo as both the start and the last aye makes the completion
                        // listener stop after this aye's repeats are done.
                        playFile(sureNo, ayeNo, ayeNo, position, listClickedItem);
                        playDialog.dismiss();

                    } else {
                        Toast.makeText(MatnQuran.this, matnAdapter.this.context.getString(R.string.sdCardNotAvailable), Toast.LENGTH_LONG).show();
                    }

                }
            });

            tv_play_to_end.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    if ((!storagePath.contains("sdcard")) ||
                            ((storagePath.contains("sdcard") && isExternalStorageWritable()))) {

                        // With LastAye set to sureList.size(), playback runs from the clicked aye
                        // up to the aye number equal to the row count.
                        playFile(sureNo, ayeNo, sureList.size(), position, listClickedItem);
                        playDialog.dismiss();

                    } else {
                        Toast.makeText(MatnQuran.this, matnAdapter.this.context.getString(R.string.sdCardNotAvailable), Toast.LENGTH_LONG).show();
                    }
                }
            });

            tv_repeat.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    setRepeat(matnAdapter.this.context);
                }
            });

            playDialog.show();

        }

    }

    private class RepeatAdapter extends ArrayAdapter<String> {

        /**
         * Lists the repeat choices. Each entry must parse as an integer, because both the
         * highlight check and the click handler call Integer.valueOf on it.
         */
        String[] reparray = new String[0];
        int txtViewResId;

        public RepeatAdapter(Context context, int resource,
                             int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            this.reparray = objects;
            this.txtViewResId = textViewResourceId;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View row;
            // A new row is inflated each time without reusing convertView, so the highlight set
            // below never carries over to another entry.
            row = inflater.inflate(R.layout.repeat_list_item, parent, false);

            TextView tv_repeat_list = (TextView) row.findViewById(R.id.tv_repeat_list);
            tv_repeat_list.setText(Farsi.Convert(getItem(position)));
            // The entry equal to the current repeat value gets the repeat_dialog background
            // colour.
            if (Integer.valueOf(getItem(position)) == repeat) {
                row.setBackgroundColor(getResources().getColor(
                        R.color.repeat_dialog));

            }
            row.setOnClickListener(new OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    repeat = Integer.valueOf(getItem(position));
                    // commit writes the value to disk before returning, so the next getRepeat call
                    // in playFile sees it. This needs editor, which setRepeat creates.
                    editor.putInt("repeat", repeat).commit();
                    view.setBackgroundColor(getBaseContext().getResources().getColor(R.color.repeat_dialog));
                    repeatAdapter.notifyDataSetChanged();
                    repeatDialog.dismiss();
                }
            });

            return row;
        }
    }

    private void updateBookmarkList() {

        settings = getSharedPreferences("settings", MODE_PRIVATE);
        Editor e = settings.edit();
        // The stored string is removed and built again from the global id list in its current
        // order. For example, ids [5, 12] are saved as "5,12,".
        e.remove("bookmark").commit();
        bookmark = "";
        // loop in global bookmark list to update it
        for (int i = 0; i < ((GlobalVariable) getApplication())
                .getGlobBookmarkIds().size(); i++) {
            bookmark = String.format("%s%s,", bookmark, ((GlobalVariable) getApplication()).getGlobBookmarkIds().get(i));
        }
        // Save updated bookmark list into preference
        e.putString("bookmark", bookmark).commit();
    }

    private int setTextSize() {
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        // Reads the "textSize" preference, defaulting to 16, into fs; getView derives both row
        // text sizes from fs.
        fs = settings.getInt("textSize", 16);

        return fs;
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        // Counts storage as writable only when its state is MEDIA_MOUNTED; every other state,
        // including a read-only mount, returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private String makeUrl(String packageName) {
        // Builds the package URL from the reciter's code name and the package name with ".zip"
        // added. As side effects it sets the audioUrl and fileName fields, and playManager uses
        // fileName.
        audioUrl = String.format("http://www.publisher.example/bff-mp3/%s_mobile/", ghariCodeName);
        fileName = packageName;
        return audioUrl + fileName + ".zip";
    }

    /**
     * Pads the sure and aye numbers to three digits each and adds ".mp3": (2, 5) gives
     * "002005.mp3" and (114, 6) gives "114006.mp3". getAyeFile looks for this name in the unzip
     * folder.
     */
    private String makeFileName(int sureNo, int ayeNo) {
        String strSureNo = "", strAyeNo = "";
        // make sure no
        if (sureNo < 10) {
            strSureNo = "00" + sureNo;
        } else if (sureNo >= 10 && sureNo <= 99) {
            strSureNo = "0" + sureNo;
        } else {
            strSureNo = String.valueOf(sureNo);
        }

        // make aye no
        if (ayeNo < 10) {
            strAyeNo = "00" + ayeNo;
        } else if (ayeNo >= 10 && ayeNo <= 99) {
            strAyeNo = "0" + ayeNo;
        } else {
            strAyeNo = String.valueOf(ayeNo);
        }

        return String.format("%s%s%s", strSureNo, strAyeNo, ".mp3");
    }

    /**
     * Uses the same three-digit padding as makeFileName, without the aye part; for example 2
     * becomes "002". playManager uses it as the file-name prefix for a sure.
     */
    private String makeShsStr(int sureNo) {
        String strSureNo = "";

        // make sure no
        if (sureNo < 10) {
            strSureNo = "00" + sureNo;
        } else if (sureNo >= 10 && sureNo <= 99) {
            strSureNo = "0" + sureNo;
        } else {
            strSureNo = String.valueOf(sureNo);
        }


        return strSureNo;
    }

    @Override
    public void processFinish(String output, String pkgname) {

        // The download task reports its result as a string: "wifi is off", "DOWNLOADED", or any
        // other text, which is treated as an error message and shown to the user.
        if (output == "wifi is off") {
            finalOutput = output;
            img_menu_download.setVisibility(View.INVISIBLE);
            Toast.makeText(getBaseContext(), getResources().getString(R.string.wifi_off), Toast.LENGTH_SHORT)
                    .show();
        } else if (output == "DOWNLOADED") {
            finalOutput = output;
            // The downloaded zip is extracted before playback resumes, so when playFile runs again
            // getAyeFile finds the mp3 in the unzip folder.
            extractPkg(pkgname);
            // A play request is waiting only if playFile stored one when its file was null.
            // Clearing the fields afterwards keeps a later download from replaying the same
            // request.
            if (tempCLickedItem != null) {
                playFile(tempSure, tempStartAye, tempLastaye, tempPositon, tempCLickedItem);
                tempStartAye = 0;
                tempSure = 0;
                tempLastaye = 0;
                tempPositon = 0;
                tempCLickedItem = null;
            }
            Toast.makeText(getBaseContext(), getResources().getString(R.string.download_Finish), Toast.LENGTH_LONG).show();

        } else {
            finalOutput = "Download error";
            System.out.println(output);
            Toast.makeText(getBaseContext(), getResources().getString(R.string.error_message_connection) + output, Toast.LENGTH_LONG)
                    .show();
        }
    }

    private int getShowStyle() {

        settings = getSharedPreferences("settings", MODE_PRIVATE);
        // Reads the "showStyle" preference, defaulting to 3, which makes matnAdapter show both the
        // aye and its translation.
        showStyle = settings.getInt("showStyle", 3);

        return showStyle;
    }

    /**
     * Both screen helpers return the size of the default display in raw pixels.
     */
    private int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        return width;
    }

    private int getScreenHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;

        return height;

    }

    /**
     * Walks the unzip folder looking for the file named after the sure and aye. The result stays
     * null when the folder cannot be listed or no entry matches; unzipDir must already be set.
     */
    private String findAyeToPlay(int sureNo, int ayeNo) {
        String result = null;
        java.io.File[] files = unzipDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String tmp = files[i].toString();

                if (tmp == makeFileName(sureNo, ayeNo)) {
                    result = files[i].toString();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * No separator is added after this value, so a stored storagePath must end with "/": for
     * example "/x/" with code name "c" gives "/x/c/pkg.zip".
     */
    private void getStoragePath() {

        settings = getSharedPreferences("settings", MODE_PRIVATE);
        storagePath = settings.getString("storagePath", "");

    }

    private void extractPkg(String pkgName) {

        // The zip comes from the reciter's folder under storagePath, the same place where
        // getAyeFile checks for it and where the download writes it.
        String source = String.format("%s%s/%s.zip", storagePath, ghariCodeName, pkgName);

        //check if unzip destination was created before
        unzipDir = new File(context.getFilesDir().toString() +
                "/unzip/");
        try {
            // mkdir returns false when the folder is already there, so either branch lets
            // extraction go ahead.
            if (unzipDir.mkdir()) {
                System.out.println("Publisher Directory created");
            } else {
                System.out.println("Dgirectory already exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        String destination = unzipDir.getPath();


        try {
            zip = new ZipFile(source);
            String pass = new String();
            try {
                // The password for each package comes from Utils.GetZipPassword. If it throws an
                // XmlPullParserException, pass stays an empty string.
                pass = Utils.GetZipPassword(getApplicationContext(), pkgName);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            zip.setPassword(pass);
            Toast.makeText(getBaseContext(), getResources().getString(R.string.extract_process),
                    Toast.LENGTH_SHORT).show();
            // Extraction runs on the calling thread. A ZipException is only printed, so callers
            // cannot tell whether extraction succeeded and have to check that the file exists.
            zip.extractAll(destination);
            Log.i("ProgressMonitor", String.valueOf(zip.getProgressMonitor().getState()));
        } catch (ZipException e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns true only when this package declares a service component "ir.raltatro.SureDownload"
     * that answers the query, and only on API level 9 or higher. Any exception makes it return
     * false.
     */
    private static boolean isDownlodManagerAvailable(Context context) {
        boolean flag = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(context.getPackageName(), "ir.raltatro.SureDownload");
                List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Returns the mp3 for the given sure and aye, extracting its package first when the file is
     * not in the unzip folder yet. A null result means a download has started, and the caller must
     * wait for processFinish.
     */
    public File getAyeFile(int ChapterNo, int VerseNo) {
        File newFile;
        String pakageName;
        String strFilename = makeFileName(ChapterNo, VerseNo);

        // storagePath is loaded again only when it is null or the same object as the empty
        // literal, so an empty value read from the preferences can stay in place.
        if (storagePath == null || storagePath == "") {
            getStoragePath();
        }
        //check if unzip destination was created before
        unzipDir = new File(context.getFilesDir().toString() +
                "/unzip/");
        newFile = new File(unzipDir, strFilename);

        if (!newFile.exists()) {
            // Aye 0 is looked up as aye 1, so it is taken from the same package as the sure's
            // first aye.
            pakageName = db.findPkg(ChapterNo, (VerseNo == 0) ? 1 : VerseNo);
            //check zip package if downloaded
            if (!(new File(String.format("%s%s/%s.zip", storagePath, ghariCodeName, pakageName)).exists())) { // download the package if it is missing
                {
                    // The zip is missing: the download icon is shown, the reciter folder is
                    // created, and an AsyncDownloadPlay task is started that saves the package
                    // into that folder.
                    url = this.makeUrl(pakageName);// url of zip file

                    img_menu_download.setVisibility(View.VISIBLE);
                    new File(String.format("%s%s/", storagePath, ghariCodeName)).mkdirs();
                    asyncTask = new AsyncDownloadPlay(getBaseContext(),
                            String.format("%s%s/", storagePath, ghariCodeName), pakageName, this,
                            this, 1, packageCounter + 1);
                    asyncTask.execute(new String[]{url});
                    // Returning null tells playFile to store its arguments so that processFinish
                    // can replay the request once the zip has arrived.
                    newFile = null;
                }
            } else {
                // The package is already on disk but the mp3 is not in the unzip folder, so the
                // whole package is extracted and the expected file is returned. It exists only if
                // extraction succeeded.
                extractPkg(pakageName);
                newFile = new File(unzipDir, strFilename);
            }
        }
        return newFile;

    }

    /**
     * Plays aye StartAye of sure Sure and, through its completion listener, calls itself for each
     * following aye until LastAye, repeating every aye repeat times. position and listClickedItem
     * follow the list row that goes with the current aye.
     */
    private void playFile(int Sure, final int StartAye, final int LastAye, final int position,
                          final RecordObject listClickedItem) {

        img_menu_download.setVisibility(View.INVISIBLE);
        img_menu_playPause.setVisibility(View.VISIBLE);
        this.ro = listClickedItem;
        this.itemPosition = position;
        this.intCurAye = StartAye;
        // The repeat count is read again for every aye, so a change made in the repeat dialog
        // applies from the next aye onward.
        this.getRepeat();

        try {
            File file = this.getAyeFile(Sure, this.intCurAye);
            // A null file means getAyeFile has started a download; all five arguments are stored
            // so that processFinish can call playFile again with them.
            if (file == null) {
                // package is being downloaded; remember the request and play it afterwards
                tempStartAye = StartAye;
                tempSure = Sure;
                tempCLickedItem = listClickedItem;
                tempLastaye = LastAye;
                tempPositon = position;
            } else {
                // A player that is playing is stopped and reset for reuse. Otherwise any old
                // player is released and a new one is created, which is also the path taken when
                // the completion listener calls playFile after stopping the player.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                } else {
                    if (mediaPlayer != null)
                        mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setScreenOnWhilePlaying(true);
                }
                // The stream can be closed right after setDataSource, because MediaPlayer keeps
                // its own reference to the descriptor; the finally block closes it even when
                // setDataSource throws.
                final FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                } finally {
                    fileInputStream.close();
                }

                try {
                    // prepare is synchronous and blocks the UI thread while the file is opened.
                    // Its exceptions are only printed.
                    mediaPlayer.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The prepared listener changes the icon to pause and starts playback.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        img_menu_playPause.setVisibility(View.VISIBLE);
                        img_menu_playPause.setImageResource(R.drawable.pause);
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        img_menu_playPause.setImageResource(R.drawable.play);
                        ++intPlayCount;
                        // While intPlayCount is below repeat, the same aye plays again. For
                        // example, with repeat 3 the aye plays three times before the count is
                        // reset.
                        if (intPlayCount < repeat) {
                            mediaPlayer.start();
                        } else {
                            // After the last repeat, playback moves on only while the current aye
                            // is below LastAye; for a single-aye play StartAye equals LastAye, so
                            // this is false and the player is reset.
                            if (intCurAye < LastAye) {
                                mediaPlayer.stop();
                                intPlayCount = 0;
                                // When the aye that just finished is 0, the row does not move, so
                                // the aye 1 that follows stays on the same list row. Otherwise the
                                // selection moves to the next row.
                                if (intCurAye != 0) {
                                    itemPosition = itemPosition + 1;
                                    ro = adapter.getItem(itemPosition);
                                    endListView.setSelection(adapter.getPosition(ro));
                                }
                                // Recurses with the next aye number while keeping Sure and
                                // LastAye, so a play-to-end run advances by one aye on each
                                // completion.
                                playFile(Sure, ++intCurAye, LastAye, itemPosition, listClickedItem);
                            } else {
                                mediaPlayer.reset();
                                intPlayCount = 0;
                            }
                        }
                    }
                });
            }
        } catch (IllegalArgumentException e) {
            // Every failure while setting up the player is only printed; playback simply does not
            // start and the UI is not told.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new player and reads the repeat count. All file selection and playback happens
     * only when playAll is true, and otherwise the new player is left empty.
     */
    private void playManager() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        getRepeat();
        if (playAll != null && playAll) {
            FilenameFilter mp3Filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Accepts files whose names start with the padded sure number; for example,
                    // with sureNo 2 every file beginning "002" in the unzip folder matches.
                    return name.startsWith(makeShsStr(sureNo));
                }
            };
            files = unzipDir.listFiles(mp3Filter);
            if (files != null) {
                try {
                    // Files are taken from the end of the array: with helpCounter 0 this opens
                    // files[files.length - 1]; listFiles returns its entries in no guaranteed
                    // order.
                    FileInputStream fileInputStream = new FileInputStream(files[files.length - helpCounter - 1]);
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                    fileInputStream.close();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (toEndPlay != null && toEndPlay) {
                FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith(makeShsStr(sureNo));
                    }
                };
                files = unzipDir.listFiles(filter);
                if (files != null) {
                    try {
                        FileInputStream fileInputStream = new FileInputStream(files[files.length - helpCounter - 1]);
                        mediaPlayer.setDataSource(fileInputStream.getFD());
                        fileInputStream.close();

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {

                    FileInputStream fileInputStream = new FileInputStream(path + "/" + fileName);
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                    fileInputStream.close();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Each time the player is prepared, playback starts and helpCounter increases
                    // by one.
                    playing = false;
                    mediaPlayer.start();
                    helpCounter += 1;
                }
            });
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    playing = false;
                    totalDuration = 0;
                    // The completion handler works only while more than one repeat remains, and it
                    // decreases the repeat field itself, so the saved setting is not changed.
                    if (repeat - 1 > 0) {
                        repeat -= 1;
                        if (mediaPlayer.isPlaying()) {
                            playing = true;
                        }
                        if (playAll) {
                            img_menu_playPause.setImageResource(R.drawable.play);
                            helpCounter += 1;// find file that we want to play
                            // The next file is files[files.length - helpCounter]; the check keeps
                            // that index at 0 or above.
                            if (helpCounter <= files.length) {
                                mediaPlayer.reset();
                                autoScrollCounter += 1;// find row that we want to scroll
                                try {
                                    FileInputStream fileInputStream = new FileInputStream(files[files.length - helpCounter]);
                                    mediaPlayer.setDataSource(fileInputStream.getFD());
                                    fileInputStream.close();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    mediaPlayer.prepare();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                mediaPlayer.start();
                            }
                        } else if (toEndPlay) {
                            img_menu_playPause.setImageResource(R.drawable.play);
                            helpCounter += 1;
                            if (helpCounter <= files.length) {
                                mediaPlayer.reset();
                                try {

                                    FileInputStream fileInputStream = new FileInputStream(files[files.length - helpCounter - 1]);
                                    mediaPlayer.setDataSource(fileInputStream.getFD());
                                    fileInputStream.close();

                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    mediaPlayer.prepare();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                mediaPlayer.start();
                            }
                        } else {
                            // When neither playAll nor toEndPlay is set, the handler only shows
                            // the play icon and clears singlePlay.
                            img_menu_playPause.setImageResource(R.drawable.play);
                            singlePlay = false;
                        }

                    }
                }
            });
        }
    }

    /**
     * Leaving with the back button deletes the extracted audio folder, as the home button does;
     * the zip packages under storagePath are kept.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        String dir = this.context.getFilesDir().toString() + "/unzip/";
        TableOfContents.deleteDirectory(new File(dir));
    }
}
