/*
 * Stores the app's area records and key/value settings in one SQLite database and hands them out
 * as cursors or strings. open() must run first: it builds the DatabaseHelper, which creates both
 * tables on first use, keeps a writable handle in mDb for every later call, and seeds four areas
 * plus default settings when getAreas() yields fewer than two rows. Area rows are read and updated
 * by their AreaCode text, settings by their SettingKey. getAreas() and getAreasRange() also store
 * their row count in mAreaCount, which getAreaCount() reports.
 */
package welletor.onshine.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

/**
 * Database access helper for the areas table and the general settings table.
 * Queries return a Cursor.
 */
public class AreaDBAdapter {
	/**
	 * Column names of the area table; together with COLUMN_ID these are the seven names
	 * isAValidAreaColumn accepts, and putArea(String[], String[]) drops any other.
	 */
	public static final String COLUMN_AREACODE = "AreaCode";
	public static final String COLUMN_AREANAME = "AreaName";
	public static final String COLUMN_LightOnText = "LightOnText";
	public static final String COLUMN_LightOffText = "LightOffText";
	public static final String COLUMN_DoorOnText = "DoorOnText";
	public static final String COLUMN_DoorOffText = "DoorOffText";
	public static final String COLUMN_ID = "_id";
	// General Table settings
	public static final String COLUMN_GENERAL_SETTINGS_ID = "_id";
	public static final String COLUMN_GENERAL_SETTINGS_KEY = "SettingKey";
	public static final String COLUMN_GENERAL_SETTINGS_VALUE = "SettingValue";
	public static final String COLUMN_AREAVISIBLE = "AreaVisible";
	/**
	 * Setting keys seeded with the value "1" by createFirstTimeData, one settings row per key.
	 */
	public static final String SETTING_AREA1 = "area1";
	public static final String SETTING_AREA2 = "area2";
	public static final String SETTING_AREA3 = "area3";
	public static final String SETTING_AREA4 = "area4";
	public static final String TABLE_SETTINGS = "general_settings";
	// Setting names
	public static final String SETTING_CHECKBOX = "check";
	public static final String SETTING_PASSWORD = "pwd";
	public static final String SETTING_VISIBLE_AREAS = "visible_areas";
	public static final String SETTING_SOUND_ENABLE = "sound_enable";
	public static final String SETTING_IPCAMERA_URL = "ipcam_url";
	public static final String SETTING_IPCAMERA_PORT = "ipcam_port";
	public static final String SETTING_SHOW_VISIBLE = "show_visible";

	
	public static final String SETTING_DIP_ENCODING_ENABLED = "dip_enc_enabled";
	public static final String SETTING_IP_USER_NAME = "ip_user_name";
	public static final String SETTING_IP_PASSWORD = "ip_password";	
	public static final String SETTING_STATIC_IP = "static_ip";	

	/**
	 * Row count from the last getAreas() or getAreasRange() call; 0 until one of them runs.
	 */
	public int getAreaCount() {
		return mAreaCount;
	}

	public static final String SETTING_DIPSwitch_Value = "dips_val";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_TABLE = "isymphony_areas";
	private static final String DATABASE_NAME = "welletor_db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Settings are free-form key/value rows; nothing makes SettingKey unique, so a key can appear
	 * in more than one row.
	 */
	private static final String CREATE_GENERAL_SETTINGS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SETTINGS
			+ "(_id integer primary key autoincrement,"
			+ "SettingKey Text not null, SettingValue text);";

