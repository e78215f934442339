/*
 * Shows one stored notification in full: its title, date, summary, HTML-formatted text, link, and
 * an image fetched over HTTP. onCreate runs initialize first, which reads the InfoNotifID
 * extra (a String from the notification, an Integer from the archive) and loads the matching records from the database. It then runs setFontFace, which sets the
 * faceFarsi that setNotifText applies, and then setNotifText, which fills the views from the first
 * record and starts the image download. The download runs on a worker thread that stores its
 * result in the bitmap field and posts an empty message to messageHandler, which puts the bitmap
 * into the ImageView on the main thread.
 */
package ir.raltatro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.tordavex.notifObject;
import ir.taltarex.SettingActivity;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NotifContentActivity extends BaseActivity{
	
	private Context context = this;
	private TextView tv_title, tv_summery,tv_text,tv_date,tv_link;
	private DBOpenHelper db;
	private notifObject nObject;
	private Bitmap bitmap;
	private ImageView iv_notif_act;
	private ArrayList<notifObject> notifResultList = new ArrayList<notifObject>();
	private ImageView img_menu_bookmark, img_menu_home,img_menu_download,
	img_menu_search, img_menu_setting,img_menu_info,img_menu_notif,img_omm;
	private Typeface faceFarsi,faceArabi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notif_content_activity);
		initialize();
		setFontFace();
		setNotifText();
		// Each menu button restarts its target with FLAG_ACTIVITY_CLEAR_TOP, so an existing
		// instance comes forward instead of a new copy being stacked.
		this.img_menu_bookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						BookmarkActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
			img_menu_home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							TableOfContents.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent.putExtra("EXIT", true);
					startActivity(intent);
				}
			});
			this.img_menu_setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							SettingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			
			this.img_menu_notif.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							NotifArchiveActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			this.img_menu_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							ShowSearchActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		img_omm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isNetworkAvailable(context)){
		          String url = "http://www.bookstore.example";
		          Intent webIntent = new Intent(Intent.ACTION_VIEW);
		          webIntent.setData(Uri.parse(url));
		          startActivity(webIntent);}
		          else{Toast.makeText(getBaseContext(), "please turn on wifi", Toast.LENGTH_SHORT).show();}
			}
		});
		
			this.img_menu_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAboutDialog(context);
				}
			});
	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch the ImageView, which the download thread must not.
	 */
	private Handler messageHandler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);

	        // The message carries nothing; the image is read from the bitmap field set by the
	        // worker, and a failed download leaves that field null, which clears the image.
	        iv_notif_act.setImageBitmap(bitmap);
	        
	    }

	};
	private void setImage(){
		// Uses the first record's image URL; with no active network the download is skipped and
		// the ImageView keeps its layout default.
		final String imageResUrl = notifResultList.get(0).getImage();
		if(this.isNetworkAvailable()){
		Thread downloadThread = new Thread() {
	        public void run() {

	             // The blocking network I/O runs off the UI thread, and the empty message hands
	             // control back to messageHandler once bitmap is assigned.
	             bitmap = downloadBitmap(imageResUrl);
	             messageHandler.sendEmptyMessage(0); 
	          
	        }
	    };
	    downloadThread.start();}
	}
	private void setNotifText() {
		
		tv_title.setTypeface(faceFarsi);
		tv_date.setTypeface(faceFarsi);
		tv_summery.setTypeface(faceFarsi);
		tv_text.setTypeface(faceFarsi);
		
		// With no matching record the labels keep their layout text and no image is requested.
		if (!notifResultList.isEmpty()) {
			
			tv_title.setText(getResources().getString(R.string.title) + " "+ notifResultList.get(0).getTitle());
			tv_date.setText(getResources().getString(R.string.time) + " "+ notifResultList.get(0).getDate());
			tv_summery.setText(getResources().getString(R.string.notif_summery) + " "+ notifResultList.get(0).getSummery());
			
			String text = notifResultList.get(0).getText();
			// The body is stored as HTML and rendered with Html.fromHtml, so its markup becomes
			// styled text.
			tv_text.setText(Html.fromHtml(text));
			tv_link.setText(notifResultList.get(0).getLink());	
		this.setImage();}
		// The link opens in whichever app handles ACTION_VIEW for that URL; with no record there is
		// no link to open.
		tv_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (notifResultList.isEmpty())
					return;
				String url = notifResultList.get(0).getLink();
		          Intent webIntent = new Intent(Intent.ACTION_VIEW);
		          webIntent.setData(Uri.parse(url));
		          startActivity(webIntent);
			}
		});	
	}
	private void initialize() {
		// retrieve data from db (database)
		db = new DBOpenHelper(this.getBaseContext());
		db.openDatabase();
		Bundle extras = getIntent().getExtras();
		// The id extra is read as text, whichever type it was put as, and passed to getNotifObject. The database is
		// closed right after the query, before any view is touched.
		String id = String.valueOf(extras.get("InfoNotifID"));
		notifResultList = db.getNotifObject(id);
		db.close();
		
		tv_title = (TextView) findViewById(R.id.tv_notif_act_title);
		tv_date = (TextView) findViewById(R.id.tv_notif_act_date);
		tv_summery = (TextView) findViewById(R.id.tv_notif_act_summery);
		tv_text = (TextView) findViewById(R.id.tv_notif_act_text);
		tv_link = (TextView) findViewById(R.id.tv_notif_link);
		iv_notif_act = (ImageView) findViewById(R.id.iv_notif_act);
		
		img_menu_bookmark = (ImageView) findViewById(R.id.iv_bookmark);
		img_menu_download = (ImageView) findViewById(R.id.iv_download);
		img_menu_setting = (ImageView) findViewById(R.id.iv_setting);
		img_menu_search = (ImageView) findViewById(R.id.iv_search);
		img_menu_info = (ImageView) findViewById(R.id.iv_information);
		img_menu_home = (ImageView) findViewById(R.id.iv_home);
		img_menu_notif = (ImageView) findViewById(R.id.iv_notif);
		img_omm = (ImageView) findViewById(R.id.iv_omm);
		
	}	
	private Bitmap downloadBitmap(String url) {
	    final DefaultHttpClient client = new DefaultHttpClient();
	    final HttpGet getRequest = new HttpGet(url);

	    try {
	        HttpResponse response = client.execute(getRequest);
	        final int statusCode = response.getStatusLine().getStatusCode();
	        // Any status other than 200 is logged and yields null instead of an attempt to decode
	        // the response body.
	        if (statusCode != HttpStatus.SC_OK) {
	            Log.w("ImageDownloader", "Error " + statusCode +
	                    " while retrieving bitmap from " + url);
	            return null;
	        }
	        
	        final HttpEntity entity = response.getEntity();
	        if (entity != null) {
	            InputStream inputStream = null;
	            // The finally block closes the stream and consumes the rest of the entity whether
	            // or not decoding succeeds. decodeStream itself returns null for data it cannot
	            // decode.
	            try {
	                inputStream = entity.getContent(); 
	                return BitmapFactory.decodeStream(inputStream);
	            } finally {
	                if (inputStream != null) {
	                    inputStream.close();  
	                }
	                entity.consumeContent();
	            }
	       	}
	    } catch (Exception e) {
	    	
	        // Could provide a more explicit error message for IOException or IllegalStateException
	        getRequest.abort();
	        Log.e(getString(R.string.app_name), "Error " + e.toString());
	    } finally {
	        client.getConnectionManager().shutdown();
	    }
	    return null;
	}
	/**
	 * Reports true whenever getActiveNetworkInfo returns an entry, without consulting that entry's
	 * connected state; a null entry means no network.
	 */
	private boolean isNetworkAvailable() {
		  ConnectivityManager conMan = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
		  if (activeNetwork == null) {
		    return false;
		  }
		  return true;
	}
	private void setFontFace(){
		// Honeycomb and later get the Nabi font and older releases the Droid Arabic Naskh file,
		// while faceFarsi is always the platform default.
		if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.HONEYCOMB){
			faceArabi = Typeface.createFromAsset(getAssets(), "fonts/Nabi.ttf");}
			else{
				faceArabi = Typeface.createFromAsset(getAssets(),"fonts/Droid_Arabic_naskh.ttf");}
		
        faceFarsi = Typeface.DEFAULT;
	}
	
}
