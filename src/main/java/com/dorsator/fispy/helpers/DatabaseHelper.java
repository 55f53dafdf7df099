/*
 * Keeps the app's network history in a local SQLite database, opened through one shared helper
 * that counts open and close calls so nested calls reuse a single connection. A network operator
 * table is seeded from a raw CSV resource and read back by operator code. createHistoryRecord
 * inserts one connection info history row per detected connection, refreshes the previous current
 * record through updateHistoryRecord(int), and then registers the new one with FiSpy as current.
 * Later changes go through updateHistoryRecord(conn, current, columns), which rewrites only the
 * listed columns and appends key/value detail rows tagged with a shared uuid. Other methods
 * convert a legacy connections table, track subscriber ids and export both history tables to CSV
 * files.
 */
package com.dorsator.fispy.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

import au.com.bytecode.opencsv.CSVWriter;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.R;
import com.dorsator.fispy.data.ConnectionInfoHistory;
import com.dorsator.fispy.data.ConnectionInfoHistoryDetail;
import com.dorsator.fispy.data.NetworkOperator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;

/**
 * SQLiteOpenHelper subclass used as a process-wide singleton; every public query method brackets
 * its work with openDatabase and closeDatabase, so calls may nest, as getNeedsImport does when it
 * calls isTableExists.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    /**
     * Counts outstanding openDatabase calls. The database is opened on the 0 to 1 step and closed
     * on the 1 to 0 step, so every openDatabase needs exactly one matching closeDatabase,
     * including on early returns.
     */
    private final AtomicInteger mOpenCounter = new AtomicInteger();

    // Database Version
    private static final int DATABASE_VERSION = 11;

    // Database Name
    private static final String DATABASE_NAME = "fispy.db";

    private static final Integer HISTORY_LIMIT = 30;

    // Table Names
    private static final String TABLE_CONNECTIONS = "connections";
    /**
     * Within this class, the history and mccmnc tables are referenced only by the DROP statements
     * that onUpgrade runs for databases older than version 4.
     */
    private static final String TABLE_HISTORY = "history";
    /**
     * Holds one row per subscriber id; the unique constraint lets
     * insertOrUpdateSubscriberIdHistory tell a new id from a known one.
     */
    private static final String TABLE_SUBSCRIBER_ID_HISTORY = "subscriberIdHistory";
    private static final String TABLE_MCCMNC = "mccmnc";
    private static final String TABLE_NETWORKOPERATOR = "networkoperator";
    /**
     * One row per observed connection; the row id is the historyId that detail rows point back to.
     */
    private static final String TABLE_CONNECTION_INFO_HISTORY = "connectioninfohistory";
    /**
     * Key/value rows that record individual field values for a history row, grouped by the uuid of
     * the call that wrote them.
     */
    private static final String TABLE_CONNECTION_INFO_HISTORY_DETAILS = "connectioninfohistorydetails";

  
    // Network operator Table - column names
    private static final String KEY_NETWORK_OPERATOR = "networkOperator";
    /**
     * The first five of these columns are filled from the raw CSV by populateNetworkOperator;
     * complete and count are read by getNetworkOperator but no shown code writes them.
     */
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_NETWORK = "network";
    private static final String KEY_NOTIFY_ICON = "notify_icon";
    private static final String KEY_COMPLETE = "complete";
    private static final String KEY_COUNT = "count";
    private static final String KEY_SUBSCRIBER_ID = "subscriber_id";

    // Common column names
    private static final String KEY_ID = "id";
    private static final String KEY_CONNECTION_TYPE = "connectionType";
    private static final String KEY_WIFI_NETWORK = "wifiNetwork";
    private static final String KEY_MOBILE_NETWORK = "mobileNetwork";
    private static final String KEY_ICON = "icon";
    /**
     * Exists only in the legacy connections table; convertConnections copies it into
     * mobileNetworkId of the new history table.
     */
    private static final String KEY_MCC_MNC = "mccMnc";
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_DEBUG_MESSAGE = "debugMessage";
    /**
     * Date columns hold text produced by FiSpy.DATE_FORMAT_DB, and the queries below order and
     * compare them as that text.
     */
    private static final String KEY_CREATED_DT = "created_dt";
    private static final String KEY_UPDATED_DT = "updated_dt";
    /**
     * createHistoryRecord sets this to 1 only when advanced history is enabled; otherwise the
     * column default of 0 applies, and the update methods leave it unchanged.
     */
    private static final String KEY_UPDATE_COUNT = "update_count";
    private static final String KEY_NETWORK_OPERATOR_ID = "networkOperatorId";

    //Connection Info History column names
    private static final String KEY_WIFI_SIGNAL_LEVEL = "wifiSignalLevel";
    private static final String KEY_WIFI_SIGNAL_DBM = "wifiSignalDbm";
    private static final String KEY_WIFI_FREQUENCY = "wifiFrequency";
    private static final String KEY_WIFI_SPEED = "wifiSpeed";
    private static final String KEY_WIFI_CHANNEL = "wifiChannel";
    private static final String KEY_MOBILE_NETWORK_ID = "mobileNetworkId";
    private static final String KEY_MOBILE_NETWORK_DETECTION_METHOD = "mobileNetworkDetectionMethod";
    private static final String KEY_MOBILE_NETWORK_NAME = "mobileNetworkName";
    private static final String KEY_MOBILE_SIGNAL_LEVEL = "mobileSignalLevel";
    private static final String KEY_MOBILE_SIGNAL_DBM = "mobileSignalDbm";
    private static final String KEY_MOBILE_SIGNAL_TYPE = "mobileSignalType";
    private static final String KEY_MOBILE_SIGNAL_BAND = "mobileSignalBand";
    private static final String KEY_ROAMING = "roaming";
    private static final String KEY_AIRPLANE_MODE = "airplaneMode";
    private static final String KEY_MOBILE_DATA = "mobileData";
    /**
     * type and extra are written only in the advanced-history branch of createHistoryRecord.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_EXTRA = "extra";
    /**
     * Latitude and longitude come from FiSpy.getInstance().getLocation() at write time and are
     * stored as null when no location is available.
     */
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";

    //Connection Info History Detail column names
    private static final String KEY_UUID = "uuid";
    /**
     * Row id of the connection info history record that a detail row belongs to.
     */
    private static final String KEY_HISTORY_ID = "historyId";
    /**
     * Holds a camelCase field name such as wifiSignalLevel, matching the literal keys written by
     * createHistoryRecord and updateHistoryRecord.
     */
    private static final String KEY_KEY = "key";
    /**
     * Values are stored as text whatever their Java type, so a boolean becomes "true" or "false"
     * and a null becomes the four-letter text null.
     */
    private static final String KEY_VALUE = "value";
    // Old History table - column names
    private static final String KEY_NETWORK_TYPE = "networkType";
    /**
     * Columns of the old history table, which upgrades from versions below 4 drop.
     */
    private static final String KEY_JSON_EXTRA = "jsonExtra";
    private static final String KEY_CURRENT_NETWORK = "current_network";
    private static final String KEY_BAND_TYPE = "band_type";
    private static final String KEY_SIGNAL_STRENGTH = "signal_strenth";
    // Old CONNECTIONS Table - column names
    private static final String KEY_NETWORK_RECORD_JSON = "networkRecordJson";
    // MCCMNC Table - column names
    private static final String KEY_MCC = "mcc";
    private static final String KEY_MCC_INT = "mcc_int";
    private static final String KEY_MNC = "mnc";
    private static final String KEY_MNC_INT = "mnc_int";
    private static final String KEY_ISO = "iso";


    // Table Create Statements
    // Connections table create statement
    private static final String CREATE_TABLE_CONNECTIONS = "CREATE TABLE "
            + TABLE_CONNECTIONS + "(" + KEY_ID
            + " INTEGER PRIMARY KEY,"
            + KEY_CONNECTION_TYPE + " TEXT,"
            + KEY_WIFI_NETWORK + " TEXT, "
            + KEY_MOBILE_NETWORK + " TEXT, "
            + KEY_ICON + " TEXT, "
            + KEY_MCC_MNC + " TEXT, "
            + KEY_NETWORK_RECORD_JSON + " TEXT, "
            + KEY_NETWORK_OPERATOR_ID + " INTEGER, "
            + KEY_CURRENT_NETWORK + " BOOLEAN DEFAULT 0, "
            + KEY_DEBUG + " BOOLEAN,"
            + KEY_DEBUG_MESSAGE + " TEXT, "
            + KEY_CREATED_DT + " DATETIME, "
            + KEY_UPDATE_COUNT + " INTEGER DEFAULT 0, "
            + KEY_UPDATED_DT + " DATETIME)";

    private static final String CREATE_TABLE_HISTORY = "CREATE TABLE "
            + TABLE_HISTORY + "(" + KEY_ID
            + " INTEGER PRIMARY KEY,"
            + KEY_NETWORK_TYPE + " TEXT,"
            + KEY_WIFI_NETWORK + " TEXT, "
            + KEY_MOBILE_NETWORK + " TEXT, "
            + KEY_NETWORK_OPERATOR + " TEXT, "
            + KEY_DEBUG + " BOOLEAN,"
            + KEY_DEBUG_MESSAGE + " TEXT, "
            + KEY_ICON + " TEXT, "
            + KEY_JSON_EXTRA + " TEXT, "
            + KEY_CREATED_DT + " DATETIME, "
            + KEY_CURRENT_NETWORK + " BOOLEAN DEFAULT 0, "
            + KEY_UPDATE_COUNT + " INTEGER DEFAULT 0, "
            + KEY_UPDATED_DT + " DATETIME, "
            + KEY_BAND_TYPE + " STRING, "
            + KEY_SIGNAL_STRENGTH + " STRING)";


    private static final String CREATE_TABLE_MCCMNC = "CREATE TABLE "
            + TABLE_MCCMNC + "(" + KEY_ID
            + " INTEGER PRIMARY KEY,"
            + KEY_MCC + " TEXT, "
            + KEY_MCC_INT + " TEXT, "
            + KEY_MNC + " TEXT, "
            + KEY_MNC_INT + " TEXT, "
            + KEY_ISO + " TEXT, "
            + KEY_COUNTRY + " TEXT, "
            + KEY_COUNTRY_CODE + " TEXT, "
            + KEY_NETWORK + " TEXT)";

    /**
     * Operator lookup table; networkOperator is not unique, so repeated inserts of the same code
     * add rows instead of failing.
     */
    private static final String CREATE_TABLE_NETWORKOPERATOR = "CREATE TABLE "
            + TABLE_NETWORKOPERATOR + "(" + KEY_ID
            + " INTEGER PRIMARY KEY,"
            + KEY_NETWORK_OPERATOR + " TEXT, "
            + KEY_COUNTRY + " TEXT, "
            + KEY_COUNTRY_CODE + " TEXT, "
            + KEY_NETWORK + " TEXT, "
            + KEY_NOTIFY_ICON + " TEXT, "
            + KEY_COMPLETE + " BOOLEAN, "
            + KEY_COUNT + " INTEGER)";

    /**
     * The not-null unique subscriber_id makes an insert of a known id conflict, which
     * insertWithOnConflict with CONFLICT_IGNORE reports as -1.
     */
    private static final String CREATE_TABLE_SUBSCRIBER_ID_HISTORY = "CREATE TABLE "
            + TABLE_SUBSCRIBER_ID_HISTORY + "(" + KEY_ID
            + " INTEGER PRIMARY KEY,"
            + KEY_SUBSCRIBER_ID + " TEXT not null unique,"
            + KEY_NETWORK_OPERATOR_ID + " INTEGER,"
            + KEY_UPDATED_DT + " DATETIME)";

    /**
     * Boolean columns receive 1 or 0 from ContentValues Boolean values, and the readers below
     * treat exactly 1 as true.
     */
    private static final String CREATE_TABLE_CONNECTION_INFO_HISTORY = "CREATE TABLE "
            + TABLE_CONNECTION_INFO_HISTORY + "(" + KEY_ID
            + " INTEGER PRIMARY KEY,"
            + KEY_CONNECTION_TYPE + " TEXT,"
            + KEY_WIFI_NETWORK + " TEXT, "
            + KEY_WIFI_SIGNAL_LEVEL + " INTEGER, "
            + KEY_WIFI_SIGNAL_DBM + " INTEGER, "
            + KEY_WIFI_FREQUENCY + " INTEGER, "
            + KEY_WIFI_SPEED + " INTEGER, "
            + KEY_WIFI_CHANNEL + " INTEGER, "
            + KEY_MOBILE_NETWORK_ID + " TEXT, "
            + KEY_MOBILE_NETWORK_DETECTION_METHOD + " TEXT, "
            + KEY_MOBILE_NETWORK_NAME + " TEXT, "
            + KEY_MOBILE_SIGNAL_LEVEL + " INTEGER, "
            + KEY_MOBILE_SIGNAL_DBM + " INTEGER, "
            + KEY_MOBILE_SIGNAL_TYPE + " TEXT, "
            + KEY_MOBILE_SIGNAL_BAND + " TEXT, "
            + KEY_ROAMING + " BOOLEAN, "
            + KEY_AIRPLANE_MODE + " BOOLEAN, "
            + KEY_MOBILE_DATA + " BOOLEAN, "
            + KEY_TYPE + " TEXT, "
            + KEY_EXTRA + " TEXT, "
            + KEY_CREATED_DT + " DATETIME, "
            + KEY_UPDATE_COUNT + " INTEGER DEFAULT 0, "
            + KEY_LATITUDE + " REAL, "
            + KEY_LONGITUDE + " REAL, "
            + KEY_UPDATED_DT + " DATETIME)";

    /**
     * historyId is a plain INTEGER with no foreign key, so deleting a history row does not remove
     * its details; clearAllConnectionRecords empties both tables separately.
     */
    private static final String CREATE_TABLE_CONNECTION_INFO_HISTORY_DETAILS = "CREATE TABLE "
            + TABLE_CONNECTION_INFO_HISTORY_DETAILS + "(" + KEY_ID
            + " INTEGER PRIMARY KEY,"
            + KEY_HISTORY_ID + " INTEGER,"
            + KEY_UUID + " TEXT, "
            + KEY_KEY + " TEXT, "
            + KEY_VALUE + " TEXT, "
            + KEY_LATITUDE + " REAL, "
            + KEY_LONGITUDE + " REAL, "
            + KEY_CREATED_DT + " DATETIME)";

    /**
     * Lazily created by getInstance; synchronized access keeps a second helper from being built by
     * a concurrent call.
     */
    private static DatabaseHelper instance;

    /**
     * Shared handle set by the first openDatabase; the methods that take the returned value all
     * receive this same object until the counter drops back to zero.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Application context from getInstance, used to open the raw operator resource and to locate
     * the cache directory for CSV exports.
     */
    private final Context context;

    /**
     * Private so that instances come only from getInstance.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Returns the single helper, creating it on the first call; the context passed on later calls
     * is ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Synchronized together with closeDatabase so the counter test and the open or close it
     * triggers happen as one step. The first getWritableDatabase call is also where
     * SQLiteOpenHelper runs onCreate or onUpgrade. Example: two nested calls move the counter 0 to
     * 1, which opens the database, then 1 to 2, which reuses it; the two closes go 2 to 1, leaving
     * it open, then 1 to 0, which closes it.
     */
    private synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = this.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Releases one hold from openDatabase and closes the connection only when the last hold is
     * released.
     */
    private synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
        }
    }

    /**
     * Builds the current schema on a fresh install. The legacy connections, history and mccmnc
     * tables are not created, so getNeedsImport returns false here. Seeding runs after the network
     * operator table exists and before the subscriber table is created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // creating required tables
        db.execSQL(CREATE_TABLE_NETWORKOPERATOR);
        db.execSQL(CREATE_TABLE_CONNECTION_INFO_HISTORY);
        db.execSQL(CREATE_TABLE_CONNECTION_INFO_HISTORY_DETAILS);
        populateNetworkOperator(db);
        db.execSQL(CREATE_TABLE_SUBSCRIBER_ID_HISTORY);
    }

    /**
     * Applies schema and data changes according to oldVersion. The first four checks are
     * independent ifs, and the last three form an else-if chain. Example: oldVersion 2 runs the
     * below-3 block, the below-4 block and the up-to-7 block; oldVersion 6 runs only the up-to-7
     * block; oldVersion 8 runs only its own block; 9 and 10 only insert one operator row.
     * newVersion is not consulted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DorsatorLog.d(TAG, "DOESITGETHERE?2");

            DorsatorLog.d(TAG, "Always checking version????");
        // The network operator table dates from version 3, so older databases get it created and
        // seeded here.
        if (oldVersion < 3) {
            db.execSQL(CREATE_TABLE_NETWORKOPERATOR);
            populateNetworkOperator(db);
        }
        // Version 4 brings the two connection info history tables and retires the old history and
        // mccmnc tables.
        if (oldVersion < 4) {
            //Added newer history database ...
            db.execSQL(CREATE_TABLE_CONNECTION_INFO_HISTORY);
            db.execSQL(CREATE_TABLE_CONNECTION_INFO_HISTORY_DETAILS);
            // Dropping un-needed tables
            try { db.execSQL("DROP TABLE " + TABLE_HISTORY); } catch (SQLiteException e) {};
            try { db.execSQL("DROP TABLE " + TABLE_MCCMNC); } catch (SQLiteException e) {};
        }

        // A database at exactly version 4 gets only the details table created here.
        if (oldVersion == 4) {
            db.execSQL(CREATE_TABLE_CONNECTION_INFO_HISTORY_DETAILS);
        }

        // Version 5 details tables get the uuid column that later writes depend on.
        if (oldVersion == 5) {
            String alter = "ALTER TABLE "
                    + TABLE_CONNECTION_INFO_HISTORY_DETAILS + " ADD COLUMN "
                    + KEY_UUID + " TEXT";
            db.execSQL(alter);
        }

        // Databases at version 7 or lower get the subscriber id table, new network name and icon
        // values for two operator codes, and one additional operator row.
        if (oldVersion <= 7) {


            db.execSQL(CREATE_TABLE_SUBSCRIBER_ID_HISTORY);

            ContentValues cv = new ContentValues();
            cv.put(KEY_NETWORK, "US Cellular");
            cv.put(KEY_NOTIFY_ICON, "ic_notify_uscellular");
            // db.update with a WHERE that matches no row changes nothing and raises no error, so
            // codes absent from the table are skipped.
            db.update(TABLE_NETWORKOPERATOR, cv, KEY_NETWORK_OPERATOR + " = ?", new String[]{String.valueOf("311220")});

            cv = new ContentValues();
            cv.put(KEY_NETWORK, "US Cellular");
            cv.put(KEY_NOTIFY_ICON, "ic_notify_uscellular");
            db.update(TABLE_NETWORKOPERATOR, cv, KEY_NETWORK_OPERATOR + " = ?", new String[]{String.valueOf("310730")});

            // The insert is built as text; each value passes through
            // DatabaseUtils.sqlEscapeString, which wraps it in single quotes and doubles any
            // embedded quote.
            StringBuilder insertSql = new StringBuilder();
            insertSql = new StringBuilder()
                    .append("INSERT INTO " + TABLE_NETWORKOPERATOR + " (")
                    .append(KEY_ID + ", " + KEY_NETWORK_OPERATOR + ", " + KEY_COUNTRY + ", " + KEY_COUNTRY_CODE + ", " + KEY_NETWORK + ", " + KEY_NOTIFY_ICON)
                    .append(") values(");

            //id set to null to get auto generated
            String valueSql = new StringBuilder().append("null, " + DatabaseUtils.sqlEscapeString("311580") + ",").toString();
            valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString("United States") + ",").toString();
            valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString("1") + ",").toString();
            valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString("US Cellular") + ",").toString();
            valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString("ic_notify_uscellular")).toString();

            // The finished statement has the form INSERT INTO networkoperator (id,
            // networkOperator, country, country_code, network, notify_icon) values(null, 'code',
            // 'country', 'cc', 'network', 'icon');
            insertSql = insertSql.append(valueSql + ");");
            db.execSQL(insertSql.toString());

        }
        else if (oldVersion <= 8) {

            // Version 8 already has the subscriber table, so this branch repeats only the operator
            // updates and the extra operator row from the branch above.
            ContentValues cv = new ContentValues();
            cv.put(KEY_NETWORK, "US Cellular");
            cv.put(KEY_NOTIFY_ICON, "ic_notify_uscellular");
            db.update(TABLE_NETWORKOPERATOR, cv, KEY_NETWORK_OPERATOR + " = ?", new String[]{String.valueOf("311220")});

            cv = new ContentValues();
            cv.put(KEY_NETWORK, "US Cellular");
            cv.put(KEY_NOTIFY_ICON, "ic_notify_uscellular");
            db.update(TABLE_NETWORKOPERATOR, cv, KEY_NETWORK_OPERATOR + " = ?", new String[]{String.valueOf("310730")});

            StringBuilder insertSql = new StringBuilder();
            insertSql = new StringBuilder()
                    .append("INSERT INTO " + TABLE_NETWORKOPERATOR + " (")
                    .append(KEY_ID + ", " + KEY_NETWORK_OPERATOR + ", " + KEY_COUNTRY + ", " + KEY_COUNTRY_CODE + ", " + KEY_NETWORK + ", " + KEY_NOTIFY_ICON)
                    .append(") values(");

            //id set to null to get auto generated
            String valueSql = new StringBuilder().append("null, " + DatabaseUtils.sqlEscapeString("311580") + ",").toString();
            valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString("United States") + ",").toString();
            valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString("1") + ",").toString();
            valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString("US Cellular") + ",").toString();
            valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString("ic_notify_uscellular")).toString();

            insertSql = insertSql.append(valueSql + ");");
            db.execSQL(insertSql.toString());

        } else if (oldVersion == 9 || oldVersion == 10) { /* 9, 10 --> 11 */

            // Versions 9 and 10 only gain the extra operator row. The networkOperator column is
            // not unique, so the insert cannot conflict, and getNetworkOperator returns the last
            // matching row when a code appears more than once.
            StringBuilder insertSql = new StringBuilder();
            insertSql = new StringBuilder()
                    .append("INSERT INTO " + TABLE_NETWORKOPERATOR + " (")
                    .append(KEY_ID + ", " + KEY_NETWORK_OPERATOR + ", " + KEY_COUNTRY + ", " + KEY_COUNTRY_CODE + ", " + KEY_NETWORK + ", " + KEY_NOTIFY_ICON)
                    .append(") values(");

            //id set to null to get auto generated
            String valueSql = new StringBuilder().append("null, " + DatabaseUtils.sqlEscapeString("311580") + ",").toString();
            valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString("United States") + ",").toString();
            valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString("1") + ",").toString();
            valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString("US Cellular") + ",").toString();
            valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString("ic_notify_uscellular")).toString();

            insertSql = insertSql.append(valueSql + ");");

            DorsatorLog.d(TAG, "onUpgrade: " + insertSql.toString());
            db.execSQL(insertSql.toString());
        }
    }

    /**
     * Seeds the operator table from the networkoperator raw resource, issuing one INSERT per CSV
     * line. The lines are split on plain commas with no quote handling, so no field may contain a
     * comma. A line with fewer than five fields throws inside the loop, and the catch then ends
     * seeding while keeping the rows already inserted. try-with-resources closes the reader on
     * both paths.
     */
    private void populateNetworkOperator(SQLiteDatabase db) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getResources().openRawResource(R.raw.networkoperator), "UTF-8"))) {
            String line;

            // Fixed prefix holding the column list; each line starts again from
            // insertSql.toString(), so values never accumulate across lines.
            StringBuilder insertSql = new StringBuilder()
                    .append("INSERT INTO " + TABLE_NETWORKOPERATOR + " (")
                    .append(KEY_ID + ", " + KEY_NETWORK_OPERATOR + ", " + KEY_COUNTRY + ", " + KEY_COUNTRY_CODE + ", " + KEY_NETWORK + ", " + KEY_NOTIFY_ICON)
                    .append(") values(");
            while ((line = reader.readLine()) != null) {

                String valueSql = insertSql.toString();
                // String.split drops trailing empty strings, so a line whose last field is empty,
                // such as a,b,c,d followed by a final comma, yields four elements and ends
                // seeding.
                String[] csv = line.split(",");
                // skip the header line
                if (csv[0].equals("MCC"))
                    continue;
                //id set to null to get auto generated
                valueSql = new StringBuilder().append(valueSql + "null,").toString();
                // Each field is quoted with sqlEscapeString before it is placed into the statement
                // text.
                valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString(csv[0]) +",").toString(); //networkoperator
                valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString(csv[1]) +",").toString(); //country
                valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString(csv[2]) +",").toString(); //country code
                valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString(csv[3]) +",").toString(); //network
                valueSql = new StringBuilder().append(valueSql + DatabaseUtils.sqlEscapeString(csv[4])).toString(); //notify_icon

                // Closes the values list; the statement is then executed right away against the
                // database passed in by onCreate or onUpgrade.
                valueSql = valueSql + ");";
                db.execSQL(valueSql);

            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Looks up an operator by its code with a bound parameter. If nothing matches, the result is
     * an empty NetworkOperator rather than null, so callers must check its fields. If several rows
     * match, the loop overwrites the same object on each row and the last row's values win.
     */
    public NetworkOperator getNetworkOperator(String networkOperator) {
        String selectQuery = "SELECT * FROM " + TABLE_NETWORKOPERATOR + " WHERE " + KEY_NETWORK_OPERATOR + " = ?";
        Cursor c = this.openDatabase().rawQuery(selectQuery, new String[]{String.valueOf(networkOperator)});

        NetworkOperator no = new NetworkOperator();
        if (c.moveToFirst()) {
            do {
                no.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                no.setNetworkOperator(c.getString(c.getColumnIndex(KEY_NETWORK_OPERATOR)));
                no.setCountry(c.getString(c.getColumnIndex(KEY_COUNTRY)));
                no.setCountryCode(c.getString(c.getColumnIndex(KEY_COUNTRY_CODE)));
                no.setNetwork(c.getString(c.getColumnIndex(KEY_NETWORK)));
                no.setNotifyIcon(c.getString(c.getColumnIndex(KEY_NOTIFY_ICON)));
                // Any nonzero stored value counts as complete.
                no.setComplete(c.getInt(c.getColumnIndex(KEY_COMPLETE)) != 0);
                no.setCount(c.getInt(c.getColumnIndex(KEY_COUNT)));
            } while (c.moveToNext());
        }
        c.close();

        // The cursor is closed first, so its reads are finished before this call releases the hold
        // on the database.
        this.closeDatabase();

        return no;
    }

    /**
     * Returns true only when the legacy connections table exists and still holds at least one row,
     * which signals that convertConnections has work to do. isTableExists opens and closes on its
     * own, so the counter goes 1, 2, 1 here, and the early return releases this method's own hold.
     */
    public boolean getNeedsImport() {
        SQLiteDatabase db = this.openDatabase();
        boolean result = false;
        if (!isTableExists(TABLE_CONNECTIONS)) {
            this.closeDatabase();
            return false;
        }
        // One row is enough to decide, hence LIMIT 1.
        String selectQuery = new StringBuilder().append("SELECT * FROM " + TABLE_CONNECTIONS + " WHERE 1 LIMIT 1")
                .toString();
        DorsatorLog.d(TAG, "NEEDS IMPORT: " + selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.getCount() > 0) {
            result = true;
        } else {
            result = false;
        }
        c.close();
        this.closeDatabase();
        return result;

    }

    /**
     * Moves every legacy connections row into the connection info history table. All rows are
     * first read into chList in id order; then each one is inserted in the new format and its
     * legacy row deleted by id. Because each row is deleted only after its copy is inserted, a run
     * cut short leaves just the unconverted rows for the next run, and getNeedsImport turns false
     * once the table is empty.
     */
    public void convertConnections() {
        SQLiteDatabase db = this.openDatabase();

        ArrayList<ConnectionInfoHistory> chList = new ArrayList<ConnectionInfoHistory>();
        Cursor c = null;

        String selectQuery = "";
        selectQuery = new StringBuilder().append("SELECT  * FROM " + TABLE_CONNECTIONS + " WHERE 1")
                .append(" ORDER BY " + KEY_ID)
                .toString();
        DorsatorLog.d(TAG, "Query = " + selectQuery);
        c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                ConnectionInfoHistory ch = new ConnectionInfoHistory();
                ch.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                ch.setConnectionType(c.getString(c.getColumnIndex(KEY_CONNECTION_TYPE)));
                ch.setWifiNetwork(c.getString(c.getColumnIndex(KEY_WIFI_NETWORK)));
                // The legacy mobileNetwork text becomes the network name, and the legacy mccMnc
                // becomes the network id.
                ch.setMobileNetworkName(c.getString(c.getColumnIndex(KEY_MOBILE_NETWORK)));
                ch.setMobileNetworkId(c.getString(c.getColumnIndex(KEY_MCC_MNC)));
                DorsatorLog.d(TAG, "KEY_MOBILE_NETWORK = " + c.getString(c.getColumnIndex(KEY_MOBILE_NETWORK)));
                // Airplane mode is inferred only from a legacy mobileNetwork value of exactly
                // Airplane Mode; otherwise the object keeps its default.
                if (c.getString(c.getColumnIndex(KEY_MOBILE_NETWORK)) != null && c.getString(c.getColumnIndex(KEY_MOBILE_NETWORK)).equals("Airplane Mode")) {
                    ch.setAirplaneMode(true);
                }


                // The current time stands in when the stored date is null or fails to parse with
                // FiSpy.DATE_FORMAT_DB; the same holds for updated_dt below.
                Date created_dt = new Date();
                try {
                    created_dt = FiSpy.DATE_FORMAT_DB.parse(c.getString(c.getColumnIndex(KEY_CREATED_DT)));
                } catch (Exception ex) {
                }
                ch.setCreatedDate(created_dt);

                ch.setUpdateCount(c.getInt(c.getColumnIndex(KEY_UPDATE_COUNT)));

                Date updated = new Date();
                try {
                    updated = FiSpy.DATE_FORMAT_DB.parse(c.getString(c.getColumnIndex(KEY_UPDATED_DT)));
                } catch (Exception ex) {
                }
                ch.setUpdatedDate(updated);

                chList.add(ch);

            } while (c.moveToNext());

            if (chList.size() > 0) {
                // Writes begin only after every legacy row has been read into chList. Fields the
                // legacy table lacks, such as the signal values, are taken from whatever the new
                // ConnectionInfoHistory object holds by default.
                for (ConnectionInfoHistory ch : chList) {
                    //Save off info in newer format
                    ContentValues cv = new ContentValues();
                    cv.put(KEY_CONNECTION_TYPE, ch.getConnectionType());
                    cv.put(KEY_WIFI_NETWORK, ch.getWifiNetwork());
                    cv.put(KEY_WIFI_SIGNAL_LEVEL, ch.getWifiSignalLevel());
                    cv.put(KEY_WIFI_SIGNAL_DBM, ch.getWifiSignalDbm());
                    cv.put(KEY_WIFI_FREQUENCY, ch.getWifiFrequency());
                    cv.put(KEY_WIFI_SPEED, ch.getWifiSpeed());
                    // The channel comes from computeWifiChannel() on the object rather than from a
                    // stored value.
                    cv.put(KEY_WIFI_CHANNEL, ch.computeWifiChannel());
                    cv.put(KEY_MOBILE_NETWORK_ID, ch.getMobileNetworkId());
                    cv.put(KEY_MOBILE_NETWORK_DETECTION_METHOD, ch.getMobileNetworkDetectionMethod());
                    cv.put(KEY_MOBILE_NETWORK_NAME, ch.getMobileNetworkName());
                    cv.put(KEY_MOBILE_SIGNAL_LEVEL, ch.getMobileSignalLevel());
                    cv.put(KEY_MOBILE_SIGNAL_DBM, ch.getMobileSignalDbm());
                    cv.put(KEY_MOBILE_SIGNAL_TYPE, ch.getMobileSignalType());
                    cv.put(KEY_MOBILE_SIGNAL_BAND, ch.getMobileSignalBand());
                    cv.put(KEY_ROAMING, ch.getRoaming());
                    cv.put(KEY_AIRPLANE_MODE, ch.getAirplaneMode());
                    cv.put(KEY_MOBILE_DATA, ch.getMobileData());

                    cv.put(KEY_CREATED_DT, FiSpy.DATE_FORMAT_DB.format(ch.getCreatedDate()));

                    cv.put(KEY_UPDATE_COUNT, ch.getUpdateCount());
                    cv.put(KEY_UPDATED_DT, FiSpy.DATE_FORMAT_DB.format(ch.getUpdatedDate()));

                    db.insert(TABLE_CONNECTION_INFO_HISTORY, null, cv);
                    // The legacy row is removed by its id right after its copy is inserted, so
                    // each row is converted at most once.
                    db.execSQL("DELETE FROM " + TABLE_CONNECTIONS + " WHERE ID = " + ch.getId());
                }
            }

        }
        c.close();

        this.closeDatabase();
    }

    /**
     * Create connection info history record for current network.
     */
    public long createHistoryRecord(ConnectionInfoHistory conn) {
        // Inserts a history row for a newly detected connection and returns its row id, which is
        // -1 if the insert fails. Basic fields are always written; signal values, type, extra,
        // location, update count and eleven detail rows are written only with advancedHistory
        // access. Afterwards the previous current record, if it has an id, gets its location and
        // updated_dt refreshed, and conn becomes FiSpy's current connection history.
        SQLiteDatabase db = this.openDatabase();

        ContentValues cv = new ContentValues();

        // One timestamp serves as created_dt, updated_dt and the detail rows' created_dt, so all
        // rows of this snapshot share the same time.
        String dateString = FiSpy.DATE_FORMAT_DB.format(new Date());

        //Default fields
        cv.put(KEY_CONNECTION_TYPE, conn.getConnectionType());
        cv.put(KEY_WIFI_NETWORK, conn.getWifiNetwork());
        cv.put(KEY_MOBILE_NETWORK_ID, conn.getMobileNetworkId());
        cv.put(KEY_MOBILE_NETWORK_DETECTION_METHOD, conn.getMobileNetworkDetectionMethod());
        cv.put(KEY_MOBILE_NETWORK_NAME, conn.getMobileNetworkName());
        cv.put(KEY_AIRPLANE_MODE, conn.getAirplaneMode());
        cv.put(KEY_MOBILE_DATA, conn.getMobileData());
        cv.put(KEY_CREATED_DT, dateString);
        cv.put(KEY_UPDATED_DT, dateString);

        Double latitude = null;
        Double longitude = null;

        // Without advancedHistory access, the signal, location, type and extra columns stay null
        // and update_count keeps its default of 0.
        boolean hasAdvancedHistory = FiSpy.getInstance().getAclHelper().hasAccess("advancedHistory");
        if (hasAdvancedHistory) {
            Location pLocation = FiSpy.getInstance().getLocation();
            if (pLocation != null) {
                latitude = pLocation.getLatitude();
                longitude = pLocation.getLongitude();
            }
            cv.put(KEY_WIFI_SIGNAL_LEVEL, conn.getWifiSignalLevel());
            cv.put(KEY_WIFI_SIGNAL_DBM, conn.getWifiSignalDbm());
            cv.put(KEY_WIFI_FREQUENCY, conn.getWifiFrequency());
            cv.put(KEY_WIFI_SPEED, conn.getWifiSpeed());
            cv.put(KEY_WIFI_CHANNEL, conn.getWifiChannel());
            cv.put(KEY_MOBILE_SIGNAL_LEVEL, conn.getMobileSignalLevel());
            cv.put(KEY_MOBILE_SIGNAL_DBM, conn.getMobileSignalDbm());
            cv.put(KEY_MOBILE_SIGNAL_TYPE, conn.getMobileSignalType());
            cv.put(KEY_MOBILE_SIGNAL_BAND, conn.getMobileSignalBand());
            cv.put(KEY_ROAMING, conn.getRoaming());
            cv.put(KEY_TYPE, conn.getType());
            cv.put(KEY_EXTRA, conn.getExtra());
            cv.put(KEY_LATITUDE, latitude);
            cv.put(KEY_LONGITUDE, longitude);
            cv.put(KEY_UPDATE_COUNT, 1);
        }

        // db.insert returns the new row id, which then becomes historyId for the detail rows and
        // the id set on conn.
        long cihId = db.insert(TABLE_CONNECTION_INFO_HISTORY, null, cv);


        if (hasAdvancedHistory) {
            // All eleven detail rows share this uuid, so getAllConnectionHistoryDetailCount counts
            // the snapshot once.
            String uuid = CommonTools.getUuid();

            // One multi-row INSERT holds eleven tuples; the first opening parenthesis comes from
            // VALUES( and each following tuple supplies its own, separated by a comma.
            String insertQuery = new StringBuilder().append("INSERT INTO " + TABLE_CONNECTION_INFO_HISTORY_DETAILS + " (")
                    .append(KEY_HISTORY_ID + ", " + KEY_UUID + ", " + KEY_KEY + ", " + KEY_VALUE + ", " + KEY_LATITUDE + ", " + KEY_LONGITUDE + ", " + KEY_CREATED_DT)
                    .append(") VALUES(").toString();
            // Values are put into quotes as text; a null latitude or getter result becomes the
            // text null inside the quotes rather than an SQL NULL.
            insertQuery += cihId + ", '" + uuid + "', 'wifiSignalLevel', '" + conn.getWifiSignalLevel() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "'), ";
            insertQuery += "(" + cihId + ", '" + uuid + "', 'wifiSignalDbm', '" + conn.getWifiSignalDbm() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "'), ";
            insertQuery += "(" + cihId + ", '" + uuid + "', 'wifiFrequency', '" + conn.getWifiFrequency() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "'), ";
            insertQuery += "(" + cihId + ", '" + uuid + "', 'wifiSpeed', '" + conn.getWifiSpeed() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "'), ";
            insertQuery += "(" + cihId + ", '" + uuid + "', 'wifiChannel', '" + conn.getWifiChannel() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "'), ";
            insertQuery += "(" + cihId + ", '" + uuid + "', 'mobileSignalLevel', '" + conn.getMobileSignalLevel() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "'), ";
            insertQuery += "(" + cihId + ", '" + uuid + "', 'mobileSignalDbm', '" + conn.getMobileSignalDbm() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "'), ";
            insertQuery += "(" + cihId + ", '" + uuid + "', 'mobileSignalType', '" + conn.getMobileSignalType() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "'), ";
            insertQuery += "(" + cihId + ", '" + uuid + "', 'mobileSignalBand', '" + conn.getMobileSignalBand() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "'), ";
            insertQuery += "(" + cihId + ", '" + uuid + "', 'roaming', '" + conn.getRoaming() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "'), ";
            insertQuery += "(" + cihId + ", '" + uuid + "', 'mobileData', '" + conn.getMobileData() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "')";

            db.execSQL(insertQuery);
        }
        // The hold is released before updateHistoryRecord, which opens and closes the database on
        // its own.
        this.closeDatabase();

        // The long row id is narrowed to int for the model; -1 passes through unchanged.
        conn.setId((int) cihId);

        // Okay if this works ... update the previous network that was in use to "old" one ...
        ConnectionInfoHistory pCih = FiSpy.getInstance().getCurrentConnectionHistory();
        // Nothing is refreshed when there is no current record yet or its id has not been set.
        if (pCih != null && pCih.getId() != null) {
            //Update Old KeyId
            DorsatorLog.d(TAG, "pCih = " + pCih);
            updateHistoryRecord(pCih.getId().intValue());
        }
        //Okay, set current new one ...
        FiSpy.getInstance().setCurrentConnectionHistory(conn);

        return cihId;
    }

    /**
     * Update location and updated date of a connection info history record.
     */
    public void updateHistoryRecord(int updateId) {
        // Refreshes one history row's location and updated_dt without touching any other column;
        // if no location is available, latitude and longitude are overwritten with null. Called by
        // createHistoryRecord on the record being replaced as current.
        SQLiteDatabase db = this.openDatabase();

        Double latitude = null;
        Double longitude = null;

        Location pLocation = FiSpy.getInstance().getLocation();
        if (pLocation != null) {
            latitude = pLocation.getLatitude();
            longitude = pLocation.getLongitude();
        }

        ContentValues cv = new ContentValues();

        String dateString = FiSpy.DATE_FORMAT_DB.format(new Date());

        //Default fields
        cv.put(KEY_LATITUDE, latitude);
        cv.put(KEY_LONGITUDE, longitude);
        cv.put(KEY_UPDATED_DT, dateString);

        // The id is passed as a bound argument; an id that matches no row updates nothing.
        db.update(TABLE_CONNECTION_INFO_HISTORY, cv, KEY_ID + " = ?",
                new String[]{String.valueOf(updateId)});

        this.closeDatabase();
    }

    /**
     * Update connection info history record for current network.
     */
    public int updateHistoryRecord(ConnectionInfoHistory conn, ConnectionInfoHistory currentConnection, ArrayList<String> updateColumns) {
        // Rewrites the current history row with only the fields named in updateColumns, always
        // refreshes location and updated_dt, and returns the number of rows db.update changed,
        // which is 0 if the id is not found. Each tracked field also gets a detail row, all
        // sharing one uuid. This path does not check advancedHistory. Example: the list WifiSpeed,
        // AirplaneMode writes wifiSpeed, airplaneMode, latitude, longitude and updated_dt, and
        // adds one detail row for wifiSpeed.
        SQLiteDatabase db = this.openDatabase();

        // conn takes the current record's id, so after it replaces the current record in FiSpy it
        // still points to the same row.
        conn.setId(currentConnection.getId());

        Double latitude = null;
        Double longitude = null;

        Location pLocation = FiSpy.getInstance().getLocation();
        if (pLocation != null) {
            latitude = pLocation.getLatitude();
            longitude = pLocation.getLongitude();
        }

        ContentValues cv = new ContentValues();

        String dateString = FiSpy.DATE_FORMAT_DB.format(new Date());
        String uuid = CommonTools.getUuid();

        // Collects one ready-made VALUES tuple per changed field that gets a detail row.
        ArrayList<String> changes = new ArrayList<String>();

        //Default fields
        if (updateColumns.contains("WifiSignalLevel")) {
            cv.put(KEY_WIFI_SIGNAL_LEVEL, conn.getWifiSignalLevel());
            changes.add("(" + currentConnection.getId() + ", '" + uuid + "', 'wifiSignalLevel', '" + conn.getWifiSignalLevel() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "')");
        }
        if (updateColumns.contains("WifiSignalDbm")) {
            cv.put(KEY_WIFI_SIGNAL_DBM, conn.getWifiSignalDbm());
            changes.add("(" + currentConnection.getId() + ", '" + uuid + "', 'wifiSignalDbm', '" + conn.getWifiSignalDbm() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "')");
        }
        if (updateColumns.contains("WifiFrequency")) {
            cv.put(KEY_WIFI_FREQUENCY, conn.getWifiFrequency());
            changes.add("(" + currentConnection.getId() + ", '" + uuid + "', 'wifiFrequency', '" + conn.getWifiFrequency() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "')");
        }
        if (updateColumns.contains("WifiSpeed")) {
            cv.put(KEY_WIFI_SPEED, conn.getWifiSpeed());
            changes.add("(" + currentConnection.getId() + ", '" + uuid + "', 'wifiSpeed', '" + conn.getWifiSpeed() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "')");
        }
        if (updateColumns.contains("WifiChannel")) {
            cv.put(KEY_WIFI_CHANNEL, conn.getWifiChannel());
            changes.add("(" + currentConnection.getId() + ", '" + uuid + "', 'wifiChannel', '" + conn.getWifiChannel() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "')");
        }
        // Detection method, network name and airplane mode are updated on the row but produce no
        // detail rows.
        if (updateColumns.contains("MobileNetworkDetectionMethod")) {
            cv.put(KEY_MOBILE_NETWORK_DETECTION_METHOD, conn.getMobileNetworkDetectionMethod());
        }
        if (updateColumns.contains("MobileNetworkName")) {
            cv.put(KEY_MOBILE_NETWORK_NAME, conn.getMobileNetworkName());
        }
        if (updateColumns.contains("MobileSignalLevel")) {
            cv.put(KEY_MOBILE_SIGNAL_LEVEL, conn.getMobileSignalLevel());
            changes.add("(" + currentConnection.getId() + ", '" + uuid + "', 'mobileSignalLevel', '" + conn.getMobileSignalLevel() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "')");
        }
        if (updateColumns.contains("MobileSignalDbm")) {
            cv.put(KEY_MOBILE_SIGNAL_DBM, conn.getMobileSignalDbm());
            changes.add("(" + currentConnection.getId() + ", '" + uuid + "', 'mobileSignalDbm', '" + conn.getMobileSignalDbm() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "')");
        }
        if (updateColumns.contains("MobileSignalType")) {
            cv.put(KEY_MOBILE_SIGNAL_TYPE, conn.getMobileSignalType());
            changes.add("(" + currentConnection.getId() + ", '" + uuid + "', 'mobileSignalType', '" + conn.getMobileSignalType() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "')");
        }
        if (updateColumns.contains("MobileSignalBand")) {
            cv.put(KEY_MOBILE_SIGNAL_BAND, conn.getMobileSignalBand());
            changes.add("(" + currentConnection.getId() + ", '" + uuid + "', 'mobileSignalBand', '" + conn.getMobileSignalBand() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "')");
        }
        if (updateColumns.contains("Roaming")) {
            cv.put(KEY_ROAMING, conn.getRoaming());
            changes.add("(" + currentConnection.getId() + ", '" + uuid + "', 'roaming', '" + conn.getRoaming() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "')");
        }
        if (updateColumns.contains("AirplaneMode")) {
            cv.put(KEY_AIRPLANE_MODE, conn.getAirplaneMode());
        }
        if (updateColumns.contains("MobileData")) {
            cv.put(KEY_MOBILE_DATA, conn.getMobileData());
            changes.add("(" + currentConnection.getId() + ", '" + uuid + "', 'mobileData', '" + conn.getMobileData() + "', '" + latitude + "', '" + longitude + "', '" + dateString + "')");
        }

        // Location and updated_dt are written on every call, even when updateColumns is empty.
        cv.put(KEY_LATITUDE, latitude);
        cv.put(KEY_LONGITUDE, longitude);
        cv.put(KEY_UPDATED_DT, dateString);

        int updated = db.update(TABLE_CONNECTION_INFO_HISTORY, cv, KEY_ID + " = ?",
                new String[]{String.valueOf(currentConnection.getId())});

        // conn becomes the current record whatever db.update returned.
        FiSpy.getInstance().setCurrentConnectionHistory(conn);

        DorsatorLog.d("NEWHISTORY", "Trying Update 1 = " + updated);
        // With no tracked changes the insert is skipped, since an INSERT with an empty VALUES list
        // is invalid SQL.
        if (changes.size() > 0) {
            // Tuples are joined with commas into one multi-row INSERT for the details table.
            String insertQuery = new StringBuilder()
                    .append("INSERT INTO " + TABLE_CONNECTION_INFO_HISTORY_DETAILS + " (")
                    .append(KEY_HISTORY_ID + ", " + KEY_UUID + ", " + KEY_KEY + ", " + KEY_VALUE + ", " + KEY_LATITUDE + ", " + KEY_LONGITUDE + ", " + KEY_CREATED_DT)
                    .append(") VALUES")
                    .append(TextUtils.join(",", changes)).toString();
            DorsatorLog.d("NEWHISTORY", "Trying Update 2 = " + insertQuery);
            db.execSQL(insertQuery);
        }
        this.closeDatabase();

        return updated;
    }

    public void insertConnectionInfoHistoryDetails(Integer cihId, String keyStr, String valStr) {
        // Records one key/value detail row against the current location, with a fresh uuid, so
        // each call counts as its own group in getAllConnectionHistoryDetailCount. A null id, or
        // one of 0 or less, writes nothing.
        if (cihId != null && cihId instanceof Integer && cihId > 0) {

            String uuid = CommonTools.getUuid();

            Double latitude = null;
            Double longitude = null;

            // Latitude and longitude stay null when FiSpy has no location; the overload below
            // stores them as the text null.
            Location pLocation = FiSpy.getInstance().getLocation();
            if (pLocation != null) {
                latitude = pLocation.getLatitude();
                longitude = pLocation.getLongitude();
            }

            insertConnectionInfoHistoryDetails(cihId, uuid, keyStr, valStr, latitude, longitude);
        }
    }

    /**
     * Writes one detail row using bound arguments. Every value except the id and the date passes
     * through String.valueOf, so a null uuid, key, value or coordinate is stored as the text null
     * rather than SQL NULL. The same id guard as in the overload above applies.
     */
    public void insertConnectionInfoHistoryDetails(Integer cihId, String uuid, String keyStr, String valStr, Double latitude, Double longitude) {
        if (cihId != null && cihId instanceof Integer && cihId > 0) {

            SQLiteDatabase db = this.openDatabase();

            String dateString = FiSpy.DATE_FORMAT_DB.format(new Date());

            StringBuilder insertQuery = new StringBuilder()
                    .append("INSERT INTO " + TABLE_CONNECTION_INFO_HISTORY_DETAILS + " (")
                    .append(KEY_HISTORY_ID + ", " + KEY_UUID + ", " + KEY_KEY + ", " + KEY_VALUE + ", " + KEY_LATITUDE + ", " + KEY_LONGITUDE + ", " + KEY_CREATED_DT)
                    .append(") VALUES(?, ?, ?, ?, ?, ?, ?)");

            DorsatorLog.d("NEWHISTORY", "insertConnectionInfoHistoryDetails = " + insertQuery.toString());

            // execSQL with an Object array binds each value to a question mark in order, so quotes
            // inside the values need no escaping.
            db.execSQL(insertQuery.toString(), new Object[]{cihId, String.valueOf(uuid), String.valueOf(keyStr),
                    String.valueOf(valStr), String.valueOf(latitude), String.valueOf(longitude), dateString});

            this.closeDatabase();

        }
    }
    /**
     * Records that a subscriber id was seen with an operator id. The insert ignores conflicts on
     * the unique subscriber_id and returns -1 instead, in which case the existing row's operator
     * id and updated_dt are updated. Only a newly inserted id triggers FiSpy's
     * checkStartDataUsageMonitor.
     */
    public void insertOrUpdateSubscriberIdHistory(String subscriberId, Integer networkOperatorId) {
        SQLiteDatabase db = this.openDatabase();

        String dateString = FiSpy.DATE_FORMAT_DB.format(new Date());

        ContentValues cv = new ContentValues();
        cv.put(KEY_SUBSCRIBER_ID, subscriberId);
        cv.put(KEY_NETWORK_OPERATOR_ID, networkOperatorId);
        cv.put(KEY_UPDATED_DT, dateString);


         // The long result is narrowed to int, but the comparison below needs only the -1 marker.
         int lastId = (int) db.insertWithOnConflict(TABLE_SUBSCRIBER_ID_HISTORY, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
         if (lastId == -1)
             db.update(TABLE_SUBSCRIBER_ID_HISTORY, cv,KEY_SUBSCRIBER_ID+"=?",new String[]{subscriberId});
        else
            FiSpy.getInstance().checkStartDataUsageMonitor();

        this.closeDatabase();


    }

    public HashMap<String, Integer> getActiveSubscriberIds(Date fromDate) {

        // Maps each matching subscriber id to its network operator id; subscriber_id is unique, so
        // no key is overwritten.
        HashMap<String, Integer> list = new HashMap<String, Integer>();
        // Subscriber ids updated since the day before fromDate
        String selectQuery = "SELECT  " + KEY_SUBSCRIBER_ID + ", " + KEY_NETWORK_OPERATOR_ID + " FROM " + TABLE_SUBSCRIBER_ID_HISTORY + " WHERE " + KEY_UPDATED_DT + " >= '" + (new SimpleDateFormat("yyyy-MM-dd")).format(new DateTime(fromDate).minusDays(1).toDate()) + "'";
        DorsatorLog.d(TAG, "getActiveSubscriberIds: selectQuery = " + selectQuery);
        // The bound value is a date-only string compared as text with updated_dt, so every time on
        // that day qualifies, provided DATE_FORMAT_DB output starts with yyyy-MM-dd. Example: for
        // a fromDate on day D the bound is day D-1, and a value written at any time on D-1 sorts
        // at or after it.
        SQLiteDatabase db = this.openDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                list.put(c.getString(c.getColumnIndex(KEY_SUBSCRIBER_ID)), c.getInt(c.getColumnIndex(KEY_NETWORK_OPERATOR_ID)));
            } while (c.moveToNext());
        }
        c.close();


        this.closeDatabase();

        return list;
    }

    /**
     * Returns every history row, newest first, with no date bound.
     */
    public ArrayList<ConnectionInfoHistory> getAllConnectionRecords() {
        return getAllConnectionRecords(null);
    }

    /**
     * Empties both history tables and returns how many main history rows were deleted; the deleted
     * detail rows are not counted.
     */
    public int clearAllConnectionRecords() {

        SQLiteDatabase db = this.openDatabase();

        int countDeleted = db.delete(TABLE_CONNECTION_INFO_HISTORY, null, null);
        db.delete(TABLE_CONNECTION_INFO_HISTORY_DETAILS, null, null);

        this.closeDatabase();

        return countDeleted;
    }


    /**
     * Returns the newest history row, ordered by created_dt and then by id to break ties between
     * rows written in the same second. An empty table yields an empty ConnectionInfoHistory, never
     * null, so callers should check its id.
     */
    public ConnectionInfoHistory getLatestConnectionHistory() {
        SQLiteDatabase db = this.openDatabase();
        Cursor c = null;

        String selectQuery = "";

        // LIMIT 1 means the do-while below runs at most once.
        selectQuery = new StringBuilder()
                .append("SELECT  * FROM " + TABLE_CONNECTION_INFO_HISTORY + " WHERE 1")
                .append(" ORDER BY " + KEY_CREATED_DT + " DESC, " + "id DESC")
                .append(" LIMIT 1")
                .toString();
        c = db.rawQuery(selectQuery, null);

        ConnectionInfoHistory ch = new ConnectionInfoHistory();
        if (c.moveToFirst()) {
            do {
                ch.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                ch.setConnectionType(c.getString(c.getColumnIndex(KEY_CONNECTION_TYPE)));
                ch.setWifiNetwork(c.getString(c.getColumnIndex(KEY_WIFI_NETWORK)));

                ch.setWifiSignalLevel(c.getInt(c.getColumnIndex(KEY_WIFI_SIGNAL_LEVEL)));
                ch.setWifiSignalDbm(c.getInt(c.getColumnIndex(KEY_WIFI_SIGNAL_DBM)));
                ch.setWifiFrequency(c.getInt(c.getColumnIndex(KEY_WIFI_FREQUENCY)));
                ch.setWifiSpeed(c.getInt(c.getColumnIndex(KEY_WIFI_SPEED)));
                ch.setWifiChannel(c.getInt(c.getColumnIndex(KEY_WIFI_CHANNEL)));

                ch.setMobileNetworkId(c.getString(c.getColumnIndex(KEY_MOBILE_NETWORK_ID)));
                ch.setMobileNetworkDetectionMethod(c.getString(c.getColumnIndex(KEY_MOBILE_NETWORK_DETECTION_METHOD)));
                ch.setMobileNetworkName(c.getString(c.getColumnIndex(KEY_MOBILE_NETWORK_NAME)));
                ch.setMobileSignalLevel(c.getInt(c.getColumnIndex(KEY_MOBILE_SIGNAL_LEVEL)));
                ch.setMobileSignalDbm(c.getInt(c.getColumnIndex(KEY_MOBILE_SIGNAL_DBM)));
                ch.setMobileSignalType(c.getString(c.getColumnIndex(KEY_MOBILE_SIGNAL_TYPE)));
                ch.setMobileSignalBand(c.getString(c.getColumnIndex(KEY_MOBILE_SIGNAL_BAND)));

                // Only a stored 1 counts as true; 0 and null both read as false.
                ch.setRoaming(c.getInt(c.getColumnIndex(KEY_ROAMING)) == 1 ? true : false);

                ch.setAirplaneMode(c.getInt(c.getColumnIndex(KEY_AIRPLANE_MODE)) == 1 ? true : false);
                ch.setMobileData(c.getInt(c.getColumnIndex(KEY_MOBILE_DATA)) == 1 ? true : false);

                ch.setType(c.getString(c.getColumnIndex(KEY_TYPE)));
                ch.setExtra(c.getString(c.getColumnIndex(KEY_EXTRA)));

                // The current time stands in when a stored date is missing or unparsable.
                Date created_dt = new Date();
                try {
                    created_dt = FiSpy.DATE_FORMAT_DB.parse(c.getString(c.getColumnIndex(KEY_CREATED_DT)));
                } catch (Exception ex) {
                }
                ch.setCreatedDate(created_dt);

                ch.setUpdateCount(c.getInt(c.getColumnIndex(KEY_UPDATE_COUNT)));

                Date updated = new Date();
                try {
                    updated = FiSpy.DATE_FORMAT_DB.parse(c.getString(c.getColumnIndex(KEY_UPDATED_DT)));
                } catch (Exception ex) {
                }
                ch.setUpdatedDate(updated);
            } while (c.moveToNext());
        }
        c.close();

        this.closeDatabase();

        return ch;
    }


    public ArrayList<ConnectionInfoHistory> getAllConnectionRecords(String connection_type) {

        ArrayList<ConnectionInfoHistory> chList = new ArrayList<ConnectionInfoHistory>();
        Cursor c = null;

        // When connection_type is set, its text is placed inside quotes and compared with
        // created_dt as text; newest rows come first either way.
        String selectQuery = "";

        // connection_type holds a created date; only older records are returned when it is set
        selectQuery = "SELECT  * FROM " + TABLE_CONNECTION_INFO_HISTORY + " WHERE 1 "
                + (connection_type != null ? " AND created_dt < '" + connection_type + "'" : "");

        selectQuery += " ORDER BY " + KEY_CREATED_DT + " DESC, " + "id DESC";

        DorsatorLog.d(TAG, "GetAll Stmt = " + selectQuery);
        c = this.openDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                ConnectionInfoHistory ch = new ConnectionInfoHistory();
                ch.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                ch.setConnectionType(c.getString(c.getColumnIndex(KEY_CONNECTION_TYPE)));
                ch.setWifiNetwork(c.getString(c.getColumnIndex(KEY_WIFI_NETWORK)));

                ch.setWifiSignalLevel(c.getInt(c.getColumnIndex(KEY_WIFI_SIGNAL_LEVEL)));
                ch.setWifiSignalDbm(c.getInt(c.getColumnIndex(KEY_WIFI_SIGNAL_DBM)));
                ch.setWifiFrequency(c.getInt(c.getColumnIndex(KEY_WIFI_FREQUENCY)));
                ch.setWifiSpeed(c.getInt(c.getColumnIndex(KEY_WIFI_SPEED)));
                ch.setWifiChannel(c.getInt(c.getColumnIndex(KEY_WIFI_CHANNEL)));

                ch.setMobileNetworkId(c.getString(c.getColumnIndex(KEY_MOBILE_NETWORK_ID)));
                ch.setMobileNetworkDetectionMethod(c.getString(c.getColumnIndex(KEY_MOBILE_NETWORK_DETECTION_METHOD)));
                ch.setMobileNetworkName(c.getString(c.getColumnIndex(KEY_MOBILE_NETWORK_NAME)));
                ch.setMobileSignalLevel(c.getInt(c.getColumnIndex(KEY_MOBILE_SIGNAL_LEVEL)));
                ch.setMobileSignalDbm(c.getInt(c.getColumnIndex(KEY_MOBILE_SIGNAL_DBM)));
                ch.setMobileSignalType(c.getString(c.getColumnIndex(KEY_MOBILE_SIGNAL_TYPE)));
                ch.setMobileSignalBand(c.getString(c.getColumnIndex(KEY_MOBILE_SIGNAL_BAND)));

                ch.setRoaming(c.getInt(c.getColumnIndex(KEY_ROAMING)) == 1 ? true : false);

                ch.setAirplaneMode(c.getInt(c.getColumnIndex(KEY_AIRPLANE_MODE)) == 1 ? true : false);
                ch.setMobileData(c.getInt(c.getColumnIndex(KEY_MOBILE_DATA)) == 1 ? true : false);

                ch.setType(c.getString(c.getColumnIndex(KEY_TYPE)));
                ch.setExtra(c.getString(c.getColumnIndex(KEY_EXTRA)));

                Date created_dt = new Date();
                try {
                    created_dt = FiSpy.DATE_FORMAT_DB.parse(c.getString(c.getColumnIndex(KEY_CREATED_DT)));
                } catch (Exception ex) {
                }
                ch.setCreatedDate(created_dt);

                ch.setUpdateCount(c.getInt(c.getColumnIndex(KEY_UPDATE_COUNT)));

                Date updated = new Date();
                try {
                    updated = FiSpy.DATE_FORMAT_DB.parse(c.getString(c.getColumnIndex(KEY_UPDATED_DT)));
                } catch (Exception ex) {
                }
                ch.setUpdatedDate(updated);

                chList.add(ch);
            } while (c.moveToNext());
        }
        c.close();

        this.closeDatabase();

        // Each record gets the result of FirebaseHelper's getNetworkOperator for its mobile
        // network id; these lookups run after the database hold has been released.
        ArrayList<ConnectionInfoHistory> retList = new ArrayList<ConnectionInfoHistory>();
        for (ConnectionInfoHistory _ch : chList) {
            DorsatorLog.d(TAG, "BlockGet: with = " + _ch.getMobileNetworkId());
            _ch.setFirebaseNetworkOperator(FirebaseHelper.getInstance().getNetworkOperator(_ch.getMobileNetworkId()));
            retList.add(_ch);
        }

        return retList;
    }


    public ArrayList<ConnectionInfoHistoryDetail> getAllConnectionHistoryDetailRecords(Integer historyId) {

        ArrayList<ConnectionInfoHistoryDetail> histList = new ArrayList<ConnectionInfoHistoryDetail>();
        Cursor c = null;

        String selectQuery = "";

        // historyId is placed into the SQL as text; a null id produces = null, which matches no
        // row, so the result is an empty list.
        selectQuery = "SELECT  * FROM " + TABLE_CONNECTION_INFO_HISTORY_DETAILS + " WHERE " + KEY_HISTORY_ID + " = " + historyId +
                " ORDER BY " + KEY_CREATED_DT + " DESC, " + "id DESC";
        c = this.openDatabase().rawQuery(selectQuery, null);

        // Rows come back newest first, in the same created_dt then id order the other history
        // queries use.
        if (c.moveToFirst()) {
            do {
                ConnectionInfoHistoryDetail chd = new ConnectionInfoHistoryDetail();
                chd.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                chd.setHistoryId(c.getInt(c.getColumnIndex(KEY_HISTORY_ID)));
                chd.setUuid(c.getString(c.getColumnIndex(KEY_UUID)));
                chd.setKey(c.getString(c.getColumnIndex(KEY_KEY)));
                chd.setValue(c.getString(c.getColumnIndex(KEY_VALUE)));

                chd.setLongitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
                chd.setLatitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));

                Date created = new Date();
                try {
                    created = FiSpy.DATE_FORMAT_DB.parse(c.getString(c.getColumnIndex(KEY_CREATED_DT)));
                } catch (Exception ex) {
                }
                chd.setCreatedDate(created);

                histList.add(chd);
            } while (c.moveToNext());
        }
        c.close();

        this.closeDatabase();

        return histList;
    }

    /**
     * Counts the distinct uuid groups of a history record, that is the number of write batches,
     * not the number of rows. Example: createHistoryRecord adds eleven rows under one uuid and a
     * later update adds two under another, so the result is 2. All rows with a null uuid fall into
     * a single group.
     */
    public int getAllConnectionHistoryDetailCount(Integer historyId) {

        Cursor c = null;

        String selectQuery = "";

        selectQuery = "SELECT * FROM " + TABLE_CONNECTION_INFO_HISTORY_DETAILS + " WHERE " + KEY_HISTORY_ID + " = " + historyId + " GROUP BY " + KEY_UUID;
        SQLiteDatabase db = this.openDatabase();
        c = db.rawQuery(selectQuery, null);

        int ret = c.getCount();
        c.close();

        this.closeDatabase();

        return ret;
    }

    public File getHistoryDownload() {

        File pHistoryFile;
        // The file lives under cache/downloads and keeps a fixed name, so every export replaces
        // the previous one; FileWriter truncates an existing file.
        File fileDirectory = new File(context.getCacheDir(), "downloads");
        pHistoryFile = new File(fileDirectory, "historydownload.csv");

        CommonTools.createParentDirectories(pHistoryFile);

        SQLiteDatabase db = this.openDatabase();

        try {
            // createNewFile only returns false when the file exists, so an existing file is reused
            // and then truncated by FileWriter.
            pHistoryFile.createNewFile();

            ArrayList<String> line = new ArrayList<String>();

            CSVWriter csvWrite = new CSVWriter(new FileWriter(pHistoryFile));

            String selectQuery = "SELECT  * FROM " + TABLE_CONNECTION_INFO_HISTORY + " WHERE 1 " +
                    " ORDER BY " + KEY_CREATED_DT + " DESC, " + "id DESC";
            // A new cursor sits before the first row, so the header can be built from column names
            // first and the while loop below still visits every row from the first.
            Cursor cursor = db.rawQuery(selectQuery, null);

            // getColumnName of the column's own index returns the name itself, so the header cells
            // equal the KEY_ constants.
            line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_ID)));
            line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_CONNECTION_TYPE)));
            line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_WIFI_NETWORK)));

            // The advancedHistory check decides both the header columns and the data columns, and
            // the two must agree for the CSV to line up.
            if (FiSpy.getInstance().getAclHelper().hasAccess("advancedHistory")) {
                line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_WIFI_SIGNAL_LEVEL)));
                line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_WIFI_SIGNAL_DBM)));
                line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_WIFI_FREQUENCY)));
                line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_WIFI_SPEED)));
                line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_WIFI_CHANNEL)));
            }

            line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_MOBILE_NETWORK_ID)));
            line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_MOBILE_NETWORK_DETECTION_METHOD)));
            line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_MOBILE_NETWORK_NAME)));

            if (FiSpy.getInstance().getAclHelper().hasAccess("advancedHistory")) {
                line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_MOBILE_SIGNAL_LEVEL)));
                line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_MOBILE_SIGNAL_DBM)));
                line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_MOBILE_SIGNAL_TYPE)));
                line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_MOBILE_SIGNAL_BAND)));
                line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_ROAMING)));
            }

            line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_AIRPLANE_MODE)));
            line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_MOBILE_DATA)));

            line.add(cursor.getColumnName(cursor.getColumnIndex(KEY_CREATED_DT)));

            csvWrite.writeNext(line.toArray(new String[line.size()]));

            while (cursor.moveToNext()) {

                // Removes one leading and one trailing double quote from the wifi name, so a value
                // written as "Net" with quotes is exported as Net.
                String wifiName = "";
                if (cursor.getString(cursor.getColumnIndex(KEY_WIFI_NETWORK)) != null) {
                    wifiName = cursor.getString(cursor.getColumnIndex(KEY_WIFI_NETWORK)).replaceAll("^\"|\"$", "");
                }
                line = new ArrayList<String>();
                line.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_ID))));
                line.add(cursor.getString(cursor.getColumnIndex(KEY_CONNECTION_TYPE)));
                line.add(wifiName);

                if (FiSpy.getInstance().getAclHelper().hasAccess("advancedHistory")) {
                    line.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_WIFI_SIGNAL_LEVEL))));
                    line.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_WIFI_SIGNAL_DBM))));
                    line.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_WIFI_FREQUENCY))));
                    line.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_WIFI_SPEED))));
                    line.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_WIFI_CHANNEL))));
                }

                line.add(cursor.getString(cursor.getColumnIndex(KEY_MOBILE_NETWORK_ID)));
                line.add(cursor.getString(cursor.getColumnIndex(KEY_MOBILE_NETWORK_DETECTION_METHOD)));
                line.add(cursor.getString(cursor.getColumnIndex(KEY_MOBILE_NETWORK_NAME)));

                if (FiSpy.getInstance().getAclHelper().hasAccess("advancedHistory")) {
                    line.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_MOBILE_SIGNAL_LEVEL))));
                    line.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_MOBILE_SIGNAL_DBM))));
                    line.add(cursor.getString(cursor.getColumnIndex(KEY_MOBILE_SIGNAL_TYPE)));
                    // String.valueOf turns a null band into the text null, unlike the other text
                    // columns, which are passed on as returned by getString.
                    line.add(String.valueOf(cursor.getString(cursor.getColumnIndex(KEY_MOBILE_SIGNAL_BAND))));
                    line.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_ROAMING))));
                }

                line.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_AIRPLANE_MODE))));
                line.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_MOBILE_DATA))));

                line.add(cursor.getString(cursor.getColumnIndex(KEY_CREATED_DT)));

                csvWrite.writeNext(line.toArray(new String[line.size()]));

            }
            csvWrite.close();
            cursor.close();

            // The success path releases its hold before returning the file.
            this.closeDatabase();
            return pHistoryFile;
        } catch (Exception sqlEx) {
        }

        // On any exception the method still releases its hold and returns null, so callers must
        // check for null.
        this.closeDatabase();
        return null;

    }

    public File getHistoryDetailsDownload() {

        File pHistoryDetailsFile;
        // Same location and naming scheme as getHistoryDownload, so each details export replaces
        // the previous one.
        File fileDirectory = new File(context.getCacheDir(), "downloads");
        pHistoryDetailsFile = new File(fileDirectory, "historydetailsdownload.csv");

        CommonTools.createParentDirectories(pHistoryDetailsFile);

        SQLiteDatabase db = this.openDatabase();

        try {
            pHistoryDetailsFile.createNewFile();

            CSVWriter csvWrite = new CSVWriter(new FileWriter(pHistoryDetailsFile));

            // Exports every detail row of every history record, newest first.
            String selectQuery = "SELECT  * FROM " + TABLE_CONNECTION_INFO_HISTORY_DETAILS + " WHERE 1 " +
                    " ORDER BY " + KEY_CREATED_DT + " DESC, " + "id DESC";
            Cursor cursor = db.rawQuery(selectQuery, null);

            // The header lists longitude before latitude, and the data rows below keep that same
            // order.
            String arrWrite1[] = {cursor.getColumnName(cursor.getColumnIndex(KEY_ID)),
                    cursor.getColumnName(cursor.getColumnIndex(KEY_HISTORY_ID)),
                    cursor.getColumnName(cursor.getColumnIndex(KEY_UUID)),
                    cursor.getColumnName(cursor.getColumnIndex(KEY_KEY)),
                    cursor.getColumnName(cursor.getColumnIndex(KEY_VALUE)),
                    cursor.getColumnName(cursor.getColumnIndex(KEY_LONGITUDE)),
                    cursor.getColumnName(cursor.getColumnIndex(KEY_LATITUDE)),
                    cursor.getColumnName(cursor.getColumnIndex(KEY_CREATED_DT))};
            csvWrite.writeNext(arrWrite1);

            // The loop starts before the first row, so the header line is written once and then
            // each row follows in query order.
            while (cursor.moveToNext()) {

                String arrWrite[] = {

                        String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_ID))),
                        String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_ID))),
                        cursor.getString(cursor.getColumnIndex(KEY_UUID)),
                        cursor.getString(cursor.getColumnIndex(KEY_KEY)),
                        cursor.getString(cursor.getColumnIndex(KEY_VALUE)),
                        String.valueOf(cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE))),
                        String.valueOf(cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE))),
                        cursor.getString(cursor.getColumnIndex(KEY_CREATED_DT))};

                csvWrite.writeNext(arrWrite);
            }
            // The writer is closed before the cursor, and only then is the hold on the database
            // released.
            csvWrite.close();
            cursor.close();

            this.closeDatabase();
            return pHistoryDetailsFile;
        } catch (Exception sqlEx) {
        }

        this.closeDatabase();
        return null;

    }

    /**
     * Will check to see if DB table exists.
     *
     * @param tabName - Table Name to search for
     * @return true if exists.
     */
    public boolean isTableExists(String tabName) {
        // Reports whether sqlite_master lists a table with the given name. The name is placed
        // inside quotes in the query text and must match exactly. The method opens and closes its
        // own hold on the database, so it can run inside another method's hold.
        boolean returnValue = false;
        SQLiteDatabase db = this.openDatabase();
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tabName + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                returnValue = true;
            }
            cursor.close();
            this.closeDatabase();
        }

        return returnValue;
    }

}