	/**
	 * AreaCode is declared with no type, so SQLite keeps each value with the type it was given;
	 * AreaName is the only column that refuses null.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ DATABASE_TABLE
			+ "(_id integer primary key autoincrement, "
			+ COLUMN_AREACODE
			+ ", "
			+ COLUMN_AREANAME
			+ " text not null, "
			+ COLUMN_LightOnText
			+ " text, "
			+ COLUMN_LightOffText
			+ " text, "
			+ COLUMN_DoorOnText
			+ " text, "
			+ COLUMN_DoorOffText + " text); ";

	private final Context mCtx;
	// Area table columns
	private String[] aryAreaColumns = { COLUMN_ID, COLUMN_AREANAME, COLUMN_AREACODE, COLUMN_LightOnText,
			COLUMN_LightOffText, COLUMN_DoorOnText, COLUMN_DoorOffText };
	private int mAreaCount;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public AreaDBAdapter(Context ctx) {
		this.mCtx = ctx;
		mAreaCount = 0;
	}

	/**
	 * Close the database
	 */
	public void close() {
		// mDb is set only by open(), so calling close() before open() throws a
		// NullPointerException.
		mDb.close();
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new instance
	 * of the database. If it cannot be created, throw an exception to signal
	 * the failure. Default data is created when fewer than two areas exist.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public AreaDBAdapter open() throws SQLException {
		// getWritableDatabase runs DatabaseHelper.onCreate on first use, so both tables exist
		// before getAreas queries them.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		Cursor defCurs = getAreas();
		if (defCurs != null) {
			// If the visible-area setting is "4", getAreas returns up to five rows, so fewer than
			// two means an empty or nearly empty table; seeding inserts without checking existing
			// rows, so a single existing area gains four more and every setting key gains another
			// row.
			if (defCurs.getCount() < 2) {
				defCurs.close();
				createFirstTimeData();
			} else
				defCurs.close();
		} else
			createFirstTimeData();

		return this;

	}

	/**
	 * Seeds four areas with codes "1" to "4" and fifteen settings rows; each insert stands alone
	 * with no transaction, and a failed insert only returns -1 without stopping the rest.
	 */
	private void createFirstTimeData() {
		String[] strColNames = { COLUMN_AREACODE, COLUMN_AREANAME, COLUMN_DoorOnText, COLUMN_DoorOffText,
				COLUMN_LightOnText, COLUMN_LightOffText };
		// Values pair by index with strColNames; the name is a single space, which meets
		// AreaName's not-null rule, and index 0 is overwritten with the code on each pass.
		String[] strColValues = { "", " ", "Open", "Close", "On", "Off" };
		long nLastID = 0;

		for (int i = 1; i <= 4; i++) {
			// For i = 3 this stores code "3", so the rows get codes "1" to "4" and, on a fresh
			// table, row ids 1 to 4, the range getAreasRange selects.
			strColValues[0] = new Integer(i).toString();
			nLastID = putArea(strColNames, strColValues);
			Log.i("Info", "putArea(): " + nLastID);
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(
				AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY, AreaDBAdapter.SETTING_STATIC_IP);
		initialValues.put(COLUMN_GENERAL_SETTINGS_VALUE, " ");
		mDb.insert(TABLE_SETTINGS, null, initialValues);
		initialValues.clear();

		ContentValues initialValues1 = new ContentValues();
		initialValues1.put(
				AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY, AreaDBAdapter.SETTING_VISIBLE_AREAS);
		initialValues1.put(COLUMN_GENERAL_SETTINGS_VALUE, "4");
		mDb.insert(TABLE_SETTINGS, null, initialValues1);
		initialValues1.clear();
		
		ContentValues initialValues2 = new ContentValues();
		initialValues2.put(
				AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY, AreaDBAdapter.SETTING_SOUND_ENABLE);
		initialValues2.put(COLUMN_GENERAL_SETTINGS_VALUE, "1");
		mDb.insert(TABLE_SETTINGS, null, initialValues2);
		initialValues2.clear();
		
		ContentValues initialValues3 = new ContentValues();
		initialValues3.put(
				AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY, AreaDBAdapter.SETTING_IPCAMERA_URL);
		initialValues3.put(COLUMN_GENERAL_SETTINGS_VALUE, "");
		mDb.insert(TABLE_SETTINGS, null, initialValues3);
		initialValues3.clear();
		
		ContentValues initialValues4 = new ContentValues();
		initialValues4.put(
				AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY, AreaDBAdapter.SETTING_IPCAMERA_PORT);
		initialValues4.put(COLUMN_GENERAL_SETTINGS_VALUE, "80");
		mDb.insert(TABLE_SETTINGS, null, initialValues4);
		initialValues4.clear();
		
		ContentValues initialValues5 = new ContentValues();
		initialValues5.put(
				AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY, AreaDBAdapter.SETTING_IP_USER_NAME);
		initialValues5.put(COLUMN_GENERAL_SETTINGS_VALUE, "");
		mDb.insert(TABLE_SETTINGS, null, initialValues5);
		initialValues5.clear();
		
		ContentValues initialValues6 = new ContentValues();
		initialValues6.put(
				AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY, AreaDBAdapter.SETTING_IP_PASSWORD);
		initialValues6.put(COLUMN_GENERAL_SETTINGS_VALUE, "");
		mDb.insert(TABLE_SETTINGS, null, initialValues6);
		initialValues6.clear();
		
		ContentValues initialValues7 = new ContentValues();
		initialValues7.put(AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY,
				AreaDBAdapter.SETTING_DIPSwitch_Value);
		initialValues7.put(COLUMN_GENERAL_SETTINGS_VALUE, "100000000000");
		mDb.insert(TABLE_SETTINGS, null, initialValues7);
		initialValues7.clear();
		
		ContentValues initialValues8 = new ContentValues();
		initialValues8.put(
				AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY,
				AreaDBAdapter.SETTING_DIP_ENCODING_ENABLED);
		initialValues8.put(COLUMN_GENERAL_SETTINGS_VALUE, "1");
		mDb.insert(TABLE_SETTINGS, null, initialValues8);
		initialValues8.clear();
		
		ContentValues initialValues9 = new ContentValues();
		initialValues9.put(AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY,
				AreaDBAdapter.SETTING_PASSWORD);
		initialValues9.put(COLUMN_GENERAL_SETTINGS_VALUE, "00000");
		mDb.insert(TABLE_SETTINGS, null, initialValues9);
		initialValues9.clear();
		
		ContentValues initialValues10 = new ContentValues();
		initialValues10.put(AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY,
				AreaDBAdapter.SETTING_CHECKBOX);
		initialValues10.put(COLUMN_GENERAL_SETTINGS_VALUE, "0");
		mDb.insert(TABLE_SETTINGS, null, initialValues10);
		initialValues10.clear();
		
		ContentValues initialValues11 = new ContentValues();
		initialValues11.put(AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY,
				AreaDBAdapter.SETTING_AREA1);
		initialValues11.put(COLUMN_GENERAL_SETTINGS_VALUE, "1");
		mDb.insert(TABLE_SETTINGS, null, initialValues11);
		initialValues11.clear();
		
		ContentValues initialValues12 = new ContentValues();
		initialValues12.put(AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY,
				AreaDBAdapter.SETTING_AREA2);
		initialValues12.put(COLUMN_GENERAL_SETTINGS_VALUE, "1");
		mDb.insert(TABLE_SETTINGS, null, initialValues12);
		initialValues12.clear();
		
		ContentValues initialValues13 = new ContentValues();
		initialValues13.put(AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY,
				AreaDBAdapter.SETTING_AREA3);
		initialValues13.put(COLUMN_GENERAL_SETTINGS_VALUE, "1");
		mDb.insert(TABLE_SETTINGS, null, initialValues13);
		initialValues13.clear();
		
		ContentValues initialValues14 = new ContentValues();
		initialValues14.put(AreaDBAdapter.COLUMN_GENERAL_SETTINGS_KEY,
				AreaDBAdapter.SETTING_AREA4);
		initialValues14.put(COLUMN_GENERAL_SETTINGS_VALUE, "1");
		mDb.insert(TABLE_SETTINGS, null, initialValues14);
		
		
	}

	/**
	 * Create a new area using the code and name provided. If the area is
	 * successfully created return the new rowId for that area, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param strAreaCode
	 *            the code of the area
	 * @param strAreaName
	 *            the name of the area
	 * @return rowId or -1 if failed
	 */
	public long putArea(String strAreaCode, String strAreaName) {
		// Leaves the four text columns null; returns -1 when the insert fails, for example when
		// strAreaName is null.
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_AREACODE, strAreaCode);
		initialValues.put(COLUMN_AREANAME, strAreaName);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Pairs strColumns[i] with strValues[i], so strValues must be at least as long as strColumns
	 * or an ArrayIndexOutOfBoundsException is thrown; names outside the seven area columns are
	 * logged and skipped. Returns the new row id, or -1 when the insert fails, such as when
	 * AreaName is left out.
	 */
	public long putArea(String[] strColumns, String[] strValues) {
		ContentValues initialValues = new ContentValues();
		for (int i = 0; i < strColumns.length; i++) {
			if (isAValidAreaColumn(strColumns[i])) {
				initialValues.put(strColumns[i], strValues[i]);
			} else {
				Log.i("iRemoteDLCDB", "Wrong column name " + strColumns[i]);
			}
		}
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Return a Cursor over the visible areas in the database
	 * 
	 * @return Cursor over the visible areas
	 */
	public Cursor getAreas() {
		Cursor mCursor;
		// Limit kept when the visible-area setting cannot be parsed; any exception from reading or
		// parsing it leaves 3.
		int nAreasVisible = 3;
		try {
			// One more row than the visible-area count: "4" gives a LIMIT of 5.
			nAreasVisible = Integer.parseInt(Shared.getInstance()
					.getAreasVisible()) + 1;
		} catch (Exception e) {
		}

		// No WHERE or ORDER BY, so which rows fall under the limit depends on SQLite's scan order.
		mCursor = mDb.query(true, DATABASE_TABLE, aryAreaColumns, null, null,
				null, null, null, new Integer(nAreasVisible).toString());

		if (mCursor != null) {
			if(!mCursor.moveToFirst()){
				mCursor.close();
				mAreaCount = 0;
			}

			mAreaCount = mCursor.getCount();
		} else
			mAreaCount = 0;

		return mCursor;
	}

	/**
	 * Selects rows whose _id is 1 through 4 and positions the cursor on the first; the caller owns
	 * the returned cursor and must close it.
	 */
	public Cursor getAreasRange(String nFrom, String nTo, Boolean bShow) {
		String strQuery;

		strQuery = SQLiteQueryBuilder.buildQueryString(false, DATABASE_TABLE,
				aryAreaColumns, "_id BETWEEN 1 AND 4", null, null, null, null);

		Cursor mCursor = mDb.rawQuery(strQuery, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
			mAreaCount = mCursor.getCount();
		} else
			mAreaCount = 0;

		Log.i("Info", "getAreasRange(): " + mAreaCount);
		return mCursor;
	}

	/**
	 * Return a Cursor positioned at the area that matches the given rowId
	 * 
	 * @param rowID
	 *            id of area to retrieve
	 * @return Cursor positioned to matching area, if found
	 */
	public Cursor getArea(long rowID) {
		Cursor mCursor;

		// rowID is a long, so the concatenated WHERE clause holds only digits; the returned cursor
		// sits on the match or is empty, so callers should check getCount() and close it.
		mCursor = mDb.query(DATABASE_TABLE, aryAreaColumns, "_id=" + rowID,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Returns "" when no area has this code or the name cannot be read.
	 */
	public String getAreaName(String areaCode) {
		Cursor mCursor;
		String strName;
		strName = "";

		// String.valueOf on a null areaCode yields the text "null", which is then matched as a
		// code.
		mCursor = mDb.query(DATABASE_TABLE, new String[] { COLUMN_AREACODE,
				COLUMN_AREANAME }, COLUMN_AREACODE + "=?",
				new String[] { String.valueOf(areaCode) }, null, null, null);
		if (mCursor != null) {
			if(!mCursor.moveToFirst()) {
				mCursor.close();
				return strName;
			}
			try {
				strName = mCursor.getString(mCursor
						.getColumnIndexOrThrow(COLUMN_AREANAME));
			} catch (Exception e) {
			}
			mCursor.close();
		}
		return strName;
	}

	/**
	 * rowID is matched against AreaCode, not _id, and strArea is written to LightOnText; every row
	 * sharing the code is updated, and true means at least one changed.
	 */
	public boolean updateArea(String rowID, String strArea) {
		int nUpdated = -1;
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_LightOnText, strArea);
		nUpdated = mDb.update(DATABASE_TABLE, cv,
				COLUMN_AREACODE + "=?", new String[] { String.valueOf(rowID) });
		
		Log.i("AreaDB", new Integer(nUpdated).toString());

		return nUpdated > 0;
	}

	/**
	 * Matches by AreaCode like the method above but writes a caller-chosen column that
	 * isAValidAreaColumn does not check; an unknown column name makes update throw an
	 * SQLiteException rather than return false.
	 */
	public boolean updateArea(String rowID, String strColName,
			String strColValue) {
		int nUpdated = -1;
		ContentValues cv = new ContentValues();
		cv.put(strColName, strColValue);
		nUpdated = mDb.update(DATABASE_TABLE, cv,
				COLUMN_AREACODE + "=?", new String[] { String.valueOf(rowID) });
		Log.i("AreaDB", rowID + " - " + strColName + " - " + strColValue
				+ " - " + nUpdated);

		return nUpdated > 0;
	}
	
	/**
	 * Changes every row with this key; returns false when no row has the key, since nothing is
	 * inserted.
	 */
	public boolean updateGeneralSetting(String settingKey, String settingValue) {
		int nUpdated = -1;
		ContentValues cv = new ContentValues();
		
		cv.put(COLUMN_GENERAL_SETTINGS_VALUE, settingValue);
		nUpdated = mDb.update(TABLE_SETTINGS, cv,
				COLUMN_GENERAL_SETTINGS_KEY + "=?", new String[] { String.valueOf(settingKey) });
		Log.i("AreaDB", settingKey + " - " + settingValue
				+ " - " + nUpdated);
		Log.i("generalSetting", "SettingValue - " + settingValue);
		return nUpdated > 0;
	}
	
	/**
	 * Returns "" when no row has the key or the value cannot be read; with duplicate keys it
	 * returns the first row the query yields, and a stored null comes back as null.
	 */
	public String getGeneralSetting(String strKey)
	{
		Cursor mCursor;
		String strRet = "";
		mCursor = mDb.query(TABLE_SETTINGS, new String[] { COLUMN_GENERAL_SETTINGS_KEY,
					COLUMN_GENERAL_SETTINGS_VALUE }, COLUMN_GENERAL_SETTINGS_KEY + "=?",
					new String[] { String.valueOf(strKey) }, null, null, null);

		if (mCursor != null) {
			if(!mCursor.moveToFirst())
			{
				mCursor.close();
				return strRet;
			}
			
			try {
				strRet = mCursor.getString(mCursor
						.getColumnIndexOrThrow(COLUMN_GENERAL_SETTINGS_VALUE));
			} catch (Exception e) {
			}
			mCursor.close();
		}
		return strRet;
	}

	/**
	 * Case-sensitive exact match against the seven area column names; null equals none of them, so
	 * it gives false.
	 */
	public Boolean isAValidAreaColumn(String strColumn) {
		if (!COLUMN_ID.equals(strColumn) && !COLUMN_AREANAME.equals(strColumn)
				&& !COLUMN_AREACODE.equals(strColumn)
				&& !COLUMN_LightOnText.equals(strColumn)
				&& !COLUMN_LightOffText.equals(strColumn)
				&& !COLUMN_DoorOnText.equals(strColumn)
				&& !COLUMN_DoorOffText.equals(strColumn))
			return false;

		return true;

	}

	/**
	 * This method opens the database only if it is closed due to some reason
	 * 
	 * @return always true
	 */
	public boolean openIfClosed() {
		// If the database is closed, open it again
		if (mDb != null && mDb.isOpen() == false) {
			// Reopens only when a handle exists and is closed; before the first open() mDb is null
			// and nothing happens. Reopening repeats all of open(), including the seed check.
			open();
		}
		return true;
	}

	/**
	 * Creates both tables on first use of DATABASE_NAME; at version 1, onUpgrade runs only if
	 * DATABASE_VERSION is raised.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
			db.execSQL(CREATE_GENERAL_SETTINGS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the area table is dropped; onCreate's IF NOT EXISTS keeps the settings rows and
			// rebuilds an empty area table.
			db.execSQL(String.format("DROP TABLE IF EXISTS %s", DATABASE_TABLE));
			onCreate(db);
		}
	}

}
