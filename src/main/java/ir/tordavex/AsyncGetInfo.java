/*
 * Fetches new notices from a web service, stores them in the local notification table and shows
 * one status-bar notification summing them up. The constructor opens the DBOpenHelper database.
 * doInBackground checks connectivity and calls retrieveInfoFromSrv, which sends the device id and
 * the ids already stored and fills ChapterList with one map per returned item. onPostExecute, on
 * the UI thread, inserts ChapterList, builds the notification, clears the list, closes the
 * database and calls the delegate. retrieveInfoarray parses the same service into notifObject
 * instances without sending device or stored ids.
 */
package ir.tordavex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import ir.raltatro.DBOpenHelper;
import ir.raltatro.NotifArchiveActivity;
import ir.raltatro.NotifContentActivity;
import ir.raltatro.NotificationAsyncResponse;
import ir.raltatro.R;
import ir.solveMex.JsonService;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//For getting information about updates and news
public class AsyncGetInfo extends AsyncTask<String, Integer, String> {

    // url to make request
    private static String jsonUrl = "http://notices.example/sci-unclude/mobile_notifications.php";
    static String response = null;
    static String jsonResultStr = null;
    // JSON Node names
    private static final String KEY_TOTAL = "total";
    private static final String KEY_D = "data";
    private static final String KEY_ID_NOTIF = "Id";
    private static final String KEY_DATE = "Date";
    private static final String KEY_EXPDATE = "ExpDate";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_IMAGE = "Image";
    private static final String KEY_SUMMARY = "Summery";
    private static final String KEY_TEXT = "Text";
    private static final String KEY_LINK = "Link";

    private String date, summery, Title;
    private DBOpenHelper db;

    /**
     * Holds the last parsed "data" array; both parsing methods overwrite it.
     */
    private JSONArray JsonArray = null;
    /**
     * Filled on the background thread by retrieveInfoFromSrv and read on the UI thread in
     * onPostExecute, which AsyncTask runs after doInBackground returns.
     */
    private ArrayList<HashMap<String, String>> ChapterList = new ArrayList<HashMap<String, String>>();
    private Context context;
    private long notif_id;
    private Notification notif;
    private NotificationManager nm;
    private NotificationCompat.Builder mBuilder;
    NotificationAsyncResponse delegate = null;

    public AsyncGetInfo(Context context, NotificationAsyncResponse delegate) {

        this.context = context;
        this.delegate = delegate;
        // A failure to open the database is rethrown, so the constructor fails instead of
        // returning a task with an unopened helper.
        connectToDB();
    }

    @Override
    protected String doInBackground(String... params) {
        // "true" means a request was attempted, not that data arrived; an empty ChapterList is
        // handled in onPostExecute.
        String ok;
        // Check internet connection;
        if (isNetworkAvailable(context)) {
            retrieveInfoFromSrv();
            ok = "true";

        } else
            ok = "false";

        return ok;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == "true") {
            // Nothing is stored or shown when no items came back; the list is cleared after use so
            // the same items are not inserted twice.
            if (!ChapterList.isEmpty()) {
                db.insertNotifTable(ChapterList);
                createNotif(context);
                ChapterList.clear();
            }
        }
        try {
            // Closed on every outcome, so this instance cannot query the database after finishing.
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        // The delegate is called on every outcome, including no network.
        delegate.processFinish();
    }

