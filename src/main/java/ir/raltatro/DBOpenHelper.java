/*
 * Ships a prebuilt SQLite file inside the app's assets and serves all reads and writes against it.
 * createDatabase copies the asset into the app's databases directory when no file exists yet, and
 * openDatabase then opens that file read-write into the shared myDatabase field. Every query
 * method works through that field, so openDatabase must have succeeded first. Query results are
 * mapped by column position into RecordObject, InfoObject or notifObject, and most list methods
 * return an empty list rather than null. Notification rows are inserted from parsed maps, flagged
 * as visited when read, and hidden through an isDeleted flag instead of being removed.
 */
package ir.raltatro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ir.tordavex.InfoObject;
import ir.tordavex.RecordObject;
import ir.tordavex.notifObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * The Android's default system path of your application database. and below
	 * is database name.
	 */
	private String DB_PATH = null;
	/**
	 * Serves both as the asset file name and as the name handed to SQLiteOpenHelper, so the
	 * helper's own file and the copied file are the same file.
	 */
	private static final String DB_NAME = "quran.smf";
	private static final int DB_VERSION = 1;
	/**
	 * Assigned only by openDatabase; if opening throws, the exception is only logged and this
	 * keeps its previous value, null on first use.
	 */
	public SQLiteDatabase myDatabase;
	private final Context myContext;
	private static final String TAG = "DBOpenHelper";
	// name of tables
	final String TABLE_QURAN = "quran";
	final String TABLE_SUREINFO = "sureInfo";
	public final String TABLE_NOTIFICATION = "tbl_notification";
	final String TABLE_ZIP_REFERENCE = "zip_refrence";
	// name of columns
	public static final String KEY_ID = "_id";
	public static final String KEY_SURE = "sure";
	private static final String KEY_AYE = "aye";
	private static final String KEY_PAGE = "page";
	private static final String KEY_PART = "part";
	private static final String KEY_MATN = "matn";
	private static final String KEY_TARJOME = "tarjome";
	private static final String KEY_BIERAB = "bierab";
	private static final String KEY_TOTAL = "total";
	private static final String KEY_CODE = "code";
	private static final String KEY_START = "start";
	private static final String KEY_END = "end";
	private static final String KEY_ISDOWNLOADED = "isDownloaded";
	public static final String KEY_DATE = "Date";
	public static final String KEY_EXPDATE = "ExpDate";
	private static final String KEY_ID_NOTIF = "Id";
	private static final String KEY_TYPE = "Type";
	private static final String KEY_TITLE = "Title";
	private static final String KEY_IMAGE = "Image";
	private static final String KEY_SUMMARY = "Summery";
	private static final String KEY_TEXT = "Text";
	private static final String KEY_LINK = "Link";
	private static final String KEY_ISDELETED = "isDeleted";
	private static final String KEY_ISVISITED = "isVisited";
	private static final String KEY_GHARI_CODE = "ghari_code";
	public static final String KEY_ZIPFILE = "zipfile";
	private static final String KEY_DATA = "data";
	/**
	 * Written by wordSearch and read by cursorToSearchList when it summarizes, so it is state
	 * shared between those two calls.
	 */
	private String userWord;
	/**
	 * Reused by retrieveAye, which replaces it with a fresh RecordObject on each call.
	 */
	private RecordObject result;

	public DBOpenHelper(Context context) {
		// Uses the default cursor factory and version 1; onCreate and onUpgrade are empty, so the
		// schema comes entirely from the copied asset file.
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Check if the database already exists to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDatabase() {
		File dbFile = myContext.getDatabasePath(DB_NAME);

		return dbFile.exists();
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDatabase() throws IOException {
		// On a fresh install this must run before openDatabase, or there is no file to open.
		boolean dbExist = checkDatabase();
		if (dbExist) {
			// do nothing - database already exist
			Log.i(TAG, "db Exist");
		} else {
			// By calling this method and empty database will be created into
			// the default system path of your application
			// so we are gonna be able to overwrite that database with our
			// database.
			this.getReadableDatabase().close();
			// The empty file created just above is overwritten byte for byte by the asset copy.
			try {
				copyDatabase();
				Log.i(TAG, "database copied");
			} catch (IOException e) {
				// The IOException becomes an unchecked Error that carries only a message, so
				// callers catching IOException or Exception do not catch it.
				throw new Error("Error copying database");

			}
		}
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDatabase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which ends the loop; for example, a 2500-byte
		// asset is written as chunks of 1024, 1024 and 452 bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public void openDatabase() throws SQLException {
		// Open the database
		String myPath = DB_PATH + DB_NAME;

		try {
			// Read-write mode is needed because the notification and zip-reference methods update
			// rows.
			myDatabase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLException e) {
			// A failure is logged and passed on to the caller.
			Log.i(TAG, e.getMessage());
			throw e;
		}
		Log.i(TAG, "Database opened");

	}

	@Override
	public synchronized void close() {
		// Closes the directly opened database first, then lets the superclass close any database
		// it opened itself.
		if (myDatabase != null) {
			myDatabase.close();
			Log.i(TAG, "Database Closed");
		}

		super.close();
	}

	public String[] getAyeNumbers(int sure) throws SQLException {
		// The int is appended directly into the where clause, so only digits can reach the SQL.
		String strWhere = KEY_SURE + "=" + String.valueOf(sure);
		Cursor c = myDatabase.query(TABLE_QURAN, new String[] { KEY_AYE },
				strWhere, null, null, null, null);
		String[] result = cursorToArray(c);
		c.close();
		return result;
	}

	/**
	 * Reads KEY_AYE by column name, so the cursor must project that column; returns null rather
	 * than an empty array when there are no rows.
	 */
	private String[] cursorToArray(Cursor c) {
		String[] mString = null;
		ArrayList<String> cList = new ArrayList<String>();
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				cList.add(c.getString(c.getColumnIndex(KEY_AYE)));

			}
			// convert list to array
			mString = cList.toArray(new String[cList.size()]);
			return mString;
		} else {
			Log.i(TAG, "Cursor is empty");
			return mString;
		}

	}

	public RecordObject retrieveAye(int sure, int aye, String table)
			throws SQLException {
		// An aye number of 0 is treated as 1.
		if (aye == 0) {
			aye = 1;
		}
		// to retriev an aye from Quran table
		String strWhere = KEY_SURE + "=" + String.valueOf(sure) + " AND "
				+ KEY_AYE + "=" + String.valueOf(aye);
		Cursor c = myDatabase.query(true, TABLE_QURAN, new String[] { KEY_MATN,
				KEY_TARJOME }, strWhere, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
			// Column 0 of this cursor is KEY_MATN and column 1 is KEY_TARJOME, following the
			// projection order above.
			result = new RecordObject();

			result.setAye(aye);
			result.setMatn(c.getString(0));
			result.setTarjome(c.getString(1));
		}
		return result;
	}

	public RecordObject searchID(String Id) throws SQLException {
		// to retrieve an aye's information based on its ID
		String strWhere = KEY_ID + "=?";
		// A null projection returns every column in table order, which simpleCursor reads by
		// position.
		Cursor c = myDatabase.query(true, TABLE_QURAN, null, strWhere,
				new String[] { String.valueOf(Id) }, null, null, null, null);
		RecordObject result = simpleCursor(c);

		return result;
	}

	/**
	 * The caller's string is used verbatim as the whole where clause; positions 0, 1, 2 and 5 of
	 * the full row are read into each record.
	 */
	public ArrayList<RecordObject> BatchIDSearch(String sqlString) throws SQLException {
		String strWhere = sqlString;
		ArrayList<RecordObject> bookList = new ArrayList<RecordObject>();
		Cursor c = myDatabase.query(true, TABLE_QURAN, null, strWhere, null,
				null, null, null, null);
		if (c.getCount() > 0) {

			while (c.moveToNext()) {
				RecordObject bookObject = new RecordObject();
				bookObject.setId(c.getInt(0));
				bookObject.setSure(c.getInt(1));
				bookObject.setAye(c.getInt(2));
				bookObject.setMatn(c.getString(5));

				bookList.add(bookObject);
			}

			return bookList;
		} else {

			return bookList;
		}
	}

	/**
	 * Returns an empty RecordObject, never null, when there is no row; the origin and plain fields
	 * are both filled from positions 5 and 6.
	 */
	private RecordObject simpleCursor(Cursor c) {
		RecordObject result = new RecordObject();

		if (c.getCount() > 0) {
			c.moveToFirst();
			result.setId(c.getInt(0));
			result.setSure(c.getInt(1));
			result.setAye(c.getInt(2));
			result.setPage(c.getInt(3));
			result.setPart(c.getInt(4));
			result.setOriginMatn(c.getString(5));
			result.setOriginTarjome(c.getString(6));
			result.setBierab(c.getString(5));
			result.setTarjome(c.getString(6));
		}

		return result;
	}
	
	/**
	 * selectedRadio 1 searches KEY_TARJOME and any other value searches KEY_BIERAB; the word is
	 * wrapped in % for a contains match and bound as an argument.
	 */
	protected List<RecordObject> wordSearch(String word, int selectedRadio)
			throws SQLException {
		// Must be set before cursorToSearchList runs, because summerizeText reads it.
		userWord = word;
		// to retrieve Quran information based on user's query
		String strWhere = null;
		String[] whereArgs = new String[] { "%" + word + "%" };
		if (selectedRadio == 1) {
			strWhere = KEY_TARJOME + " LIKE ?";
		} else {
			strWhere = KEY_BIERAB + " LIKE ?";
		}
		Cursor c = myDatabase.query(true, TABLE_QURAN, new String[] { KEY_ID,
				KEY_SURE, KEY_AYE, KEY_MATN, KEY_TARJOME }, strWhere, whereArgs,
				null, null, null, null);
		List<RecordObject> output = cursorToSearchList(c, selectedRadio);

		return output;
	}

	/**
	 * Projection order is id, sure, aye, matn, tarjome. For radio 1, tarjome is shortened to a
	 * 10/10 window; otherwise, matn is shortened to a 50/100 window, and the full text goes into
	 * the origin field.
	 */
	private List<RecordObject> cursorToSearchList(Cursor c, int selectedRadio) {
		List<RecordObject> finalResult = new ArrayList<RecordObject>();
		if (c.getCount() > 0) {
			if (selectedRadio == 1) {
				while (c.moveToNext()) {
					RecordObject result = new RecordObject();
					result.setId(c.getInt(0));
					result.setSure(c.getInt(1));
					result.setAye(c.getInt(2));
					result.setMatn(c.getString(3));
					result.setOriginTarjome(c.getString(4));
					// summerize text
					result.setTarjome(summerizeText(c.getString(4), userWord, 10, 10));
					finalResult.add(result);
				}
				return finalResult;
			} else {
				while (c.moveToNext()) {
					RecordObject result = new RecordObject();
					result.setId(c.getInt(0));
					result.setSure(c.getInt(1));
					result.setAye(c.getInt(2));					
					result.setOriginMatn(c.getString(3));					
					
					result.setMatn(summerizeText(c.getString(3), userWord, 50,100));
					result.setTarjome(c.getString(4));
					finalResult.add(result);
				}
				return finalResult;
			}
		} else {
			return finalResult;
		}
	}
	
	/**
	 * Example: input "aa bb cc dd ee ff gg hh", match "dd" at 9, before 5, after 3 gives start 4,
	 * moved to the space at 5. Since 12 characters follow the match and 12 > 3, the end is the
	 * space at or after 14, which is 14. The result is "... cc dd ee ...".
	 */
	private String summerizeText(String input, String MatchText,
			int BeforeMatchLegnth, int AfterMatchLength) {
		// cuts the text around the first match, extending to word boundaries
		// and marking the cut parts with "..."
		int intStartSub;
		int intEndSub;
		String strReturn = "%s";
		int intMatchStart = 0;
		intMatchStart = input.indexOf(MatchText);
		intStartSub = intMatchStart - BeforeMatchLegnth;
		// A "..." prefix is added only when the window starts past index 0.
		if (intStartSub > 0) {
			intStartSub = intMatchStart - BeforeMatchLegnth;
			// Moves the start forward to the next space so the first word is not cut; the space
			// itself is kept in the output. With no space after it, the window start stays.
			intStartSub = input.indexOf(" ", intStartSub);
			if (intStartSub < 0) {
				intStartSub = intMatchStart - BeforeMatchLegnth;
			}
			strReturn = "..." + strReturn;
		} else {
			intStartSub = 0;
		}
		// The tail is cut only when more than AfterMatchLength characters follow the match; in
		// both branches, " ..." is appended.
		if (AfterMatchLength < (input.length()
				- (MatchText.length() + intMatchStart))) {
			int intLastSpc = input.indexOf(" ", MatchText.length()
					+ intMatchStart + AfterMatchLength);
			intEndSub = intLastSpc;
			// indexOf returns -1 when no space follows, so the end falls back to a fixed offset
			// after the match.
			if (intEndSub > 0) {
				intEndSub = intLastSpc;
			} else {
				intEndSub = MatchText.length() + intMatchStart
						+ AfterMatchLength;
			}
			strReturn = strReturn + " ...";
		} else {
			intEndSub = input.length();
			strReturn = strReturn + " ...";
		}
		return String.format(strReturn, input.substring(intStartSub, intEndSub));
	}

	/**
	 * The seven projected columns are read by position in cursorToAyeList, so their order here
	 * must match that method.
	 */
	protected List<RecordObject> getAllAyes(int sure) throws SQLException {
		// to retrieve all ayes of a sure
		String strWhere = KEY_SURE + "=" + sure;
		Cursor c = myDatabase.query(true, TABLE_QURAN, new String[] { KEY_ID,
				KEY_SURE, KEY_AYE, KEY_PAGE, KEY_PART, KEY_MATN, KEY_TARJOME },
				strWhere, null, null, null, null, null);
		List<RecordObject> output = cursorToAyeList(c);

		return output;
	}

	/**
	 * Takes the first row of a distinct, unordered query; returns 1 when nothing matches.
	 */
	protected int getSureFromJoz(int myJoz) {
		// to retrieve Sure number from user's joz
		String strWhere = KEY_PART + "=" + myJoz;
		Cursor c = myDatabase.query(true, TABLE_QURAN,
				new String[] { KEY_SURE }, strWhere, null, null, null, null,
				null);
		int sure = 1;
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				sure = c.getInt(0);

			}
		}
		return sure;
	}

	/**
	 * Same pattern as getSureFromJoz, keyed on KEY_PAGE, with a default of 1.
	 */
	protected int getSureFromPage(int myPage) {
		// to retrieve Sure number from user's page
		String strWhere = KEY_PAGE + "=" + myPage;
		Cursor c = myDatabase.query(true, TABLE_QURAN,
				new String[] { KEY_SURE }, strWhere, null, null, null, null,
				null);
		int sure = 1;
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				sure = c.getInt(0);

			}
		}
		return sure;
	}

	/**
	 * Returns the KEY_PART value of the first matching row, or 1 when the sure has no rows.
	 */
	protected int getJozFromSure(int mySure) {
		// to retrieve Joz from user's Sure
		String strWhere = KEY_SURE + "=" + mySure;
		Cursor c = myDatabase.query(true, TABLE_QURAN,
				new String[] { KEY_PART }, strWhere, null, null, null, null,
				null);
		int joz = 1;
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				joz = c.getInt(0);

			}
		}
		return joz;
	}

	/**
	 * Returns the KEY_PAGE value of the first matching row, or 1 when none match.
	 */
	protected int getPageFromSure(int mySure) {
		// to retrieve Page from user's Sure
		String strWhere = KEY_SURE + "=" + mySure;
		Cursor c = myDatabase.query(true, TABLE_QURAN,
				new String[] { KEY_PAGE }, strWhere, null, null, null, null,
				null);
		int page = 1;
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				page = c.getInt(0);

			}
		}
		return page;
	}

	private List<RecordObject> cursorToAyeList(Cursor c) {
		List<RecordObject> allAyeList = new ArrayList<RecordObject>();
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				RecordObject result = new RecordObject();
				result.setId(c.getInt(0));
				result.setSure(c.getInt(1));
				result.setAye(c.getInt(2));
				result.setPage(c.getInt(3));
				result.setPart(c.getInt(4));
				result.setMatn(c.getString(5));
				result.setTarjome(c.getString(6));
				allAyeList.add(result);
			}

			return allAyeList;
		} else {
			Log.i(TAG, "Cursor is empty");
			return allAyeList;
		}
	}

	private ArrayList<Integer> cursorToPageList(Cursor c) {
		ArrayList<Integer> allPageList = new ArrayList<Integer>();
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				allPageList.add(c.getInt(0));
			}

			return allPageList;
		} else {
			Log.i(TAG, "Cursor is empty");
			return allPageList;
		}
	}

	/**
	 * A distinct query yields each page value once; no ORDER BY is given.
	 */
	protected ArrayList<Integer> getAllPages() {
		ArrayList<Integer> pagesList;
		Cursor c = myDatabase.query(true, TABLE_QURAN,
				new String[] { KEY_PAGE }, null, null, null, null, null, null);
		pagesList = cursorToPageList(c);
		return pagesList;
	}

	/**
	 * Requires myDatabase to have been assigned by openDatabase.
	 */
	protected boolean isOpen() {
		return myDatabase.isOpen();
	}

	/**
	 * Filters on the literal column sh_s and maps 13 columns by position; returns an empty
	 * InfoObject when no row matches.
	 */
	protected InfoObject getSureInfo(int shs) {
		String strWhere = "sh_s" + "=" + shs;
		InfoObject myInfo = new InfoObject();
		Cursor c = myDatabase.query(true, TABLE_SUREINFO, null, strWhere, null,
				null, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			myInfo.setSHSure(c.getInt(0));
			myInfo.setNameSure(c.getString(1));
			myInfo.setSHAye(c.getInt(2));
			myInfo.setSHKalamat(c.getInt(3));
			myInfo.setSHHoruf(c.getInt(4));
			myInfo.setSHAllah(c.getInt(5));
			myInfo.setTartibNozul(c.getInt(6));
			myInfo.setMahalNozul(c.getString(7));
			myInfo.setNamMani(c.getString(8));
			myInfo.setNamDigar(c.getString(9));
			myInfo.setVizhegi(c.getString(10));
			myInfo.setMozuat(c.getString(11));
			myInfo.setFazilat(c.getString(12));
		}
		return myInfo;
	}

	/**
	 * Both values are bound as arguments; returns an empty string when no row matches.
	 */
	public String getCode(String pkg, String ghari) {
		String code = "";
		String strWhere = KEY_ZIPFILE + "=? AND " + KEY_GHARI_CODE + "=?";
		Cursor c = myDatabase.query(true, TABLE_ZIP_REFERENCE,
				new String[] { KEY_CODE }, strWhere,
				new String[] { String.valueOf(pkg), String.valueOf(ghari) },
				null, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			code = c.getString(0);
		}
		return code;
	}

	// to retrieve array of all zip files with shs = 1 , for example.
	protected ArrayList<String> getAllSureZipFiles(int myShs, String ghari) {
		// The LIKE pattern anchors at the start, so myShs 2 matches "2@..." but not "12@..."; rows
		// come ordered by KEY_ID.
		ArrayList<String> zipFileList = new ArrayList<String>();
		String strWhere = KEY_ZIPFILE + " LIKE " + "'" + myShs + "@%'";
		Cursor c = myDatabase.query(true, TABLE_ZIP_REFERENCE,
				new String[] { KEY_ZIPFILE }, strWhere, null, null, null,
				KEY_ID, null);
		if (c.getCount() > 0) {

			while (c.moveToNext()) {
				zipFileList.add(c.getString(0));
			}

			return zipFileList;
		} else {

			return zipFileList;
		}
	}

	protected ArrayList<String> getSomeZipFiles(int myShs, String faheme,
			String ghari) {
		ArrayList<String> zipFileList = new ArrayList<String>();
		// faheme is split on '-' and its second part is compared with KEY_START, so "x-5" selects
		// rows with start > 5; a value without '-' throws ArrayIndexOutOfBoundsException.
		String strWhere = KEY_ZIPFILE + " LIKE " + "'" + myShs + "@%' AND "
				+ KEY_START + ">" + faheme.split("-")[1];
		Cursor c = myDatabase.query(true, TABLE_ZIP_REFERENCE,
				new String[] { KEY_ZIPFILE }, strWhere, null, null, null,
				KEY_ID, null);
		if (c.getCount() > 0) {

			while (c.moveToNext()) {
				zipFileList.add(c.getString(0));
			}

			return zipFileList;
		} else {

			return zipFileList;
		}
	}

	/**
	 * Marks the given zipfile row as downloaded, then returns every downloaded zipfile name, each
	 * preceded by a comma, such as ",a,b", or "" when there are none.
	 */
	protected String updateZipRefrence(String pkg) {
		ContentValues cv = new ContentValues();
		String downloaded = "";
		cv.put(KEY_ISDOWNLOADED, 1);
		myDatabase.update(TABLE_ZIP_REFERENCE, cv, "zipfile=?",
				new String[] { pkg });
		String strWhere = KEY_ISDOWNLOADED + "=1";
		Cursor c = myDatabase.query(true, TABLE_ZIP_REFERENCE,
				new String[] { KEY_ZIPFILE }, strWhere, null, null, null, null,
				null);
		if (c.getCount() > 0) {

			while (c.moveToNext()) {
				downloaded += "," + c.getString(0);
			}

			return downloaded;
		} else {

			return downloaded;
		}
	}

	/**
	 * Same comma-prefixed listing as updateZipRefrence, without updating anything first.
	 */
	protected String selectIsDownloaded() {
		String downloaded = "";
		String strWhere = KEY_ISDOWNLOADED + "=1";
		Cursor c = myDatabase.query(true, TABLE_ZIP_REFERENCE,
				new String[] { KEY_ZIPFILE }, strWhere, null, null, null, null,
				null);
		if (c.getCount() > 0) {

			while (c.moveToNext()) {
				downloaded += "," + c.getString(0);
			}

			return downloaded;
		} else {

			return downloaded;
		}
	}
	
	/**
	 * Returns the first zipfile, by KEY_ID, whose name starts with the sure number and '@' and
	 * whose inclusive start–end range contains the aye; returns null when none does.
	 */
	protected String findPkg(int shomareSure, int shomareAye) {
		String point = null;
		String strWhere = KEY_ZIPFILE + " LIKE " + "'" + shomareSure + "@%'"
				+ " AND " + shomareAye + " BETWEEN " + KEY_START + " AND "
				+ KEY_END;
		Cursor c = myDatabase.query(true, TABLE_ZIP_REFERENCE,
				new String[] { KEY_ZIPFILE }, strWhere, null, null, null,
				KEY_ID, null);
		if (c.getCount() > 0) {
			if (c.moveToNext()) {
				point = c.getString(0);
			}

			return point;
		} else {

			return point;
		}
	}

	/**
	 * insert data into notification table
	 * 
	 * @param ChapterList
	 *            is a list of all chapter item
	 */
	public void insertNotifTable(ArrayList<HashMap<String, String>> ChapterList) {
		// Each map's "Id" value goes into _id, and Type is parsed as an int, so a non-numeric
		// value throws NumberFormatException. insertOrThrow throws on a failed insert, such as a
		// duplicate _id, and rows inserted earlier in the loop stay, since no transaction wraps
		// them.
		for (int i = 0; i < ChapterList.size(); i++) {
			ContentValues cv = new ContentValues();

			cv.put(KEY_ID, Integer.valueOf(ChapterList.get(i).get(KEY_ID_NOTIF)));
			cv.put(KEY_DATE, ChapterList.get(i).get(KEY_DATE));
			cv.put(KEY_EXPDATE, ChapterList.get(i).get(KEY_EXPDATE));
			cv.put(KEY_TYPE, Integer.valueOf(ChapterList.get(i).get(KEY_TYPE)));
			cv.put(KEY_TITLE, ChapterList.get(i).get(KEY_TITLE));
			cv.put(KEY_IMAGE, ChapterList.get(i).get(KEY_IMAGE));
			cv.put(KEY_SUMMARY, ChapterList.get(i).get(KEY_SUMMARY));
			cv.put(KEY_TEXT, ChapterList.get(i).get(KEY_TEXT));
			cv.put(KEY_LINK, ChapterList.get(i).get(KEY_LINK));
			// New notifications start as neither deleted nor visited.
			cv.put(KEY_ISDELETED, 0);
			cv.put(KEY_ISVISITED, 0);
			myDatabase.insertOrThrow(TABLE_NOTIFICATION, null, cv);
		}
	}

	/**
	 * to retrive all information about general notification
	 * 
	 * @param id
	 *            id of notification
	 */
	public ArrayList<notifObject> getNotifObject(String id) {
		// For each matching row, the row is updated to visited while the cursor is read; the
		// returned visited status comes from cursor column 7.
		ArrayList<notifObject> notifList = new ArrayList<notifObject>();
		String strWhere = KEY_ID + "=?";
		Cursor c = myDatabase.query(true, TABLE_NOTIFICATION, new String[] {
				KEY_DATE, KEY_EXPDATE, KEY_TITLE, KEY_IMAGE, KEY_SUMMARY,
				KEY_TEXT, KEY_LINK, KEY_ISVISITED }, strWhere,
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				notifObject nObject = new notifObject();
				nObject.setDate(c.getString(0));
				nObject.setExpDate(c.getString(1));
				nObject.setTitle(c.getString(2));
				nObject.setImage(c.getString(3));
				nObject.setSummery(c.getString(4));
				nObject.setText(c.getString(5));
				nObject.setLink(c.getString(6));
				ContentValues cv = new ContentValues();
				cv.put(KEY_ISVISITED, 1);
				myDatabase.update(TABLE_NOTIFICATION, cv, "_id=?",
						new String[] { id });
				nObject.setVisitedStatus(c.getInt(7));
				notifList.add(nObject);
			}

			return notifList;
		} else {
			return notifList;
		}
	}

	/**
	 * select some attribute from notification table
	 * 
	 * @return notifList which is list of objects
	 */
	public ArrayList<notifObject> getNotifSummery() {
		// Lists only rows not flagged as deleted, ordered by the stored Date value descending.
		String strWhere = String.format("%s <> 1", KEY_ISDELETED);
		ArrayList<notifObject> notifList = new ArrayList<notifObject>();
		Cursor c = myDatabase.query(true, TABLE_NOTIFICATION, new String[] {
				KEY_ID, KEY_DATE, KEY_TITLE, KEY_SUMMARY, KEY_ISVISITED },
				strWhere, null, null, null, KEY_DATE + " DESC", null);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				notifObject nObject = new notifObject();
				nObject.setId(c.getString(0));
				nObject.setDate(c.getString(1));
				nObject.setTitle(c.getString(2));
				nObject.setSummery(c.getString(3));
				nObject.setVisitedStatus(c.getInt(4));
				notifList.add(nObject);
			}

			return notifList;
		} else {
			return notifList;
		}
	}

	/**
	 * For [3, 7], the loop builds "3,7,", and the trailing comma is trimmed into "_id IN (3,7)";
	 * an empty list makes substring(0, -1) throw StringIndexOutOfBoundsException.
	 */
	public void deleteNotif(ArrayList<Integer> deleteIds) {
		String toDelId = "";
		for (int i = 0; i < deleteIds.size(); i++) {
			toDelId = String.format("%s%s,", toDelId, deleteIds.get(i));
		}
		String strWhere = KEY_ID
				+ String.format(" IN (%s)", toDelId.substring(0, toDelId.length() - 1));
		// Opens its own connection and ends by closing the whole helper, so callers must call
		// openDatabase again before further queries.
		openDatabase();
		ContentValues cv = new ContentValues();
		cv.put(KEY_ISDELETED, 1);
		myDatabase.update(TABLE_NOTIFICATION, cv, strWhere, null);
		close();
	}
}
