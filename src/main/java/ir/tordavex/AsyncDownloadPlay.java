/*
 * Downloads one file from a URL in the background and saves it as path + fileName. The file gets a
 * .zip extension when the name contains "@" and .mp3 otherwise, and the result string and file
 * name go to the AsyncResponse delegate. The same "@" test picks the UI: a custom notification
 * with a progress bar, package counter and cancel button, or a ProgressDialog. onPreExecute builds
 * that UI, doInBackground streams the bytes and publishes whole percentages, onProgressUpdate
 * refreshes the UI and onPostExecute closes it. The notification's cancel button reaches the
 * running loop through the static stop flag, which CancelAsyncListener sets.
 */
package ir.tordavex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import ir.raltatro.AsyncResponse;
import ir.raltatro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncDownloadPlay extends AsyncTask<String, Integer, String> {

    private Context context;
    private String path;
    private String fileName;
    private File myFile;
    /**
     * Passed to setNumber on the notification builder; the notification itself is posted under
     * notif_id.
     */
    protected int NOTIFICATION_ID = 1;
    private MediaPlayer mediaPlayer;
    protected int totalDuration, currentDuration;
    private AsyncResponse delegate = null;
    private ProgressDialog mProgressDialog;
    private Activity myActivity;
    // notification
    private Notification notif;
    private NotificationManager nm;
    private NotificationCompat.Builder notifBuilder;
    private CharSequence currentFile;
    /**
     * Notification id for every notify and cancel call of this task; every instance starts at 1,
     * so downloads running at once share one notification slot.
     */
    private long notif_id = 1;
    private Intent resultIntent;
    private PendingIntent pIntent;
    /**
     * Becomes notif.contentView on the "@" path and stays null on the ProgressDialog path, which
     * is how onPostExecute tells the two paths apart.
     */
    private RemoteViews convertView;
    private String url;
    // varible for wakelock
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    // set by the notification's cancel button
    private static Boolean stop = false;

    /**
     * Position of this download in a package list, shown as "(pkgNumber/pkgListSize)"; when both
     * are equal, the 100% update shows the finished text.
     */
    protected int pkgListSize, pkgNumber;

    public AsyncDownloadPlay(Context context, String path,
                             String fileName, AsyncResponse delegate, Activity activity,
                             int pkgListSize, int pkgNumber) {
        this.context = context;
        this.path = path;
        this.fileName = fileName;
        this.delegate = delegate;
        this.myActivity = activity;
        this.pkgListSize = pkgListSize;
        this.pkgNumber = pkgNumber;
    }

    /**
     * Leaves pkgListSize and pkgNumber at 0, so on the notification path the counter reads "(0/0)"
     * and the first 100% update already shows the finished text.
     */
    public AsyncDownloadPlay(Context context, String path,
                             String fileName, AsyncResponse delegate, Activity activity) {
        this.context = context;
        this.path = path;
        this.fileName = fileName;
        this.delegate = delegate;
        this.myActivity = activity;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the notification or dialog exists before
        // the first progress update arrives.
        createNotification();
    }

    @Override
    protected String doInBackground(String... Params) {

        OutputStream output = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        String result = null;
        if (this.fileName.contains("@"))
            myFile = new File(path + fileName + ".zip");
        else
            myFile = new File(path + fileName + ".mp3");
        // Without an active connected network no request is made, and the result is "wifi is off"
        // whatever the network type.
        if (isNetworkAvailable()) {
            try {
                URL url = new URL(Params[0]);
                connection = (HttpURLConnection) url.openConnection();

                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error page
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.i("AsyncDownloadPlay", connection.getResponseCode()
                            + " " + connection.getResponseMessage());
                    // The localized connection error text becomes the result, so the delegate
                    // receives it in place of "DOWNLOADED".
                    result = context.getResources().getString(
                            R.string.error_message_connection);
                } else {
                    // Is -1 when the server sends no length; percentages are published only when
                    // this is positive.
                    int fileLength = connection.getContentLength();

                    // download the file
                    inputStream = connection.getInputStream();
                    output = new FileOutputStream(myFile);

                    byte data[] = new byte[4096];
                    long total = 0;
                    int progress_temp = 0;
                    int count;
                    int progress;
                    while ((count = inputStream.read(data)) != -1) {
                        // Checked after each read, so a cancel takes effect at the next 4096-byte
                        // chunk; result still becomes "DOWNLOADED" here and onPostExecute replaces
                        // it with "STOP".
                        if (stop)
                            break;
                        // progress before this chunk
                        progress = (int) (total * 100 / fileLength);
                        total += count;

                        if (fileLength > 0) { // only if total length is known
                            // Progress is published only when the whole percentage rises. Example:
                            // fileLength 10000 and total 4096 give progress 40; after another
                            // 4096-byte chunk total is 8192, progress_temp is 81 and 81 is
                            // published.
                            progress_temp = Math.round(total * 100 / fileLength);
                            if (progress_temp > progress)
                                publishProgress((int) (total * 100 / fileLength));

                        }

                        // The write comes after the stop check, so the chunk read when a cancel
                        // arrives is not written.
                        output.write(data, 0, count);
                    }

                    result = "DOWNLOADED";
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an IO error, is reported to the delegate
                // as the exception's toString.
                result = e.toString();

            } finally {
                // Close errors are swallowed so that disconnect below still runs.
                try {
                    if (output != null)
                        output.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        } else
            result = "wifi is off";
        return result;
    }

    /**
     * Returns true only when ConnectivityManager has an active network whose state name is
     * CONNECTED.
     */
    protected boolean isNetworkAvailable() {

        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMan.getActiveNetworkInfo() != null
                && (conMan.getActiveNetworkInfo().getState().name() == "CONNECTED")) {
            return true;
        } else
            return false;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        // A stop request overrides any result: the file is deleted, the notification removed and
        // "STOP" sent to the delegate, and the shared flag is cleared for the next download.
        if (stop) {
            // stop file downloading and delete file
            myFile.delete();
            nm.cancel((int) notif_id);
            result = "STOP";
            stop = false;

        } else if (convertView != null) {
            int icon = R.drawable.download;

            notifBuilder = new NotificationCompat.Builder(
                    this.context).setSmallIcon(icon);
            CharSequence doneText = context
                    .getString(R.string.download_finished);
            convertView.setTextViewText(R.id.tv_notif_filename, doneText);
            notif.contentView.setProgressBar(R.id.status_progress, 0, 0, false);
            nm.notify((int) notif_id, notif);
        } else {
            // On this path createNotification has made the dialog, because convertView is only set
            // on the "@" path.
            mProgressDialog.dismiss();
        }

        // Reached on every outcome except a cancel from the dialog, where AsyncTask calls
        // onCancelled instead of this method.
        delegate.processFinish(result, this.fileName);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Updates are dropped once stop is set, so the notification is not redrawn while it is
        // being removed.
        if (!stop) {
            if (fileName.contains("@")) {
                // At 100% the cancel button is hidden; on the last package (pkgNumber ==
                // pkgListSize) the name line is filled with the Sureh entry at the number before
                // "@" minus 1, so "3@a" picks index 2.
                if (progress[0] == 100) {
                    convertView.setTextViewText(R.id.tv_notif_progress, progress[0].toString() + "%");

                    if (pkgListSize == pkgNumber) {
                        convertView.setTextViewText(R.id.tv_notif_filename,
                                String.format(context
                                                .getResources().getString(
                                                        R.string.download_finished),
                                        this.context.getResources().getString(R.string.sure) + " " +

                                                this.context
                                                        .getResources()
                                                        .getStringArray(
                                                                R.array.Sureh)[Integer
                                                        .valueOf(this.fileName
                                                                .split("@")[0]) - 1]));

                    }
                    CharSequence numberDownloadText = "(" + pkgNumber + "/"
                            + pkgListSize + ")";
                    convertView.setTextViewText(R.id.Tv_pkg_count,
                            numberDownloadText);
                    convertView.setViewVisibility(R.id.btn_cancelAsync, View.GONE);

                } else {
                    convertView.setTextViewText(R.id.tv_notif_progress, progress[0].toString() + "%");

                    CharSequence numberDownloadText = "(" + pkgNumber + "/"
                            + pkgListSize + ")";
                    convertView.setTextViewText(R.id.Tv_pkg_count,
                            numberDownloadText);

                }
                // The progress bar and texts set above show only once the notification is
                // re-posted under notif_id.
                notif.contentView.setProgressBar(R.id.status_progress, 100,
                        progress[0], false);
                this.nm.notify((int) notif_id, notif);
            } else {
                // The first real percentage switches the dialog from indeterminate to a 0–100 bar.
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(progress[0]);
            }
        }
    }

    private void createNotification() {

        if (this.fileName.contains("@")) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            this.resultIntent = new Intent();

            pIntent = PendingIntent.getActivity(this.context, 0, this.resultIntent, 0);
            int icon = android.R.drawable.stat_sys_download;
            notifBuilder = new NotificationCompat.Builder(
                    this.context).setSmallIcon(icon).setContentIntent(pIntent)
                    .setNumber(NOTIFICATION_ID).setAutoCancel(true);
            notif = notifBuilder.build();

            currentFile = fileName;
            // The number before "@" selects the Sureh entry, so "12@x" gives ss 12 and index 11; a
            // prefix that is not an integer throws NumberFormatException here, on the UI thread.
            int ss = Integer.valueOf(fileName.split("@")[0]);

            convertView = new RemoteViews(this.context.getPackageName(),
                    R.layout.notification_layout);
            convertView.setProgressBar(R.id.status_progress, 100, 0, false);
            convertView.setTextViewText(R.id.tv_notif_progress, currentFile);
            CharSequence downloading = this.context.getString(R.string.download_description) + " " +

                    context.getResources().getString(R.string.sure) + " " +
                    this.context.getResources().getStringArray(R.array.Sureh)[ss - 1];

            convertView.setTextViewText(R.id.tv_notif_filename, downloading);

            // The cancel button broadcasts to CancelAsyncListener, which sets the static stop flag
            // read by the download loop.
            Intent myIntent = new Intent(context, CancelAsyncListener.class);

            PendingIntent myPendingIntent = PendingIntent.getBroadcast(context,
                    0, myIntent, 0);


            convertView.setOnClickPendingIntent(R.id.btn_cancelAsync,
                    myPendingIntent);

            convertView.setViewVisibility(R.id.btn_cancelAsync, View.VISIBLE);
            // Swapping in convertView as the content view makes later edits to convertView apply
            // to notif.
            notif.contentView = convertView;
        } else {
            mProgressDialog = new ProgressDialog(this.context);
            mProgressDialog.getWindow().setGravity(Gravity.CLIP_VERTICAL);
            mProgressDialog.setMessage(this.context.getResources().getString(
                    R.string.receiving_file));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            // Cancelling the dialog calls AsyncTask.cancel(true), which interrupts the background
            // thread rather than going through the stop flag.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });

            mProgressDialog.show();

        }
    }


    /**
     * Only sets the flag; the download loop and onPostExecute then delete the file and remove the
     * notification.
     */
    public static class CancelAsyncListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            stop = true;
            Log.i(CancelAsyncListener.class.getSimpleName(), stop.toString());
        }
    }

}
