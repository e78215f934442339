/*
 * Shows a grid of reciter names; tapping any cell opens a non-cancelable list of sura names, and
 * choosing the first entry starts a background download of one fixed audio file to external
 * storage. The download task builds a notification with a custom progress layout before it starts,
 * then reposts it on each percent update published from the worker thread. The activity fields
 * url, nm, notif and convertView are shared between the dialog listener and the task.
 */
package ir.raltatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class SureDownload extends Activity{

	private Context context;
	/**
	 * Reuses the app_name string resource id as an int, so every notify call replaces the same
	 * single notification.
	 */
	private int NOTIFICATION_ID = R.string.app_name;
	NotificationManager nm;
	Notification notif;
	/**
	 * Same object that onPreExecute assigns to notif.contentView, so an update through either
	 * reference changes one layout.
	 */
	public RemoteViews convertView;
	CharSequence currentFile;
	AlertDialog ghariNameDialog;
	String url;
	SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sure_download);

		String[] ghariNames = getResources().getStringArray(R.array.Gharian);

		GridView grid = (GridView) findViewById(R.id.grid);
		// Cells show reciter names from the Gharian array in the platform one-line list item
		// layout.
		GridAdapter adapter = new GridAdapter(SureDownload.this,
				android.R.layout.simple_list_item_1, ghariNames);
		grid.setAdapter(adapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// Every cell opens the same dialog; the clicked position in arg2 is not passed on.
				showGhari(context);

			}
		});

	}

	/**
	 * Stores the context, then builds the sura list dialog; setCancelable(false) keeps the back
	 * key from dismissing it, so the user closes it by choosing an item.
	 */
	private void showGhari(final Context context) {

		this.context = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String[] Sure = getResources().getStringArray(R.array.Sureh);

		builder.setTitle(R.string.ghari_names_dialog);
		builder.setItems(Sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only position 0 has a download; any other choice closes the dialog without
				// starting anything.
				switch (which) {
				case 0:
					// Kept in the activity field so onPreExecute can show it as the notification
					// text.
					url = "http://downloads.example/sci-mp3/afasy_002_260.mp3";
					// A new task instance is created per selection, since an AsyncTask can be
					// executed only once.
					AsyncSureDownload sureDownload = new AsyncSureDownload(SureDownload.this);
					sureDownload.execute(url);
					break;
				default:
					break;
				}
			}
		});
		ghariNameDialog = builder.create();
		ghariNameDialog.setCancelable(false);
		ghariNameDialog.show();

	}

	/**
	 * Returns false below Gingerbread; otherwise asks the package manager for services matching an
	 * explicit launcher intent aimed at this class name and returns true if any resolve, with any
	 * exception from the lookup also yielding false.
	 */
	public static boolean isDownlodManagerAvailable(Context context) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName(context.getPackageName(),
					"ir.raltatro.SureDownload");
			List<ResolveInfo> list = context.getPackageManager()
					.queryIntentServices(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Adds no behavior over ArrayAdapter; getView delegates unchanged.
	 */
	private class GridAdapter extends ArrayAdapter<String> {
		public GridAdapter(Context context, int textViewResourceId,
				String[] values) {
			super(context, textViewResourceId, values);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}

	/**
	 * Takes the URL as its only parameter, reports progress as whole percents, and returns an
	 * error message string or null.
	 */
	private class AsyncSureDownload extends AsyncTask<String, Integer, String>{
		private Context context;

		public AsyncSureDownload(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... Params) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			
			String sdPath = Environment.getExternalStorageDirectory().getPath();
			// The file name is fixed, so every run writes to the same path under the external
			// storage root, replacing an earlier file.
			File myFile = new File(sdPath + "/" + "afasy_002_280.mp3");
			URL url = null;
			
			// Each step catches its own exception and prints it, so later steps go on with
			// whatever values were set so far; only a stream that can't be opened ends the task,
			// returning the error's text.
			try {
				url = new URL(Params[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			try {
				connection = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				connection.connect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				// Any status other than 200 ends the task early with a message built from the code
				// and reason text, before any file is opened.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK){
					return "Server returned HTTP" + 
							connection.getResponseCode() + " " +
							connection.getResponseMessage();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	        // getContentLength gives -1 when the server sends no length, which the check below
	        // uses to skip progress reporting.
	        int fileLength = connection.getContentLength();
	        
	        try {
				input = connection.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				return e.toString();
			}
	        
	        try {
				output = new FileOutputStream(myFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				connection.disconnect();
				return e.toString();
			}
	        
	        // Reads in 4096-byte chunks; total is a long so total * 100 does not overflow int for
	        // files above about 21 MB.
	        byte data[] = new byte[4096];
	        long total = 0;
	        int count;
	        
	        try {
				while ((count = input.read(data)) != -1){
					// Cancellation is checked once per chunk; returning here still runs the
					// finally block, closing streams and disconnecting.
					if (isCancelled()){
						return null;
					}
					total += count;

	                // Example: with fileLength 10000, after two chunks of 4096 total is 8192 and
	                // 8192 * 100 / 10000 publishes 81.
	                if (fileLength > 0){
	                    publishProgress((int) (total * 100 / fileLength));
	                }
	                output.write(data, 0, count);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Output is closed before input; a close failure is ignored, and the connection is
				// disconnected either way.
				try {
					if (output != null){
						output.close();
					}
					if (input != null){
						input.close();
					}
				} catch (IOException ignored) {
				}
				
		        if (connection != null){
		            connection.disconnect();
		        }
			}
	        
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Runs on the UI thread before doInBackground, so nm and notif exist before the first
			// progress update reaches them.
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			
			Intent resultIntent = new Intent(context, NotifContentActivity.class);
			// Tapping the notification or its action opens NotifContentActivity through this one
			// PendingIntent.
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

			NotificationCompat.Builder notifBuilder =
					new NotificationCompat.Builder(getBaseContext())
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("Download")
				.setContentText("Hello").setContentIntent(pIntent)
				.addAction(R.drawable.ic_launcher, "Hello", pIntent)
		        .setAutoCancel(true);
			notif = notifBuilder.build();
			
			// The custom layout replaces the builder's standard content after build(); its bar
			// starts at 0 of 100 and its text shows the outer url field.
			convertView = new RemoteViews(getPackageName(),	R.layout.notification_layout);
			convertView.setProgressBar(R.id.status_progress, 100, 0, false);
			currentFile = url;
			convertView.setTextViewText(R.id.tv_notif_progress, currentFile);
			
			notif.contentView = convertView;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread with the latest percent; the text view switches from the URL
			// to the bare number.
			Log.d("ANDROID_ASYNC", progress[0].toString());
			
			convertView.setTextViewText(R.id.tv_notif_progress ,progress[0].toString());
			notif.contentView.setProgressBar(R.id.status_progress, 100, progress[0], false);
			// Nothing is posted in onPreExecute, so the notification first appears on the first
			// progress update; each later call replaces it under the same id.
			nm.notify(NOTIFICATION_ID, notif);
			
		}
		
	}
}
