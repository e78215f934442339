/*
 * Lists stored notifications from the local database, lets the user mark some or all of them,
 * deletes the marked ones, and opens one in NotifContentActivity when its row is tapped.
 * loadNotifList reloads notifArchiveList and the matching notifArchiveIds from the database,
 * and listRefersh wraps that list in a fresh NotifArchiveAdapter. The activity and the adapter
 * share the selection state: checkedItemList holds the ids of marked notifications and flag
 * records the select-all toggle, and each row's checkbox is drawn from both. After a delete, the
 * list is reloaded before the adapter is rebuilt, so the rows match the database.
 */
package ir.raltatro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.tordavex.notifObject;
import ir.taltarex.SettingActivity;

import java.util.ArrayList;
import java.util.List;

public class NotifArchiveActivity extends BaseActivity{
	/**
	 * Select-all toggle: while it is true, getView shows every row checked whatever
	 * checkedItemList holds, and unchecking any single row sets it back to false.
	 */
	private Boolean flag = false;
	private Context context = this;
	private ListView lv_notif_archive;
	private TextView tv_title,tv_notif_archive_title ;
	private LinearLayout bottom_notif_layout,lay_delByGroup,lay_select_all;
	private ImageView img_menu_bookmark, img_menu_home, img_menu_info,
	img_menu_search, img_menu_setting, img_menu_download,img_menu_notif,img_omm;
	// variables for list
	private NotifArchiveAdapter adapter;
	/**
	 * Holds ids, not list positions, of the notifications the user has marked, and is passed as a
	 * whole to db.deleteNotif. On reset it is replaced by a new list rather than cleared.
	 */
	private ArrayList<Integer> checkedItemList = new ArrayList<Integer>();
	private ArrayList<notifObject> notifArchiveList;
	/**
	 * Ids of every loaded notification in list order, rebuilt by each loadNotifList call;
	 * select-all copies it into checkedItemList.
	 */
	private ArrayList<Integer> notifArchiveIds = new ArrayList<Integer>();
	private DBOpenHelper db;
	private String selectedIds = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notif_archive_activity);
		this.initialize();
		this.setFontFace(context);
		img_menu_bookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),BookmarkActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing BookmarkActivity forward and finishes
				// the activities above it instead of stacking a new copy; the other menu buttons
				// follow the same pattern.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		img_menu_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAboutDialog(context);
			}
		});
		img_menu_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),ShowSearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		img_menu_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),
						SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		img_menu_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),
						TableOfContents.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The EXIT extra is only set here, for TableOfContents to read.
				intent.putExtra("EXIT", true);
				startActivity(intent);
			}
		});
		img_omm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The web page opens only when a network is reported; otherwise a toast asks the
				// user to turn on wifi.
				if(isNetworkAvailable(context)){
		          String url = "http://www.bookstore.example";
		          Intent webIntent = new Intent(Intent.ACTION_VIEW);
		          webIntent.setData(Uri.parse(url));
		          startActivity(webIntent);}
		          else{Toast.makeText(getBaseContext(), "please turn on wifi", Toast.LENGTH_SHORT).show();}
			}
		});

		lay_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the toggle: on copies all current ids into a new checkedItemList,
				// off empties it. notifyDataSetChanged then redraws the checkboxes from flag and
				// the list.
				flag = !flag;
				if (flag) {
					checkedItemList = new ArrayList<Integer>();
					checkedItemList.addAll(notifArchiveIds);
				} else {
					checkedItemList = new ArrayList<Integer>();
				}
				adapter.notifyDataSetChanged();

			}
		});
		lay_delByGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting with nothing marked only shows a toast and leaves the database
				// untouched.
				if (checkedItemList.isEmpty()) {
					Toast.makeText(context, R.string.notif_NoItem_ToRemove,
							Toast.LENGTH_SHORT).show();
				} else {
					// delete chosen notifications from db

					db.deleteNotif(checkedItemList);
					// Marked ids are dropped after the delete so they cannot be sent again. The
					// reload below decides whether the bottom action bar stays visible, when rows
					// are left, or is hidden and the empty-list title is shown.
					checkedItemList = new ArrayList<Integer>();
					if (loadNotifList()) {
						bottom_notif_layout.setVisibility(View.VISIBLE);
						tv_notif_archive_title.setText(getResources().getString(
								R.string.notification_title));
					} else {
						bottom_notif_layout.setVisibility(View.INVISIBLE);
						tv_notif_archive_title.setText(getResources().getString(
								R.string.notif_is_empty_title));
					}
					// A new adapter is built over the freshly loaded notifArchiveList, because the
					// old adapter still refers to the previous list object.
					listRefersh();
					adapter.notifyDataSetChanged();

				}

			}
		});
	}
	private void initialize() {
		this.bottom_notif_layout = (LinearLayout) findViewById(R.id.bottom_notif_layout);
		this.lv_notif_archive = (ListView) findViewById(R.id.lv_notif_archive);
		// tv_title and tv_notif_archive_title below are looked up by the same id, so both refer to
		// one TextView.
		this.tv_title = (TextView) findViewById(R.id.tv_notif_archive_title);
		this.lay_delByGroup = (LinearLayout) findViewById(R.id.lay_Del_notif);
		this.lay_select_all = (LinearLayout) findViewById(R.id.lay_select_all);
		
		this.img_menu_bookmark = (ImageView) findViewById(R.id.iv_bookmark);
		this.img_menu_home = (ImageView) findViewById(R.id.iv_home);
		this.img_menu_info = (ImageView) findViewById(R.id.iv_information);
		this.img_menu_notif = (ImageView) findViewById(R.id.iv_notif);
		this.img_menu_search = (ImageView) findViewById(R.id.iv_search);
		this.img_menu_setting = (ImageView) findViewById(R.id.iv_setting);
		this.img_omm = (ImageView) findViewById(R.id.iv_omm);
		
		this.tv_notif_archive_title = (TextView) findViewById(R.id.tv_notif_archive_title);
		
		
		// The adapter is built only when there are notifications; with none, the list view gets no
		// adapter and the action bar is hidden.
		if (loadNotifList()) {
			listRefersh();
			bottom_notif_layout.setVisibility(View.VISIBLE);
			tv_notif_archive_title.setText(getResources().getString(
					R.string.notification_title));
		} else {
			bottom_notif_layout.setVisibility(View.INVISIBLE);
			tv_notif_archive_title.setText(getResources().getString(
					R.string.notif_is_empty_title));
		}
		
	}
	// load notifications
		private Boolean loadNotifList() {
			// load notif list from db
			db = new DBOpenHelper(this.getBaseContext());
			// Opens the database, reads the notification summaries and closes it again before
			// building notifArchiveIds. It returns true when at least one notification was found:
			// three rows give an id list of size three and true, while none gives an empty list
			// and false.
			db.openDatabase();
			notifArchiveList = db.getNotifSummery();
			db.close();

			notifArchiveIds = new ArrayList<Integer>();
			if (!notifArchiveList.isEmpty()) {
				for (notifObject item : notifArchiveList) {
					notifArchiveIds.add(item.getId());
				}
				return true;
			} else {
				return false;
			}
		}

		private void listRefersh() {
			adapter = new NotifArchiveAdapter(this, android.R.layout.simple_list_item_1,
					R.id.tv_bookmark, notifArchiveList);
			lv_notif_archive.setAdapter(adapter);
		}

		/**
		 * Binds each notifObject to a bookmark_list_item row and shows unread items in bold.
		 * Checkbox state lives in the activity's checkedItemList and flag, not in the views.
		 */
		private class NotifArchiveAdapter extends ArrayAdapter<notifObject> {

			Context context;

			public NotifArchiveAdapter(Context context, int resource,
					int textViewResourceId, List<notifObject> objects) {
				super(context, resource, textViewResourceId, objects);
				this.context = context;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = convertView;
				final ViewHolder holder;

				// Rows are recycled: a new row is inflated and its child views are cached in a
				// ViewHolder tag only when no convertView is supplied.
				if (row == null) {

					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.bookmark_list_item, parent, false);

					holder = new ViewHolder();

					holder.tv_title = (TextView) row.findViewById(R.id.tv_bookmark_aye);
					holder.tv_summery = (TextView) row.findViewById(R.id.tv_bookmark_detail);
					holder.tv_date = (TextView) row.findViewById(R.id.tv_date);
					holder.checkBox = (CheckBox) row.findViewById(R.id.checkBox);
					row.setTag(holder);
				} else {
					holder = (ViewHolder) row.getTag();
				}

				// A visited status of 0 draws the title and summary in bold; any other value draws
				// them in the regular face, so a recycled row never keeps the previous item's bold
				// style.
				if(getItem(position).getVisitedStatus()==0){
					holder.tv_title.setText(getItem(position).getTitle());
					holder.tv_title.setTypeface(faceFarsi, Typeface.BOLD);
					holder.tv_summery.setText(getItem(position).getSummery());
					holder.tv_summery.setTypeface(faceFarsi, Typeface.BOLD);
				}
				else{
					holder.tv_title.setText(getItem(position).getTitle());
					holder.tv_title.setTypeface(faceFarsi);
					holder.tv_summery.setTypeface(faceFarsi);
					holder.tv_summery.setText(getItem(position).getSummery());
				}
				
				holder.tv_date.setText(getItem(position).getDate());
				holder.tv_date.setVisibility(View.VISIBLE);
				// Checked state is recomputed on every bind from flag and the item's id, because a
				// recycled row's CheckBox still holds the state of the item it showed before.
				holder.checkBox.setChecked(flag
						|| checkedItemList.contains(getItem(position).getId()));
				holder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton cb,
									boolean isChecked) {
								// If the user has clicked on checkbox
								if (cb.isPressed()) {
									// Unchecking removes the first entry equal to this id and
									// clears flag. For example, with ids [4, 7, 9] after
									// select-all, unchecking 7 leaves [4, 9] with flag false, so 4
									// and 9 stay checked on redraw.
									if (!cb.isChecked()) {
										for (int i = 0; i < checkedItemList.size(); i++) {
											if (checkedItemList.get(i).equals(getItem(position).getId())) {
												checkedItemList.remove(i);
												flag = false;
												break;
											}
										}
									} else {
										checkedItemList.add(getItem(position).getId());
									}
								}
							}
						});
				
				row.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// Tapping a row switches its text to normal weight at once and opens
		            	// NotifContentActivity with the item's id under the InfoNotifID key.
		            	holder.tv_title.setTypeface(faceFarsi, Typeface.NORMAL);
		            	holder.tv_summery.setTypeface(faceFarsi, Typeface.NORMAL);
		            	
		            	Intent contentIntent = new Intent(getBaseContext(), NotifContentActivity.class);
		            	contentIntent.putExtra("InfoNotifID", getItem(position).getId());
		        		startActivity(contentIntent);
		            }
		        });
				return row;
			}

			/**
			 * Caches the four child views of a row so that getView skips findViewById on recycled
			 * rows.
			 */
			class ViewHolder {
				public TextView tv_title;
				public TextView tv_summery;
				public TextView tv_date;
				public CheckBox checkBox;
			}
		}
		
		
}
