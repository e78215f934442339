/*
 * Runs as a started service that polls a fixed address through AsyncGetInfo in a loop driven by
 * its Handler. Each start removes any queued poll and posts one immediately; the runnable starts a
 * fetch only while isAsyncRunning is false, and the processFinish callback clears the flag and
 * queues the next poll 30 seconds later, so fetches are chained one after another until the
 * service is destroyed.
 */
package ir.solveMex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import ir.tordavex.AsyncGetInfo;
import ir.raltatro.NotificationAsyncResponse;

import java.util.Timer;

public class NotifService extends Service implements NotificationAsyncResponse {
	String jsonUrl = "http://downloads.example/sci-unclude/Notification.php";

	private Timer timer;
	private Context context;
	private long UPDATE_INTERVAL;

	/**
	 * Guards against starting a second fetch before processFinish reports the current one done.
	 */
	Boolean isAsyncRunning = false;
	private boolean destroyed = false;
	private Runnable runAsync = new Runnable() {
		@Override
		public void run() {
			try {

				if (!isAsyncRunning) {
					new AsyncGetInfo(getBaseContext(), NotifService.this)
							.execute(jsonUrl);
					// Set after execute returns; if starting the task throws, the empty catch
					// swallows it and the flag stays false.
					isAsyncRunning = true;
				}


			} catch (Exception e) {

			}

		}
	};

	/**
	 * Created while the service is constructed on the main thread, so posted runnables run there;
	 * handleMessage adds nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so clients cannot bind; the polling loop runs only through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("notifService", "service started");

		handler.removeCallbacks(runAsync);
		handler.post(runAsync);

		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and restarts polling.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("notifService", "service destroyed");
		destroyed = true;
		handler.removeCallbacks(runAsync);

		stopSelf();
	}

	@Override
	public void processFinish() {
		isAsyncRunning = false;
		handler.removeCallbacks(runAsync);
		// 3 * 10000 is 30000 ms, so the next poll runs 30 seconds after the previous fetch
		// finishes, unless the service has been destroyed meanwhile.
		if (!destroyed)
			handler.postDelayed(runAsync, 3 * 10000);
	}

	/**
	 * Stores the given context in the field, then checks the state name of the active network.
	 */
	protected boolean isNetworkAvailable(Context mycontext) {
		context = mycontext;
		ConnectivityManager conMan = (ConnectivityManager) mycontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan.getActiveNetworkInfo() != null
				&& conMan.getActiveNetworkInfo().getState().name() == "CONNECTED") {
			return true;
		} else
			return false;
	}

}
