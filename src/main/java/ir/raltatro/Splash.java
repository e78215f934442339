/*
 * Full-screen splash screen. It prepares and opens the database, starts NotifService, and after
 * _splashTime milliseconds opens TableOfContents and finishes itself with a fade transition.
 */
package ir.raltatro;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.WindowManager;

import ir.solveMex.NotifService;

public class Splash extends BaseActivity {
	DBOpenHelper db;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		connectToDB();
		startService(new Intent(context, NotifService.class));

		// The Thread object serves only as a Runnable. The Handler runs its run method on the main
		// thread, and no new thread is started.
		new Handler().postDelayed(new Thread() {
			@Override
			public void run() {
				Intent Main = new Intent(Splash.this, TableOfContents.class);
				startActivity(Main);

				finish();
				Splash.this.overridePendingTransition(R.drawable.fadein,
						R.drawable.fadeout);
			}
		}, _splashTime);

	}

	/**
	 * Field initializers run before onCreate, so the value is already 1500 when postDelayed reads
	 * it.
	 */
	private int _splashTime = 1500;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu_items, menu);
		return true;
	}

	private void connectToDB() {
		db = new DBOpenHelper(this.getBaseContext());
		try {
			// Any failure here is replaced by an Error with a fixed message, and the original
			// exception is not attached.
			db.createDatabase();
		} catch (Exception sqle) {
			throw new Error("Unable to create database");
		}
		try {
			db.openDatabase();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}
}
