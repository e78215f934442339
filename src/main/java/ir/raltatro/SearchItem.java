/*
 * Shows one verse in detail, with its translation and location, all taken from the launching
 * intent's extras. Three typefaces are loaded from bundled font assets. The Arabic face goes on
 * the opening line and the verse, and the Farsi face on the translation and the label. The label
 * combines sureNo, sureName and ayeNo around fixed captions.
 */
package ir.raltatro;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class SearchItem extends Activity {

	String fileName;
	String audioUrl;

	TextView tvsearchBesm;
	TextView tvSearchAye;
	TextView tvSearchTarjome;
	TextView tv_lbl;
	String TAG = "AudioDownload";

	int intSureNo, intAyeNo;
	String url;
	ImageView iv;
	String sureNo, ayeNo, sureName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.searched_item);

		// for font faces
		Typeface faceArabi = Typeface.createFromAsset(getAssets(),
				"fonts/Nabi.ttf");
		Typeface faceFarsi = Typeface.createFromAsset(getAssets(),
				"fonts/BKoodakBold.ttf");
		Typeface faceAye = Typeface.createFromAsset(getAssets(),
				"fonts/BSinaBold.ttf");

		tvsearchBesm = (TextView) findViewById(R.id.tvSearchBesm);
		tvSearchAye = (TextView) findViewById(R.id.tvSearchAye);
		tvSearchTarjome = (TextView) findViewById(R.id.tvSearchTarjome);
		tv_lbl = (TextView) findViewById(R.id.tv_lbl);

		tvsearchBesm.setTypeface(faceArabi);
		tvSearchAye.setTypeface(faceArabi);
		tvSearchTarjome.setTypeface(faceFarsi);
		tv_lbl.setTypeface(faceFarsi);

		// The intent must carry extras. If there are none, getExtras returns null and every extras
		// lookup in this method throws.
		Bundle bundle = this.getIntent().getExtras();
		String s = bundle.getString("aye");
		this.tvSearchAye.setText(s);

		Bundle bundle2 = this.getIntent().getExtras();
		String s2 = bundle2.getString("tarjome");
		this.tvSearchTarjome.setText(s2);

		sureNo = getIntent().getExtras().getString("sureNo");
		ayeNo = getIntent().getExtras().getString("ayeNo");
		sureName = getIntent().getExtras().getString("sureName");

		// Builds the label as leading spaces, a caption, then sureNo and sureName joined by "-",
		// then a second caption and ayeNo. For example, sureNo "2" and ayeNo "255" give "…:
		// 2-<name>   …: 255".
		tv_lbl.setText("  \u0646\u0627\u0645 \u0633\u0648\u0631\u0647: " + sureNo + "-" + sureName
				+ "   \u0634\u0645\u0627\u0631\u0647 \u0622\u06cc\u0647: " + ayeNo);

		iv = (ImageView) findViewById(R.id.ivPlay);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
}
