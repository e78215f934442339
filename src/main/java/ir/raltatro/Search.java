/*
 * An activity that runs a search screen over a list of RecordObject rows. It opens a DBOpenHelper
 * in onCreate, closes it in onPause and reopens it in onResume. A radio-group listener keeps
 * selectedRadio at 0 for rbMatn and 1 for rbTarjome. The private adapter draws each row from the
 * same radio group, showing either the translation or the getBierab text.
 */
package ir.raltatro;

import android.app.ListActivity;
import android.content.Context;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ir.tordavex.RecordObject;

import java.util.List;

public class Search extends ListActivity {
	List<RecordObject> searchList;
	ListView list;
	/**
	 * Starts at 1, the value the listener stores for rbTarjome. A checked ID other than the two
	 * buttons leaves it unchanged.
	 */
	private int selectedRadio = 1;
	int selectedPos;
	DBOpenHelper db;
	String showSureNo;
	String showAye;
	String showAyeNo;
	String showTarjome;

	RadioGroup rg;
	RadioButton rbMatn;
	RadioButton rbTarjome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search);

		EditText text = (EditText) this.findViewById(R.id.etSearch);
		this.rg = (RadioGroup) this.findViewById(R.id.rgSearch);

		this.rbMatn = (RadioButton) findViewById(R.id.rbMatn);
		this.rbTarjome = (RadioButton) findViewById(R.id.rbTarjome);

		this.db = new DBOpenHelper(this.getBaseContext());
		// If opening fails, the SQLException is rethrown as is, so onCreate fails with it.
		try {
			this.db.openDatabase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		this.rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup rg, int checkedID) {
						if (checkedID == R.id.rbMatn)
							selectedRadio = 0;
						else if (checkedID == R.id.rbTarjome)
							selectedRadio = 1;
					}
				});
	}

	private class MyAdapter extends ArrayAdapter<RecordObject> {
		public MyAdapter(Context context, int resource, int textViewResourceId,
				List<RecordObject> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The row text comes from the group's currently checked ID, not from selectedRadio.
			// Rows redrawn after a radio change therefore show the other field.
			RecordObject record = getItem(position);

			LayoutInflater inflater = (LayoutInflater) Search.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A fresh row is inflated on every call, and convertView is never reused.
			View row = inflater.inflate(R.layout.search_list_item, parent, false);

			TextView tv_Result = (TextView) row.findViewById(R.id.tv_Result);

			if (rg.getCheckedRadioButtonId() == R.id.rbTarjome)
				tv_Result.setText(record.getTarjome());
			else
				tv_Result.setText(record.getBierab());

			return row;
		}

	}

	private void refresh() {
		// Wraps whatever searchList holds now. getView inflates search_list_item itself, so
		// simple_list_item_1 only satisfies the constructor.
		ArrayAdapter<RecordObject> adapter = new MyAdapter(this,
				android.R.layout.simple_list_item_1, R.id.tv_Result,
				searchList);
		this.setListAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so the helper is open only while the activity is in the
		// foreground.
		this.db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.db.openDatabase();
	}

}
