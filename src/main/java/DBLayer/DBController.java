/*
 * Stores connection settings, report entries and database login rows in a local SQLite database
 * through Android's SQLiteOpenHelper. The helper creates three tables when the file is first made.
 * On a version bump it may rebuild them, and it adds the instance column. Create methods insert
 * one row each under a fresh UUID key, Clear methods empty tables, and query methods read rows
 * back as strings or string lists. Each method obtains the database from getWritableDatabase or
 * getReadableDatabase, so the helper keeps one open connection until closeDB is called.
 */
package DBLayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

public class DBController extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MnrDashBoardDB";
    /**
     * Passed to the helper at construction; raising it makes Android call onUpgrade for an
     * existing file stored with a lower version. Because the field is public and not final,
     * onUpgrade reads whatever value it holds at that moment.
     */
    public static int DATABASE_VERSION = 7;


    // Table Name
    private static final String TABLE_ConnectionSetting = "mnrCSetting";
    private static final String TABLE_RepData = "mnrRepData";
    private static final String TABLE_DBInfo = "DBInfo";

    // ConnectionSetting Table - column names
    private static final String KEY_SQLUser = "SQLUser";
    private static final String KEY_SQLPass = "SQLPass";
    private static final String KEY_ServerIP = "ServerIP";
    private static final String KEY_Port = "Port";
    private static final String KEY_instance = "instance";

    // ReportsData Table - column names
    private static final String KEY_RepID = "RepID";
    private static final String KEY_ParentID = "ParentID";
    /**
     * Holds 1, 2 or 3; getDebitAccIDs, getAccAgeIDs and getPrfChartIDs each select one of these
     * values.
     */
    private static final String KEY_Type = "Type";



    // DbInfo Table - column names
    private static final String KEY_DBName = "DBName";
    private static final String KEY_NAME = "Name";
    private static final String KEY_Password = "Password";
    /**
     * Stored as an integer; only rows holding 1 are returned by getActiveDataBases.
     */
    private static final String KEY_Active = "Active";


    // Common column names
    private static final String KEY_ID = "ID";


    // Table Create Statements
    private static final String CREATE_TABLE_ConnectionSetting = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ConnectionSetting + "(" + KEY_ID + " TEXT PRIMARY KEY NOT NULL,"
            + KEY_SQLUser + " TEXT NULL," + KEY_SQLPass + " TEXT NULL,"
            + KEY_ServerIP + " TEXT NULL," + KEY_Port + " TEXT NULL," + KEY_instance
            + " TEXT NULL)";

    // Table Create Statements
    private static final String CREATE_TABLE_RepData = "CREATE TABLE IF NOT EXISTS "
            + TABLE_RepData + "(" + KEY_ID + " TEXT PRIMARY KEY NOT NULL,"
            + KEY_RepID + " TEXT NOT NULL," + KEY_ParentID + " TEXT NOT NULL,"
            + KEY_Type + " INTEGER NULL)";

    // Table Create Statements
    private static final String CREATE_TABLE_DBInfo = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DBInfo + "(" + KEY_ID + " TEXT PRIMARY KEY NOT NULL,"
            + KEY_DBName + " TEXT NOT NULL," + KEY_NAME + " TEXT NOT NULL,"
            + KEY_Password + " TEXT NOT NULL," + KEY_Active + " INTEGER NOT NULL)";




    /**
     * Only records name and version here; Android opens or creates the file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DBController(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d("d", "here");


    }

    /**
     * A failing statement is logged and the statements after it are skipped, so a failure on the
     * first table leaves the other two uncreated.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            db.execSQL(CREATE_TABLE_ConnectionSetting);
            db.execSQL(CREATE_TABLE_RepData);
            db.execSQL(CREATE_TABLE_DBInfo);

        } catch (Exception e) {
            Log.e("err", e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Tests the static field, not oldVersion or newVersion, so the rebuild runs only while
        // DATABASE_VERSION holds 5; it discards every stored row.
        if (DATABASE_VERSION == 5) {
            try {
                // A failed drop, such as a table that does not exist, is ignored so the recreate
                // steps below still run.
                db.execSQL("Drop Table " + TABLE_ConnectionSetting);
                db.execSQL("Drop Table " + TABLE_RepData);
                db.execSQL("Drop Table " + TABLE_DBInfo);

            } catch (Exception p) {

            }
            // create new tables
            db.execSQL(CREATE_TABLE_ConnectionSetting);
            db.execSQL(CREATE_TABLE_RepData);
            db.execSQL(CREATE_TABLE_DBInfo);

        }

        // fails harmlessly when the column already exists
        try {
            // Runs on every upgrade, including right after the rebuild above, whose create
            // statement already contains this column.
            String upgradeQuery = " alter table " + TABLE_ConnectionSetting + " add " + KEY_instance + " TEXT NULL";
            db.execSQL(upgradeQuery);
        } catch (Exception p) {

        }
    }

    // ------------------------ "ConnectionSetting" table methods ----------------//
    public long createConnectionSetting(String SQLUser, String SQLPass, String ServerIP,
                                        String Port, String instance) {

        // Each call gives a fresh random key, so inserting the same settings twice adds a second
        // row.
        String wID = UUID.randomUUID().toString();


        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, wID);
        values.put(KEY_SQLUser, SQLUser);
        values.put(KEY_SQLPass, SQLPass);
        values.put(KEY_ServerIP, ServerIP);
        values.put(KEY_Port, Port);
        values.put(KEY_instance, instance);

        // insert returns the new rowid, or -1 if the row could not be written; a null argument is
        // allowed because these columns accept NULL.
        long cu_id = db.insert(TABLE_ConnectionSetting, null, values);
        return cu_id;
    }

    // ------------------------ "RepData" table methods ----------------//
    public long createRepData(String RepID, String ParentID, int Type) {

        String wID = UUID.randomUUID().toString();


        // RepID and ParentID are NOT NULL columns, so passing null for either makes the insert
        // below return -1.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, wID);
        values.put(KEY_RepID, RepID);
        values.put(KEY_ParentID, ParentID);
        values.put(KEY_Type, Type);


        long cu_id = db.insert(TABLE_RepData, null, values);
        return cu_id;
    }

    // ------------------------ "DBInfo" table methods ----------------//
    public long createDBInfo(String DBName, String UserName, String ManaraPass, int Active) {

        // The generated UUID becomes ID, which getActiveDataBases returns as the first
        // tab-separated field.
        String wID = UUID.randomUUID().toString();

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, wID);
        values.put(KEY_DBName, DBName);
        // UserName and ManaraPass fill the Name and Password columns that getLoginInfo matches
        // against; all four columns are NOT NULL.
        values.put(KEY_NAME, UserName);
        values.put(KEY_Password, ManaraPass);
        values.put(KEY_Active, Active);

        long cu_id = db.insert(TABLE_DBInfo, null, values);
        return cu_id;
    }

    public void deleteDB(Context context) {
        // Removes the whole file; the next getWritableDatabase call makes a new one and runs
        // onCreate again.
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Empties DBInfo as well as RepData, so stored logins are lost too; ClearReps empties only
     * RepData.
     */
    public void ClearRepData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_RepData);
        db.execSQL("delete from " + TABLE_DBInfo);
    }

    public void ClearConnectionSettting() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_ConnectionSetting);
    }

    public void ClearReps() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_RepData);
    }

    public void closeDB() {
        // getReadableDatabase opens the database if it is closed, so the close always acts on a
        // live connection.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    public String getLoginInfo(String username, String pass) {
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "select * from DBInfo Where Name=? And Password=?";

        // String.valueOf turns a null username or pass into the text "null", which is then matched
        // literally.
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(username), String.valueOf(pass)});


        if (c.moveToFirst()) {
            do {
                // If several rows match, the loop leaves the DBName of the last row read; with no
                // match the result stays "".
                result = c.getString(c.getColumnIndex("DBName"));
            } while (c.moveToNext());
        }
        c.close();

        return result;
    }

    public ArrayList<String> getDebitAccIDs() {

        ArrayList<String> result = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Returns RepID values in cursor order, or an empty list when no row has Type 1.
        String query = "select * from mnrRepData where Type=1";

        Cursor c = db.rawQuery(query, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                String repID = c.getString(c.getColumnIndex("RepID"));
                result.add(repID);
            } while (c.moveToNext());
        }
        c.close();

        return result;
    }

    public ArrayList<String> getAccAgeIDs() {

        ArrayList<String> result = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Same as getDebitAccIDs but for Type 2 rows.
        String query = "select * from mnrRepData where Type=2";

        Cursor c = db.rawQuery(query, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                String repID = c.getString(c.getColumnIndex("RepID"));
                result.add(repID);
            } while (c.moveToNext());
        }
        c.close();

        return result;
    }

    public ArrayList<String> getPrfChartIDs() {

        ArrayList<String> result = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Same as getDebitAccIDs but for Type 3 rows.
        String query = "select * from mnrRepData where Type=3";

        Cursor c = db.rawQuery(query, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                String repID = c.getString(c.getColumnIndex("RepID"));
                result.add(repID);
            } while (c.moveToNext());
        }
        c.close();

        return result;
    }

    public ArrayList<String> getLocalDataBases() {

        ArrayList<String> result = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Each row becomes DBName, Name, Password and Active joined by tabs; DBName "Sales", Name
        // "", Password "x" and Active 1 give "Sales\t \tx\t1".
        String query = "select * from DBInfo";

        Cursor c = db.rawQuery(query, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                String dbName = c.getString(c.getColumnIndex("DBName"));
                String name = c.getString(c.getColumnIndex("Name"));
                String Password = c.getString(c.getColumnIndex("Password"));
                String active= String.valueOf(c.getInt(c.getColumnIndex("Active")));

                String temp=dbName;
                temp+="\t";
                // An empty Name or Password is replaced by one space, so no field between tabs is
                // zero-length.
                if (name.isEmpty())
                    name=" ";
                temp+=name;
                temp+="\t";
                if (Password.isEmpty())
                    Password=" ";
                temp+=Password;
                temp+="\t";
                temp+=active;

                result.add(temp);

            } while (c.moveToNext());
        }
        c.close();

        return result;
    }

    public ArrayList<String> getActiveDataBases() {

        ArrayList<String> result = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Same format as getLocalDataBases with the row's ID added in front, giving five
        // tab-separated fields, and only rows whose Active is 1.
        String query = "select * from DBInfo Where Active=1";

        Cursor c = db.rawQuery(query, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                String dbID = c.getString(c.getColumnIndex("ID"));
                String dbName = c.getString(c.getColumnIndex("DBName"));
                String name = c.getString(c.getColumnIndex("Name"));
                String Password = c.getString(c.getColumnIndex("Password"));
                String active= String.valueOf(c.getInt(c.getColumnIndex("Active")));

                String temp=dbID;
                temp+="\t";
                temp+=dbName;
                temp+="\t";
                if (name.isEmpty())
                    name=" ";
                temp+=name;
                temp+="\t";
                if (Password.isEmpty())
                    Password=" ";
                temp+=Password;
                temp+="\t";
                temp+=active;

                result.add(temp);

            } while (c.moveToNext());
        }
        c.close();

        return result;
    }
}
