/*
 * Shows the user's bookmarked verses as a list. A row tap opens that verse in MatnQuran, rows can
 * be ticked and deleted as a group, and a menu bar links to the other screens. Bookmarks are kept
 * as a comma-terminated string of record IDs under "bookmark" in the "settings" preferences.
 * loadBookmarkString turns that string into records through a DBOpenHelper query and stores them
 * on the GlobalVariable application object, and updateBookmark writes the application's ID list
 * back to the string. The adapter and the delete handler both read the lists on GlobalVariable,
 * and the database must be open before loadBookmarkString runs.
 */
package ir.raltatro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.tordavex.RecordObject;
import ir.taltarex.SettingActivity;
import ir.utility.Farsi;

import java.util.ArrayList;

public class BookmarkActivity extends BaseActivity {
    private LinearLayout lay_delByGroup, bottom_book_layout, lay_select_all;
    private ListView myListView;
    private BookmarkAdapter adapter;
    private TextView tvBookTitle;
    /**
     * Record IDs of the rows ticked for group deletion; getView reads it to restore tick state
     * when rows are recycled.
     */
    private ArrayList<Integer> checkedItemList = new ArrayList<Integer>();
    /**
     * Sure names from the Sureh array, indexed from zero, so sure number n is found at n - 1.
     */
    private ArrayList<String> sureList = new ArrayList<String>();
    /**
     * Last bookmark string read or written, e.g. "5,9," with a comma after every ID.
     */
    private String bookmark;
    private SharedPreferences settings;
    private Context context = this;
    private ImageView img_menu_bookmark, img_menu_download, img_menu_setting, img_menu_search, img_menu_info, img_menu_home, img_menu_notif, img_omm;
    private int selectedSureNo, showSureNo;
    private DBOpenHelper db;
    /**
     * Select-all state; while true every row is drawn ticked whatever checkedItemList holds.
     */
    private Boolean flag = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_activity);

        // initialize must come before the empty check below, because that check writes to
        // tvBookTitle and bottom_book_layout.
        initialize();
        // The query in loadBookmarkString needs the open database. It is closed again a few lines
        // down, and onResume, which follows onCreate, reopens it and loads again.
        connectToDB();

        // With no stored bookmarks, the title shows the empty message and the delete and select
        // bar is hidden; the list is still bound to whatever GlobalVariable holds.
        if (!loadBookmarkString()) {
            tvBookTitle.setText(getResources().getString(R.string.bookmark_is_empty));
            bottom_book_layout.setVisibility(View.INVISIBLE);
        }
        globalRefersh();
        setFontFace(context);
        db.close();
        img_menu_home.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent mainIntent = new Intent(getApplicationContext(), TableOfContents.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes an "EXIT" flag of true to TableOfContents along with CLEAR_TOP.
                mainIntent.putExtra("EXIT", true);
                startActivity(mainIntent);
            }
        });
        img_menu_setting.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent mainIntent = new Intent(getApplicationContext(), SettingActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);

            }
        });
        img_menu_notif.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent mainIntent = new Intent(getApplicationContext(), NotifArchiveActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);

            }
        });
        img_menu_search.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent mainIntent = new Intent(getApplicationContext(), ShowSearchActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);

            }
        });
        img_omm.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The vendor site is opened in a browser only when isNetworkAvailable reports a
                // connection; otherwise a toast is shown.
                if (isNetworkAvailable(context)) {
                    String url = "http://www.app-vendor.example";
                    Intent InetIntent = new Intent(Intent.ACTION_VIEW);
                    InetIntent.setData(Uri.parse(url));
                    startActivity(InetIntent);
                } else {
                    Toast.makeText(getBaseContext(), "please turn on wifi",
                            Toast.LENGTH_SHORT).show();

                }

            }
        });
        img_menu_info.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                showAboutDialog(context);

            }
        });

        lay_select_all.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Each tap flips between selecting every bookmark and selecting none.
                flag = !flag;
                if (flag) {
                    // checkedItemList now holds a copy of the list getGlobBookmarkIds returns, so
                    // deletion removes every bookmarked ID and unticking a row leaves the bookmarks.
                    checkedItemList = new ArrayList<Integer>(((GlobalVariable) getApplication()).getGlobBookmarkIds());

                } else {
                    checkedItemList = new ArrayList<Integer>();
                }
                // Rebinding the rows makes getView redraw every checkbox from flag and
                // checkedItemList.
                adapter.notifyDataSetChanged();
            }
        });
        lay_delByGroup.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Deletion takes the ticked IDs out of the application's ID list, clears the
                // selection, saves the shortened list with updateBookmark and reloads the records
                // from that string.
                if (checkedItemList.isEmpty()) {
                    Toast.makeText(context, R.string.bookmark_NoItem_ToRemove, Toast.LENGTH_SHORT).show();
                } else {
                    ((GlobalVariable) getApplication()).getGlobBookmarkIds().removeAll(checkedItemList);
                    checkedItemList = new ArrayList<Integer>();
                    updateBookmark();
                    loadBookmarkString();
                    // When every ID is gone, updateBookmark saved an empty string and
                    // loadBookmarkString returns without touching the record list, so that list is
                    // cleared here by hand.
                    if (((GlobalVariable) getApplication()).getGlobBookmarkIds().isEmpty()) {
                        ((GlobalVariable) getApplication()).getGlobBookmarkList().clear();
                        tvBookTitle.setText(getResources().getString(R.string.bookmark_is_empty));
                        bottom_book_layout.setVisibility(View.INVISIBLE);
                    }
                    // A fresh adapter is needed to show the records loaded just above.
                    globalRefersh();
                }


            }
        });


    }

    private void initialize() {
        bottom_book_layout = (LinearLayout) findViewById(R.id.bottom_book_layout);
        tvBookTitle = (TextView) findViewById(R.id.bookTitle);
        lay_delByGroup = (LinearLayout) findViewById(R.id.lay_btnDellAll);
        lay_select_all = (LinearLayout) findViewById(R.id.lay_select_all);
        myListView = (ListView) findViewById(R.id.bookListView);
        img_menu_bookmark = (ImageView) findViewById(R.id.iv_bookmark);
        img_menu_download = (ImageView) findViewById(R.id.iv_download);
        img_menu_setting = (ImageView) findViewById(R.id.iv_setting);
        img_menu_search = (ImageView) findViewById(R.id.iv_search);
        img_menu_info = (ImageView) findViewById(R.id.iv_information);
        img_menu_home = (ImageView) findViewById(R.id.iv_home);
        img_menu_notif = (ImageView) findViewById(R.id.iv_notif);
        img_omm = (ImageView) findViewById(R.id.iv_omm);
        tvBookTitle.setTypeface(faceFarsi);
        // Copies the sure names into sureList so rows and the MatnQuran intent can look a name up
        // by number.
        String[] sureCopy = getResources().getStringArray(R.array.Sureh);
        for (int i = 0; i < sureCopy.length; i++) {
            sureList.add(sureCopy[i]);
        }
    }

    private void connectToDB() {
        // /----------- DB Opening
        db = new DBOpenHelper(getBaseContext());
        try {
            db.openDatabase();
        } catch (SQLException sqle) {
            // A failed open is rethrown, so onCreate stops with the SQLException.
            throw sqle;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        db.close();
        // Saves the current ID list whenever the screen leaves the foreground.
        updateBookmark();
    }

    @Override
    protected void onResume() {
        super.onResume();
        db.openDatabase();
        // Reloads records from the stored string and then writes the string back from the reloaded
        // ID list.
        loadBookmarkString();
        updateBookmark();
    }

    @Override
    protected void onStop() {
        super.onStop();
        db.close();
    }

    public void globalRefersh() {
        // Builds a new adapter over the GlobalVariable record list each time, so any change to
        // that list shows after this call.
        adapter = new BookmarkAdapter(this,
                android.R.layout.simple_list_item_1, R.id.tv_bookmark, ((GlobalVariable) getApplication()).getGlobBookmarkList());
        myListView.setAdapter(adapter);
    }

    public void updateBookmark() {
        settings = getSharedPreferences("settings",
                MODE_PRIVATE);
        Editor editor = settings.edit();
        // The old value is removed and committed before the new string is written with a second
        // commit.
        editor.remove("bookmark").commit();
        bookmark = "";
        for (int i = 0; i < ((GlobalVariable) getApplication()).getGlobBookmarkIds().size(); i++) {
            // Appends each ID followed by a comma, e.g. IDs 5 and 9 give "5,9,"; an empty list
            // gives "".
            bookmark = String.format("%s%s,", bookmark, ((GlobalVariable) getApplication()).getGlobBookmarkIds().get(i));
        }

        editor.putString("bookmark", bookmark).commit();
    }

    public Boolean loadBookmarkString() {
        settings = getSharedPreferences("settings",
                MODE_PRIVATE);

        // The current field is the default, so on a first run with nothing stored it stays null.
        bookmark = settings.getString("bookmark", bookmark);
        Boolean b = false;
        // A null or empty string returns false and leaves the GlobalVariable lists as they were.
        if (bookmark != null && !bookmark.isEmpty()) {
            // Drops the trailing comma, so "5,9," becomes " _id IN (5,9)", the selection passed to
            // BatchIDSearch, before setGlobBookmarkIds is called on the application.
            String sql = String.format(" _id IN (%s)", bookmark.substring(0, bookmark.length() - 1));
            ((GlobalVariable) getApplication()).setGlobBookmarkList(db.BatchIDSearch(sql));
            ((GlobalVariable) getApplication()).setGlobBookmarkIds();
            b = true;
        }
        return b;
    }

    /**
     * Reports whether a non-empty bookmark string is stored, without touching the database or the
     * application lists.
     */
    public boolean getPref() {
        settings = getSharedPreferences("settings",
                MODE_PRIVATE);
        bookmark = settings.getString("bookmark", bookmark);
        if (bookmark != null && !bookmark.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }


    private class BookmarkAdapter extends ArrayAdapter<RecordObject> {
        Context context;
        /**
         * Holds the same list passed to the superclass, so MyData.get(position) and
         * getItem(position) give the same record.
         */
        ArrayList<RecordObject> MyData = new ArrayList<RecordObject>();

        public BookmarkAdapter(Context context, int resourceId,
                               int textViewResourceId, ArrayList<RecordObject> objects) {
            super(context, resourceId, textViewResourceId, objects);
            this.context = context;
            this.MyData = objects;
        }

        @SuppressLint("NewApi")
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder viewHolder = null;


            // Rows are inflated only when no recycled view is given; the ViewHolder tag saves
            // repeating the findViewById lookups.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) BookmarkActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                row = inflater.inflate(R.layout.bookmark_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.tv_bookmark_aye = (TextView) row.findViewById(R.id.tv_bookmark_aye);
                viewHolder.tv_bookmark_detail = (TextView) row
                        .findViewById(R.id.tv_bookmark_detail);
                viewHolder.checkBox = (CheckBox) row.findViewById(R.id.checkBox);
                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) row.getTag();
            }
            String strTemp = getItem(position).getMatn().toString();
            viewHolder.tv_bookmark_aye.setText(strTemp);
            viewHolder.tv_bookmark_aye.setTypeface(faceArabi);
            showSureNo = getItem(position).getSure();
            viewHolder.tv_bookmark_detail.setTypeface(faceFarsi);

            // Builds text such as "2. <name> - <aye label> 7", with both numbers run through
            // Farsi.Convert; a sure of 2 takes its name from sureList.get(1).
            viewHolder.tv_bookmark_detail.setText(String.format("%s. %s - %s %s", Farsi.Convert(String.valueOf(showSureNo))
                    , sureList.get(showSureNo - 1), getResources().getString(R.string.aye_no)
                    , Farsi.Convert(String.valueOf(MyData.get(position).getAye()))));

            // setChecked runs before the new listener is set, so on a recycled row it can fire the
            // listener left from the row's old position.
            viewHolder.checkBox.setChecked(flag || checkedItemList.contains(getItem(position).getID()));
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                    // isPressed is true only for a user touch, so the programmatic setChecked
                    // above does not add or remove IDs.
                    if (cb.isPressed()) {
                        if (cb.isChecked()) {
                            // Ticking appends the ID without checking whether it is already in the
                            // list.
                            checkedItemList.add(getItem(position).getID());
                        } else if (!cb.isChecked()) {
                            // Unticking removes the first entry equal to this row's ID and turns
                            // off select-all so other rows keep their own state.
                            for (int i = 0; i < checkedItemList.size(); i++) {
                                if (checkedItemList.get(i).equals(getItem(position).getID())) {
                                    checkedItemList.remove(i);
                                    flag = false;
                                    break;
                                }
                            }
                        }
                    }

                }
            });

            row.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // Opens MatnQuran with the sure number, its name and the record's database ID.
                    selectedSureNo = getItem(position).getSure();
                    Intent matnIntent = new Intent(getBaseContext(), MatnQuran.class);
                    matnIntent.putExtra("selectedSureNo", selectedSureNo);
                    matnIntent.putExtra("sureName", sureList.get(selectedSureNo - 1));
                    matnIntent.putExtra("itemDBId", getItem(position).getID());
                    startActivity(matnIntent);

                }
            });
            return row;
        }

        class ViewHolder {
            public TextView tv_bookmark_aye, tv_bookmark_detail;
            public CheckBox checkBox;
        }
    }
}