    public void retrieveInfoFromSrv() {

        JsonService jService = new JsonService();
        ArrayList<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Content-Type",
                "application/json; charset=UTF-8"));

        try {
            db.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Collects every stored _id as a comma list. Example: rows 5 and 9 build ",5,9", which
        // becomes "5,9" below.
        String ids = "";
        SQLiteDatabase myDatabase = db.myDatabase;
        Cursor cursor = myDatabase.query("tbl_notification",
                new String[]{"_id"}, null, null, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                ids += "," + cursor.getString(0);
            }
        }
        cursor.close();
        //append device_ID
        String didUrl = String.format("%s?DID=%s", jsonUrl, ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        String jsonStr;
        // With no stored rows, an empty id value is sent; otherwise substring(1) drops the leading
        // comma.
        if (ids == "") {
            jsonStr = jService.makeServiceCall(
                    String.format("%s&id=%s", didUrl, ""),
                    JsonService.POST, null, headerList);
        } else {
            ids = ids.substring(1);
            jsonStr = jService.makeServiceCall(
                    String.format("%s&id=%s", didUrl, ids),
                    JsonService.POST, null, headerList);
        }

        // skip the 4-character prefix of the response; a shorter body holds no data
        if (jsonStr != null) {
            jsonStr = (jsonStr.length() >= 4) ? jsonStr.substring(4) : null;
        }
        Log.d("Response: ", "> " + jsonStr);

        if (jsonStr != null) {
            try {
                // Creating the JSON object from the String

                JSONObject jsonObj = new JSONObject(jsonStr);

                // Getting the JSON Array a single Key "data"
                JsonArray = jsonObj.getJSONArray(KEY_D);

                // looping through all WebApp Notifications Nodes
                if (!JsonArray.isNull(0)) {
                    for (int i = 0; i < JsonArray.length(); i++) {

                        // getString throws JSONException when any of the nine keys is missing; the
                        // catch ends the loop, but items added before it stay in ChapterList and
                        // are stored.
                        JSONObject item = JsonArray.getJSONObject(i);

                        String id = item.getString(KEY_ID_NOTIF);
                        String Type = item.getString(KEY_TYPE);
                        String date = item.getString(KEY_DATE);
                        String ExpDate = item.getString(KEY_EXPDATE);
                        String title = item.getString(KEY_TITLE);
                        String Image = item.getString(KEY_IMAGE);
                        String Summary = item.getString(KEY_SUMMARY);
                        String Text = item.getString(KEY_TEXT);
                        String Link = item.getString(KEY_LINK);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child Json Object (key => value) to the
                        // HashMap
                        map.put(KEY_ID_NOTIF, id);
                        map.put(KEY_DATE, date);
                        map.put(KEY_EXPDATE, ExpDate);
                        map.put(KEY_TYPE, Type);
                        map.put(KEY_TITLE, title);
                        map.put(KEY_IMAGE, Image);
                        map.put(KEY_SUMMARY, Summary);
                        map.put(KEY_TEXT, Text);
                        map.put(KEY_LINK, Link);

                        // adding each new HashMap Object (Child) to the
                        // ArrayList of WebApp notifications (Parent)
                        ChapterList.add(map);

                    }

                } else {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");

        }

    }

    /**
     * Same parsing as retrieveInfoFromSrv but returns notifObject instances. A parse error returns
     * the items read so far, and a missing or short response returns an empty list.
     */
    public ArrayList<notifObject> retrieveInfoarray() {
        JsonService jService = new JsonService();
        ArrayList<notifObject> notifList = new ArrayList<notifObject>();
        ArrayList<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Content-Type",
                "application/json; charset=UTF-8"));

        String jsonStr = jService.makeServiceCall(jsonUrl,
                JsonService.POST, null, headerList);
        if (jsonStr != null)
            jsonStr = (jsonStr.length() >= 4) ? jsonStr.substring(4) : null;
        Log.d("Response: ", "> " + jsonStr);

        if (jsonStr != null) {
            try {
                // Creating the JSON object from the String

                JSONObject jsonObj = new JSONObject(jsonStr);

                // Getting the JSON Array a single Key "data"
                JsonArray = jsonObj.getJSONArray(KEY_D);

                // looping through all WebApp Notifications Nodes
                for (int i = 0; i < JsonArray.length(); i++) {

                    JSONObject item = JsonArray.getJSONObject(i);

                    String id = item.getString(KEY_ID_NOTIF);
                    String Type = item.getString(KEY_TYPE);
                    String date = item.getString(KEY_DATE);
                    String ExpDate = item.getString(KEY_EXPDATE);
                    String title = item.getString(KEY_TITLE);
                    String Image = item.getString(KEY_IMAGE);
                    String Summary = item.getString(KEY_SUMMARY);
                    String Text = item.getString(KEY_TEXT);
                    String Link = item.getString(KEY_LINK);

                    notifObject result = new notifObject();

                    result.setId(id);
                    result.setDate(date);
                    result.setExpDate(ExpDate);
                    result.setType(Type);
                    result.setTitle(title);
                    result.setImage(Image);
                    result.setSummery(Summary);
                    result.setText(Text);
                    result.setLink(Link);

                    // adding each child Json Object (key => value) to the
                    // Object
                    notifList.add(result);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");

        }
        return notifList;
    }

    /**
     * ChapterList must not be empty; its first item supplies the title, summary and date.
     */
    public void createNotif(Context mycontext) {
        summery = ChapterList.get(0).get("Summery");
        Title = ChapterList.get(0).get("Title");
        date = ChapterList.get(0).get("Date");
        nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Build notification
        Intent resultIntent;
        // single notif
        if (ChapterList.size() == 1) {
            resultIntent = new Intent(context, NotifContentActivity.class);
            resultIntent.putExtra("InfoNotifID", ChapterList.get(0).get("Id"));
        } else// it's a list
            resultIntent = new Intent(context, NotifArchiveActivity.class);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
        // 1, so InfoNotifID matches the latest single item.
        PendingIntent pIntent = PendingIntent.getActivity(context, 1, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(Title).setContentText(summery)
                .setLights(Color.GREEN, 1000, 1000)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent).setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        notif = mBuilder.build();
        notif.flags = Notification.FLAG_ONLY_ALERT_ONCE;

        RemoteViews convertView = new RemoteViews(
                context.getPackageName(), R.layout.info_notif);
        convertView.setTextViewText(R.id.Tv_notif_text, ChapterList
                .get(0).get("Summery"));
        convertView.setTextViewText(R.id.tv_notif_title, ChapterList.get(0)
                .get("Title"));
        // With several items the custom view shows a count instead of the date. Example: three
        // items give the title "3" followed by the new_noitf_item text, and the line below shows
        // the lastest label with the first item's title.
        if (ChapterList.size() > 1) {
            convertView.setTextViewText(R.id.tv_notif_date, "");
            convertView.setTextViewText(
                    R.id.tv_notif_title,
                    String.format(
                            "%s %s",
                            ChapterList.size(),
                            context.getResources().getString(
                                    R.string.new_noitf_item)));
            convertView
                    .setTextViewText(
                            R.id.Tv_notif_text,
                            String.format(
                                    "%s: %s",
                                    context.getResources().getString(
                                            R.string.lastest),
                                    ChapterList.get(0).get("Title")));
        } else {
            convertView.setTextViewText(R.id.tv_notif_date, ChapterList
                    .get(0).get("Date"));
        }
        // These are the flags the posted notification keeps: cancel on tap, and alert only once
        // while it is still shown.
        notif.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_ONLY_ALERT_ONCE;
        notif.contentView = convertView;
        // Uses the fixed id 1, so each run replaces the previous info notification instead of
        // adding another.
        nm.notify(1, notif);

    }

    private void createNotification(long id) {
        notif_id = id;
        nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(context, NotifContentActivity.class);

        if (!ChapterList.isEmpty()) {
            for (int i = 0; i < ChapterList.size(); i++) {
                resultIntent.putExtra("InfoNotifID", ChapterList.get(i).get("Id"));
            }
        }
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(
                this.context).setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent).setNumber((int) notif_id)
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND)
                .setLights(Color.GREEN, 1000, 1000);

        notif = notifBuilder.build();

        RemoteViews convertView = new RemoteViews(this.context.getPackageName(),
                R.layout.info_notif);
        convertView.setTextViewText(R.id.Tv_notif_text, ChapterList.get(0)
                .get("Summery"));
        convertView.setTextViewText(R.id.tv_notif_title, ChapterList.get(0)
                .get("Title"));
        convertView.setTextViewText(R.id.tv_notif_date, ChapterList.get(0)
                .get("Date"));

        notif.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_ONLY_ALERT_ONCE;
        notif.contentView = convertView;
        nm.notify((int) notif_id, notif);
    }

    /**
     * Opens the database at construction so that retrieveInfoFromSrv and onPostExecute can use it.
     */
    private void connectToDB() {
        db = new DBOpenHelper(context);

        try {
            db.openDatabase();

        } catch (SQLException sqle) {

            throw sqle;

        }
    }

    /**
     * Also replaces the stored context with the argument, so later resource and service lookups
     * use it; returns true only for an active network in CONNECTED state.
     */
    protected boolean isNetworkAvailable(Context mycontext) {
        context = mycontext;
        ConnectivityManager conMan = (ConnectivityManager) mycontext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMan.getActiveNetworkInfo() != null
                && (conMan.getActiveNetworkInfo().getState().name() == "CONNECTED")) {
            return true;
        } else
            return false;
    }
}
