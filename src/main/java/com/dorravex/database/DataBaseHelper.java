/*
 * Manages the app's single SQLite file: it finds the path for the running Android version, copies
 * a prebuilt database out of the assets when no readable file exists, and opens it read-write. The
 * expected order is createDatabase, then openDataBase, then close. Schema upgrades all go through
 * upgradeDB, which is reached from openDataBase using a version kept in shared preferences and
 * from the framework's onUpgrade using the file's own version. That routine creates any missing
 * tables, then adds any missing columns, and records the new version in both the file and the
 * preferences.
 */
package com.dorravex.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.dorravex.custom.AppDebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Default shared preferences; the key sqliteDBVersion holds the schema version last applied by
	 * upgradeDB and is read back by openDataBase.
	 */
	private SharedPreferences preferences;

	/**
	 * Static, so the path set by the most recent constructor is seen by every instance; DB_NAME is
	 * also the asset file name that copyDataBase reads.
	 */
	private static String DB_PATH, DB_NAME = "dorravex.sqlite";
	/**
	 * Connection opened by openDataBase, separate from any connection the base helper opens
	 * through getWritableDatabase; it stays null until openDataBase finds the file, and close
	 * releases both.
	 */
	public SQLiteDatabase myDataBase;
	private final Context context;

	/**
	 * These table and column names are concatenated straight into the SELECT and ALTER TABLE
	 * statements built for addColumnsToTables, so each must be a plain SQL identifier.
	 */
	private String TABLE_NAME_FAQ="FAQ";

    private String TABLE_NAME_IPO="IPO";
    private String TABLE_NAME_SMEIPO="SMEIPO";
	private String TABLE_NAME_NCDBond="NCDBond";
    private String TABLE_NAME_BUYBACK="BuyBack";
	private String TABLE_NAME_OFS_SECTION="OFSSection";
    private String TABLE_NAME_RIGHT_ISSUES="RightIssues";
	private String TABLE_NAME_QUIZ_QUESTION="QuizQuestion";

    private String column_name_catId="catId";

    private String column_name_allotmentStatus="allotmentStatus";
    private String column_name_allotmentDate="allotmentDate";
    private String column_name_isAllotmentOut="isAllotmentOut";
	private String column_name_isNotification="isNotification";
	private String column_name_notificationId="notificationId";
	private String column_name_offeringStatus="offeringStatus";
	private String column_name_drhpDate="drhpDate";
	private String column_name_approvalDate="approvalDate";
	private String column_name_chatNotificationTopic="chatNotificationTopic";
    private String column_name_isSubscribedToNotification="isSubscribedToNotification";
	private String column_name_platform="platform";
	private String column_name_calendarEventIds="calendarEventIds";
    private String column_name_company_code="companyCode";
    private String column_name_live_subscription_url="subscriptionUrl";
    private String column_name_brlm="brlm";
    private String column_name_buyBackType="buyBackType";
    private String column_name_nrclearingPrice ="NRClearingPrice";
    private String column_name_rclearingPrice ="RClearingPrice";
	private String column_name_notificationCode="NotificationCode";
	private String column_name_status="Status";
	private String column_name_lotSize="LotSize";
	private String column_name_allotment_url="AllotmentURL";
	private String column_name_rated_by="RatedBy";
	private String column_name_rating="Rating";
	private String column_name_subscription="Subscription";

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DataBaseHelper(Context context) {
		// Version 17 here must equal the version passed to upgradeDB in openDataBase. A file whose
		// user_version is lower triggers onUpgrade when the helper opens it.
		super(context, DB_NAME, null, 17);
		this.context = context;
		preferences= PreferenceManager.getDefaultSharedPreferences(context);
		setDBPath();
	}

	private void setDBPath()
	{
		// getDatabasePath gives the helper's file path without opening or creating the file, so
		// checkDataBase still sees a missing file on first run.
		if (Build.VERSION.SDK_INT>26)
		{
			DB_PATH = context.getDatabasePath(DB_NAME).getPath();
		}
		else
		{
			// API level 26 itself lands in this branch, since the test above is strictly greater
			// than 26.
			if(Build.VERSION.SDK_INT >= 17)
			{
				// Builds the path from the app's data directory, e.g.
				// <dataDir>/databases/dorravex.sqlite.
				DB_PATH =  context.getApplicationInfo().dataDir + "/databases/"+DB_NAME;
			}
		    else
			{
				// Below API 17 the path is assembled from the system data directory and the
				// package name, giving <data directory>/data/<package>/databases/dorravex.sqlite.
				DB_PATH = Environment.getDataDirectory() + "/data/"+context.getPackageName() + "/databases/"+DB_NAME;
			}
		}
		AppDebugLog.println("DB_PATH in setDBPath : " + Build.VERSION.SDK_INT + " : " + DB_PATH);
	}


	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 */
	public boolean createDatabase() {

		AppDebugLog.println("DB Path in createDatabase : " +DB_PATH);

		// A file that exists but cannot be opened counts as missing too, so the asset copy
		// overwrites it.
		boolean dbExist = checkDataBase();
		AppDebugLog.println("dbExist : "+dbExist);

		if (!dbExist) {
			try {
				// Opening through the helper has the framework create the databases directory and
				// an empty file at DB_PATH, which the FileOutputStream in copyDataBase then
				// overwrites; onCreate only logs, so no tables are written to that empty file
				// first.
				SQLiteDatabase db = this.getWritableDatabase();
				copyDataBase();

				// Reached only when the copy finished without an IOException; an exception thrown
				// while opening is not caught here and propagates to the caller.
				dbExist = true;

			} catch (IOException e) {

				AppDebugLog.println("Error copying data" + e.toString() + e.getMessage());
				dbExist = false;

			}

		}
		// True when the file was already readable or the copy succeeded, false only when copying
		// threw.
		return dbExist;

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {


			// The existence check comes first, so a missing file is never created here despite the
			// CREATE_IF_NECESSARY flag below.
			File dbFile = new File(DB_PATH);

			if(dbFile.exists()) {

				// Any SQLiteException from this open is caught below and the method returns false,
				// the same result as when the file is absent.
				checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.CREATE_IF_NECESSARY);
			}

		} catch (SQLiteException e) {

			// database does't exist yet.
			AppDebugLog.println("Exception "+e.getMessage());

		}

		// The handle serves only as an existence test and is closed before returning, so the check
		// leaves no connection open.
		if (checkDB != null) {

			checkDB.close();

		}

		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	public void copyDataBase() throws IOException {

			AppDebugLog.println("copying DataBase In  "+ "DataBaseHelper" +" : ");
			// Open your local db as the input stream
			InputStream myInput = context.getAssets().open(DB_NAME);
			// The nested try/finally blocks close the output stream and then the input stream even
			// when a read or write throws; the IOException still propagates to createDatabase.
			try {

			// Path to the just created empty db
			String outFileName = DB_PATH;

			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);
			try {

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, so the loop copies the asset in chunks of up to
			// 1024 bytes until it is exhausted; a 2500-byte asset is written as 1024, 1024 and 452
			// bytes.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			} finally {
				myOutput.close();
			}
			} finally {
				myInput.close();
			}

			AppDebugLog.println("copying DataBase finished In copyDataBase of "+ "DataBaseHelper" +" : ");
			// This second check reopens the copied file read-only, so the log shows whether the
			// asset produced an openable database.
			AppDebugLog.println("DB Exists In copyDataBase of "+ "DataBaseHelper" +" : "+ checkDataBase());
	}

	/**
	 * Does nothing when DB_PATH is missing or is a directory, leaving myDataBase as it was;
	 * createDatabase should run first so the file is in place.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		File checkFile = new File(DB_PATH);
		if(checkFile.exists() && !checkFile.isDirectory())
		{
			String path =  DB_PATH;
			// Opened without CREATE_IF_NECESSARY, so an unopenable file throws an SQLiteException,
			// a subclass of the declared SQLException, out of this method.
			myDataBase = SQLiteDatabase.openDatabase(path, null,
						SQLiteDatabase.OPEN_READWRITE);

			AppDebugLog.println("In openDataBase of "+ "DataBaseHelper" +" : "+myDataBase.isOpen() + " : "+myDataBase.getVersion()+ " : "+myDataBase.getPath());

			// The old version comes from preferences, defaulting to 1, not from the file's
			// user_version. On a fresh install the full migration therefore runs once. After that
			// the preference holds 17 and nothing runs until both 17s are raised.
			upgradeDB(myDataBase,preferences.getInt("sqliteDBVersion", 1),/*updateDBVersionCode*/17);
		}
	}

	@Override
	public synchronized void close() {

	    // myDataBase is opened directly by openDataBase rather than through the helper, so the
	    // base close below would not release it.
	    if(myDataBase != null)
		    myDataBase.close();

	    // Closes the connection the base helper holds from getWritableDatabase, such as the one
	    // createDatabase opens.
	    super.close();
	}

	/**
	 * Only logs; tables come from the copied asset and from createNewTables during upgradeDB, not
	 * from this callback.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		AppDebugLog.println("In onCreate of "+ "DataBaseHelper" +" : "+db.getVersion());
	}

	/**
	 * Called by the framework when a file opened through the helper has user_version below 17; it
	 * runs the same migration as openDataBase and also rewrites the sqliteDBVersion preference.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppDebugLog.println("In onUpgrade of "+ "DataBaseHelper" +" : ");
		upgradeDB(db, oldVersion, newVersion);
	}

	/**
	 * Shared migration path for both callers, with the versions chosen by the caller. Example:
	 * preference 1 and target 17 select case 1, run the full migration and store 17 as both
	 * user_version and preference; the next call passes 17 and 17 and only logs.
	 */
	private void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion){
		AppDebugLog.println("In upgradeDB of "+ "DataBaseHelper" +" : "+oldVersion +" : "+newVersion+" : "+db.getPath()) ;

		// An equal or higher old version skips all work, so a downgrade neither changes the schema
		// nor lowers the stored version.
		if(newVersion>oldVersion) {

			AppDebugLog.println("Altering DB : " + oldVersion + " : " + newVersion);

			// Every old version from 0 to 16 falls into the same branch and runs the whole
			// migration. It can repeat safely because tables use IF NOT EXISTS and columns are
			// checked before adding. A new version needs its predecessor added to this case list.
			switch (oldVersion) {

				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
                    case 12:
                    case 13:
		    case 14:
		    case 15:
		    case 16:
					createNewTables(db);
					addColumnsToTables(db);
					break;
			}

			// The file's user_version and the preference are written only after the migration
			// returns; if an ALTER TABLE throws, neither is written and the next open tries again.
			// commit writes the preference synchronously before returning.
			db.setVersion(newVersion);

			/**
			 * change dbversionCode in shared preference
			 */
			preferences.edit().putInt("sqliteDBVersion",newVersion).commit();

		}
		else{
			AppDebugLog.println("No Need to Alter DB : " + oldVersion + " : " + newVersion);
		}
	}

	/**
	 * Existing tables, with their rows, are left alone; each statement lists only base columns,
	 * and later columns arrive through addColumnsToTables, which must run after this so that its
	 * tables exist.
	 */
	private void createNewTables(SQLiteDatabase db)
	{

        db.execSQL("CREATE TABLE IF NOT EXISTS IPO(IPOID INTEGER PRIMARY KEY NOT NULL, " +
                "IPOName TEXT, " +
                "StartDate TEXT, " +
                "EndDate TEXT, " +
                "OfferPrice DOUBLE, " +
                "OfferPrice2 DOUBLE, " +
                "LotSize INTEGER, " +
				"Rating TEXT, " +
				"Subscription DOUBLE, " +
				"ListingDate TEXT, " +
				"ListingPrice DOUBLE, " +
				"Description TEXT, " +
				"RatedBy TEXT, " +
				"ModifiedDate TEXT, " +
				"Status TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS SMEIPO(id INTEGER PRIMARY KEY  NOT NULL, " +
                "name TEXT, " +
                "startDate TEXT, " +
                "endDate TEXT, " +
                "offerPrice DOUBLE, " +
                "offerPrice2 DOUBLE, " +
                "lotSize INTEGER, " +
				"rating TEXT, " +
				"subscription DOUBLE, " +
				"listingDate TEXT, " +
				"listingPrice DOUBLE, " +
				"ratedBy TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS  NCDBond(id INTEGER PRIMARY KEY  NOT NULL, " +
				"name TEXT, " +
				"startDate TEXT, " +
				"endDate TEXT, " +
				"offerPrice DOUBLE, " +
				"lotSize INTEGER, " +
				"rating TEXT, " +
				"subscription DOUBLE, " +
				"ratedBy TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS BuyBack(id INTEGER PRIMARY KEY  NOT NULL, " +
                "name TEXT, " +
                "boardMeetingDate TEXT, " +
                "recordDate TEXT, " +
                "startDate TEXT, " +
                "endDate TEXT," +
                "buyBackShares LONG, " +
                "buyBackPrice DOUBLE, " +
                "finalAcceptanceRatio DOUBLE, " +
                "rating TEXT, " +
                "ratedBy TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS OFSSection(" +
				"IPOID INTEGER PRIMARY KEY  NOT NULL, " +
				"IPOName TEXT, " +
				"StartDate TEXT, " +
				"EndDate TEXT, " +
				"FloorPrice DOUBLE, " +
				"OfferSize INTEGER, " +
				"Rating TEXT, " +
				"Subscription DOUBLE, " +
				"RatedBy TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS RightIssues(IPOID INTEGER PRIMARY KEY  NOT NULL, " +
                "IPOName TEXT, " +
                "DRHPDate  TEXT, " +
                "IPOApprovalDate  TEXT, " +
                "RecordDate  TEXT, " +
                "StartDate TEXT," +
                "EndDate TEXT, " +
                "AllotmentDate TEXT, " +
				"OfferPrice DOUBLE, " +
                "EntitlementRatio TEXT)");

		// Only four columns are created here; catId is appended as the fifth by
		// addColumnsToTables, matching index 4 in FAQSQLiteReader.
		db.execSQL("CREATE TABLE IF NOT EXISTS FAQ(FAQID INTEGER PRIMARY KEY NOT NULL, " +
				"Question TEXT, " +
				"Answer TEXT, " +
				"Status TEXT)");

		// FAQCategory gets no added columns, so its order stays id, title, the positions
		// FAQCategorySQLiteReader reads.
		db.execSQL("CREATE TABLE IF NOT EXISTS  FAQCategory(id INTEGER PRIMARY KEY  NOT NULL, " +
				"title TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS  Notification(id INTEGER PRIMARY KEY  NOT NULL, " +
				"recordId INTEGER, " +
				"recordType INTEGER, " +
				"title TEXT, " +
				"message TEXT, " +
				"dateTime TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS  QuizQuestion(id INTEGER PRIMARY KEY  NOT NULL, " +
				"level INTEGER, " +
				"corAnsIndex INTEGER, " +
				"isUsed INTEGER, " +
				"question TEXT, " +
				"answers TEXT)");

	}

	/**
	 * Each call is guarded by a column check, so repeating the whole list on an up-to-date file
	 * issues no ALTER TABLE. New columns go on the end of their table in call order, which is the
	 * order that index-based readers see.
	 */
	private void addColumnsToTables(SQLiteDatabase db)
	{
		addColumnToTable(db,TABLE_NAME_IPO, column_name_allotmentStatus,"TEXT");
		addColumnToTable(db,TABLE_NAME_IPO, column_name_isNotification,"INTEGER");
		addColumnToTable(db,TABLE_NAME_IPO, column_name_notificationId,"INTEGER");
		addColumnToTable(db,TABLE_NAME_IPO, column_name_offeringStatus,"TEXT");
		addColumnToTable(db,TABLE_NAME_IPO, column_name_drhpDate,"TEXT");
		addColumnToTable(db,TABLE_NAME_IPO, column_name_approvalDate,"TEXT");
		addColumnToTable(db,TABLE_NAME_IPO, column_name_chatNotificationTopic,"TEXT");
        addColumnToTable(db,TABLE_NAME_IPO, column_name_isSubscribedToNotification,"INTEGER");
        addColumnToTable(db,TABLE_NAME_IPO, column_name_calendarEventIds,"TEXT");
        addColumnToTable(db,TABLE_NAME_IPO, column_name_company_code,"TEXT");
        addColumnToTable(db,TABLE_NAME_IPO, column_name_allotmentDate,"TEXT");
        addColumnToTable(db,TABLE_NAME_IPO, column_name_isAllotmentOut,"INTEGER");
        addColumnToTable(db,TABLE_NAME_IPO, column_name_live_subscription_url,"TEXT");
        addColumnToTable(db,TABLE_NAME_IPO, column_name_brlm,"TEXT");

		addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_allotmentStatus,"TEXT");
		addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_isNotification,"INTEGER");
		addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_notificationId,"INTEGER");
		addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_chatNotificationTopic,"TEXT");
        addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_isSubscribedToNotification,"INTEGER");
		addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_platform,"TEXT");
		addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_calendarEventIds,"TEXT");
        addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_company_code,"TEXT");
        addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_allotmentDate,"TEXT");
        addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_isAllotmentOut,"INTEGER");
        addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_live_subscription_url,"TEXT");
        addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_brlm,"TEXT");
		addColumnToTable(db,TABLE_NAME_SMEIPO, column_name_status,"TEXT");


        addColumnToTable(db,TABLE_NAME_NCDBond, column_name_isNotification,"INTEGER");
        addColumnToTable(db,TABLE_NAME_NCDBond, column_name_notificationId,"INTEGER");
        addColumnToTable(db,TABLE_NAME_NCDBond, column_name_chatNotificationTopic,"TEXT");
        addColumnToTable(db,TABLE_NAME_NCDBond, column_name_isSubscribedToNotification,"INTEGER");
        addColumnToTable(db,TABLE_NAME_NCDBond, column_name_calendarEventIds,"TEXT");
        addColumnToTable(db,TABLE_NAME_NCDBond, column_name_company_code,"TEXT");
        addColumnToTable(db,TABLE_NAME_NCDBond, column_name_live_subscription_url,"TEXT");
        addColumnToTable(db,TABLE_NAME_NCDBond, column_name_status,"TEXT");

        addColumnToTable(db,TABLE_NAME_BUYBACK, column_name_isNotification,"INTEGER");
        addColumnToTable(db,TABLE_NAME_BUYBACK, column_name_notificationId,"INTEGER");
        addColumnToTable(db,TABLE_NAME_BUYBACK, column_name_chatNotificationTopic,"TEXT");
        addColumnToTable(db,TABLE_NAME_BUYBACK, column_name_isSubscribedToNotification,"INTEGER");
        addColumnToTable(db,TABLE_NAME_BUYBACK, column_name_calendarEventIds,"TEXT");
        addColumnToTable(db,TABLE_NAME_BUYBACK, column_name_company_code,"TEXT");
        addColumnToTable(db,TABLE_NAME_BUYBACK, column_name_offeringStatus,"TEXT");
        addColumnToTable(db,TABLE_NAME_BUYBACK, column_name_buyBackType,"TEXT");

        addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_nrclearingPrice,"INTEGER");
        addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_rclearingPrice,"INTEGER");
        addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_notificationCode,"TEXT");
        addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_isSubscribedToNotification,"INTEGER");
        addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_calendarEventIds,"TEXT");
        addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_company_code,"TEXT");
        addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_live_subscription_url,"TEXT");
        addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_brlm,"TEXT");
		addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_chatNotificationTopic,"TEXT");
		addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_isNotification,"TEXT");
		addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_status,"TEXT");
		addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_lotSize,"INTEGER");
		addColumnToTable(db,TABLE_NAME_OFS_SECTION, column_name_notificationId,"INTEGER");

        addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_company_code,"TEXT");
        addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_notificationCode,"TEXT");
        addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_brlm,"TEXT");
		addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_allotment_url,"TEXT");
		addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_isAllotmentOut,"TEXT");
		addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_rated_by,"TEXT");
        addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_rating,"TEXT");
		addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_subscription,"DOUBLE");
		addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_status,"TEXT");
		addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_isSubscribedToNotification,"INTEGER");
		addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_calendarEventIds,"TEXT");
		addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_chatNotificationTopic,"TEXT");
		addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_isNotification,"TEXT");
		addColumnToTable(db,TABLE_NAME_RIGHT_ISSUES, column_name_notificationId,"INTEGER");

        // Adds catId as FAQ's fifth column.
        addColumnToTable(db,TABLE_NAME_FAQ, column_name_catId,"INTEGER");

	}

	/**
	 * Trimming keeps padded names or types from breaking the statement; for table IPO, column brlm
	 * and type TEXT it builds ALTER TABLE IPO ADD COLUMN brlm TEXT, and existing rows read NULL in
	 * the new column.
	 */
	private void addColumnToTable(SQLiteDatabase db, String tblName,String newColumn, String coltype){
		newColumn=newColumn.trim();
		coltype=coltype.trim();
		// Without this check, re-running the migration would fail, because SQLite rejects adding a
		// column that already exists.
		if(!isColumnExistsInTable(db,tblName,newColumn))
		db.execSQL("ALTER TABLE " + tblName + " ADD COLUMN " + newColumn + " " + coltype);
	}

	/**
	 * Reads the table's column names from an empty result instead of scanning its rows.
	 */
	private boolean isColumnExistsInTable(SQLiteDatabase db,String tableName,String columnName)
	{
		boolean isExists = false;

		Cursor cursor = null;
		try
		{
			// LIMIT 0 returns no rows, but the cursor still carries the full column list.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			// getColumnIndex returns -1 when the name is absent.
			isExists = (cursor.getColumnIndex(columnName) != -1);
		}
		catch (Exception e)
		{
			// Any failure, such as a table that does not exist, is logged and reported as false,
			// so addColumnToTable goes on to attempt the ALTER TABLE.
			e.printStackTrace();
			AppDebugLog.println("Exception in isColumnExistsInTable : "+e.getLocalizedMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		AppDebugLog.println("isExists in isColumnExistsInTable : " + isExists+" : "+tableName +" : "+columnName);
		return isExists;
	}
}
