/*
 * Base activity that locks portrait orientation and keeps the screen on while it lives, loads
 * shared typefaces, shows an about dialog, checks connectivity and reports device details to a
 * statistics endpoint. The report path starts in getSpec, which fills a reportDataObjectType and
 * hands it to a background AsyncTask that posts it as a form. On a recognised reply, the task
 * stores a sendReport flag in the settings preferences. The context field is shared state:
 * showAboutDialog and isNetworkAvailable set it and getSpec reads it, so one of those must run
 * before getSpec.
 */
package ir.raltatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ir.tordavex.reportDataObjectType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BaseActivity extends Activity {

	/**
	 * Passed by getSpec as the task's only parameter.
	 */
	private String specificationUrl = "http://www.appmaker.example/sci-unclude/mobile_statistics.php";
	/**
	 * Assigned only when a report is acknowledged and not read anywhere else in this class.
	 */
	private SharedPreferences settings ;

	/**
	 * Both faces stay null until setFontFace runs.
	 */
	protected Typeface faceFarsi;
	protected Typeface faceArabi;
	/**
	 * Set by showAboutDialog and isNetworkAvailable, and read by getSpec for the package lookup.
	 */
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The screen-on flag added here is cleared again in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	// Collects device details and posts them to the statistics endpoint
	public void getSpec() {
		StringBuilder sb = new StringBuilder();
		TelephonyManager tMgr =(TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		reportDataObjectType rp = new reportDataObjectType();
		rp.DEVICEID = tMgr.getDeviceId();
		rp.VERSION_SDK = String.valueOf(android.os.Build.VERSION.SDK_INT);	
		rp.VERSION_RELEASE = android.os.Build.VERSION.RELEASE;
		rp.CPU_ABI = android.os.Build.CPU_ABI;
		rp.BRAND = android.os.Build.BRAND;
		rp.MODEL = android.os.Build.MODEL;
		rp.DISPLAY_SIZE =  getDisplaySize();
		try {
			// Looks up the package info twice to build "versionName : versionCode". It goes
			// through the context field, and only NameNotFoundException is caught, so a null
			// context here throws.
			rp.OM_Version = String.format("%s : %s",this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName,this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}

		// Local task, so onPostExecute can reach the activity's preferences. The post runs on a
		// background thread and the reply is handled on the UI thread.
		class sendSpecification extends AsyncTask<String, String, String> {

			private reportDataObjectType  data= new reportDataObjectType();
			public sendSpecification(reportDataObjectType data){this.data = data;}
			@Override
			protected String doInBackground(String... params) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Expects the URL as the first parameter.
				String strUrl = params[0];
				HttpPost httpPost = new HttpPost(strUrl);
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("DEVICEID", this.data.DEVICEID));
					nameValuePairs.add(new BasicNameValuePair("VERSION_SDK",this.data.VERSION_SDK));
					nameValuePairs.add(new BasicNameValuePair("VERSION_RELEASE", this.data.VERSION_RELEASE));
					nameValuePairs.add(new BasicNameValuePair("CPU_ABI",this.data.CPU_ABI));
					nameValuePairs.add(new BasicNameValuePair("BRAND",this.data.BRAND));
					nameValuePairs.add(new BasicNameValuePair("MODEL",this.data.MODEL));
					nameValuePairs.add(new BasicNameValuePair("DISPLAY_SIZE",this.data.DISPLAY_SIZE));
					nameValuePairs.add(new BasicNameValuePair("OM_Version",this.data.OM_Version));	
					// Each field is sent form-encoded as UTF-8 under the same name as its field in
					// the data object.
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					String  readResponse =EntityUtils.toString(httpClient.execute
							(httpPost).getEntity());
					return readResponse;

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs on both success and failure, releasing connections before the method
					// returns.
					httpClient.getConnectionManager().shutdown();
				}
				// Reached only after a caught protocol or I/O error.
				return null;
			}

			@Override
			protected  void onPostExecute(String result) {	
				// Drops the first four characters and compares the rest. A null reply, or one
				// shorter than four characters, gives null and nothing is stored; a six-character
				// reply ending in OK gives OK.
				String s = (result != null && result.length() >= 4) ? result.substring(4) : null; //OK || EXIST
				if(s!=null && (s.equals("OK") || s.equals("EXIST"))){
					settings = getSharedPreferences("settings", MODE_PRIVATE);
					// Stores the string true, committed synchronously.
					settings.edit().putString("sendReport", "true").commit();
				}
			}
		}
		// Every call starts a new task, so each getSpec call posts the report again.
		new sendSpecification(rp).execute(specificationUrl);
	}

	/**
	 * Computes the screen diagonal in inches from pixel size and density, rounded to a whole
	 * number. For 1080 by 1920 at 480 dpi the sides are 2.25 and 4.0 inches, and sqrt(21.0625) is
	 * about 4.59, returned as "5".
	 */
	public String getDisplaySize(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		double dens = dm.densityDpi;
		double wi = width / dens;
		double hi = height / dens;
		double x = Math.pow(wi, 2); 
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y); 
		return String.valueOf(Math.round(screenInches));
	}//getDisplaySize
	
	protected void setFontFace(Context mycontext) {
		// KitKat and later get one Arabic face and older versions another; the Farsi face is the
		// same on all versions.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
			faceArabi = Typeface.createFromAsset(getAssets(), "fonts/Nabi.ttf");
		else
			faceArabi = Typeface.createFromAsset(getAssets(), "fonts/Droid_Arabic_naskh.ttf");
		faceFarsi = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");

	}

	protected void showAboutDialog(Context aboutContext) {
		// Stores the caller's context in the shared field that getSpec later reads.
		context = aboutContext;

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.about_dialoge);
		dialog.setTitle(getResources().getString(R.string.about_omm));
		TextView tv_about_raltatro=(TextView) dialog.findViewById(R.id.tv_about_raltatro);
		// Uses faceFarsi, so setFontFace should have run first.
		tv_about_raltatro.setTypeface(faceFarsi);

		final TextView tvLink = (TextView) dialog.findViewById(R.id.tvlink);
		tvLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the site in whatever activity handles ACTION_VIEW for this URL.
				String url = "http://www.appmaker.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		dialog.show();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the flag added in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Inflate the options menu when first created
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu_items, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	/**
	 * Handle when an item is selected on the options menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// No item is handled here, so selection falls through to the default behaviour.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checks to see if the device has a network connection
	 * @param mycontext context used to reach the connectivity service
	 *
	 * @return True if the device has a network connection, false
	 *         otherwise
	 */
	protected boolean isNetworkAvailable(Context mycontext) {
		// Also overwrites the shared context field that getSpec reads.
		context=mycontext;
		ConnectivityManager conMan = (ConnectivityManager) mycontext.getSystemService(CONNECTIVITY_SERVICE);
		// A missing active network gives false; otherwise the answer depends on the state's name
		// matching CONNECTED.
		if ( conMan.getActiveNetworkInfo() != null &&
				((conMan.getActiveNetworkInfo().getState().name()) == "CONNECTED"))
			return true;
		else
			return false;
	}
}
