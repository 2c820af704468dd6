/*
 * Holds the connection details of one remote machine (address, port, user name, password, label
 * and an OS code) and copies them to and from an Android Bundle under keys named after the fields.
 * The nested DB class stores profiles in one SQLite table whose columns mirror those fields, keyed
 * by the profile's id. Every DB instance method works through the static database handle that
 * getInstance opens, so getInstance must be called before them; closeDB releases the handle and
 * the next getInstance opens it again. Rows come back as new Profile objects filled by matching
 * column names.
 */
package nine.viewer.pc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Profile {

	/**
	 * OS_NEAR is the code a new profile starts with, and it is the only negative one.
	 */
	public static final int OS_NEAR = -1, OS_WIN = 0, OS_MAC = 1, OS_LINUX = 2, OS_UNKNOWN = 3;
	
	/**
	 * The creation time in milliseconds doubles as the primary key once the profile is stored, so
	 * two profiles made in the same millisecond share an id.
	 */
	long id = System.currentTimeMillis();
	int os = OS_NEAR;
	String ip = "", pass = "", label = "", port = "", username = "";
	
	/**
	 * A null or empty label falls back to the ip, so a profile with label "" and ip "host1" shows
	 * "host1"; the "" + concatenation turns a null ip into the text "null" instead of returning
	 * null.
	 */
	public String getName() {
		return (label == null || label.length() == 0 ? ("" + ip) : label);
	}
	
	public int getOS() {
		return os;
	}
	
	public Bundle toBundle() {
		Bundle data = new Bundle();
		data.putLong("id", id);
		data.putInt("os", os);
		data.putString("ip", ip);
		data.putString("pass", pass);
		data.putString("label", label);
		data.putString("port", port);
		data.putString("username", username);
		return data;
	}
	
	/**
	 * Keys absent from the bundle leave id and os at 0 and the strings at null, unlike a profile
	 * read from the database.
	 */
	public void loadBundle(Bundle data) {
		id = data.getLong("id");
		os = data.getInt("os");
		ip = data.getString("ip");
		pass= data.getString("pass");
		label = data.getString("label");
		port = data.getString("port");
		username = data.getString("username");
	}
	
	public static class DB extends SQLiteOpenHelper  {

		// All Static variables
	    // Database Version
	    private static final int DB_VERSION = 2;
	 
	    // Database Name
	    private static final String DB_NAME = "PC_DB";
	 
	    // Profile table name
	    private static final String DB_TABLE = "PROFILE";
	    
	    // Profile table column names
	    private static final String KEY_ID = "ID";
	    private static final String KEY_OS = "OS";
	    public static final String KEY_IP = "IP";
	    public static final String KEY_PASS = "PASS";
	    private static final String KEY_LABEL = "LABEL";
	    private static final String KEY_PORT = "PORT";
	    private static final String KEY_USERNAME = "USERNAME";
	    
	    /**
	     * Both fields are static, so every caller shares one helper and one open connection.
	     */
	    private static DB mInstance = null;
	    private static SQLiteDatabase db = null;
	    
	    /**
	     * Wrapping the application context keeps the singleton from holding on to the caller's own
	     * context.
	     */
	    public static DB getInstance(Context ctx) {
	        if (mInstance == null) {
	        	mInstance = new DB(ctx.getApplicationContext());
	        }

	        // Opened once and reused; closeDB clears it, so the next call opens it again.
	        if(db == null)
	        	db = mInstance.getWritableDatabase();
	        return mInstance;
	    }
	    
	    public static void closeDB() {
	    	if(db != null) {
	    		db.close();
	    		db = null;
	    	}
	    }
	    
	    public DB(Context context)  {
	        super(context, DB_NAME, null, DB_VERSION);
	    }
	    
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        // Column names come from the KEY_ constants, which setValues and getValues also use,
	        // so a column added here needs matching entries in both.
	        String CREATE_PROFILE_TABLE = "CREATE TABLE " + DB_TABLE + "("
	                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_OS + " INTEGER,"
	                + KEY_IP + " TEXT," + KEY_PASS + " TEXT," + KEY_LABEL
	                + " TEXT," + KEY_PORT + " TEXT," + KEY_USERNAME + " TEXT)";
	        db.execSQL(CREATE_PROFILE_TABLE);
	    }
	    
	    // Upgrading database
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Drop older table if existed
	        db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
	 
	        // Create tables again
	        onCreate(db);
	    }
	    
	    /**
	     * ID is written explicitly, so an inserted row keeps the profile's own id instead of one
	     * assigned by SQLite.
	     */
	    private ContentValues setValues(Profile pc) {
	        ContentValues values = new ContentValues();
	        values.put(KEY_ID, pc.id);
	        values.put(KEY_OS, pc.os);
	        values.put(KEY_IP, pc.ip);
	        values.put(KEY_PASS, pc.pass);
	        values.put(KEY_LABEL, pc.label);
	        values.put(KEY_PORT, pc.port);
	        values.put(KEY_USERNAME, pc.username);
	        return values;
	    }
	    
	    /**
	     * Columns are matched by name, so their order in the result does not matter and unknown
	     * columns are ignored; a NULL text column becomes the string "null" through the + ""
	     * concatenation.
	     */
	    private Profile getValues(Cursor cursor) {
	    	Profile pc = new Profile();
	    	for(int i = 0; i < cursor.getColumnCount(); i++)
	    		switch(cursor.getColumnName(i)) {
		    		case KEY_ID: pc.id = cursor.getLong(i); break;
		    		case KEY_OS: pc.os = cursor.getInt(i); break;
		    		case KEY_IP: pc.ip = cursor.getString(i) + ""; break;
		    		case KEY_PASS: pc.pass = cursor.getString(i) + ""; break;
		    		case KEY_LABEL: pc.label = cursor.getString(i) + ""; break;
		    		case KEY_PORT: pc.port = cursor.getString(i) + ""; break;
					case KEY_USERNAME: pc.username = cursor.getString(i) + ""; break;
	    		}
	        return pc;
	    }
	    
	    /**
	     * Returns the new row id, or -1 as SQLiteDatabase.insert does when the row cannot be
	     * inserted, for example when a row with the same ID already exists.
	     */
	    public long add(Profile pc) {
	        ContentValues values = setValues(pc);
	        // Inserting Row
	        return db.insert(DB_TABLE, null, values);
	    }
	    
	    /**
	     * Returns the number of rows changed, 0 when no stored profile has this id.
	     */
	    public int update(Profile pc) {
	        ContentValues values = setValues(pc);
	        // updating row
	        return db.update(DB_TABLE, values, KEY_ID + " = ?",
	                new String[] { String.valueOf(pc.id) });
	    }
	    
	    public int delete(long id) {
	        // deleting row
	        return db.delete(DB_TABLE, KEY_ID + " = ?",
	                new String[] { String.valueOf(id) });
	    }

	    public boolean contain(String ip) {
	    	return get(ip) != null;
	    }
	    
	    /**
	     * Only the first matching row is returned when several profiles share an ip, and null when
	     * none does.
	     */
	    public Profile get(String ip) {
	    	Profile pc = null;
	        String selectQuery = "SELECT  * FROM " + DB_TABLE + " WHERE " + KEY_IP + " = ?";
	        Cursor cursor = db.rawQuery(selectQuery, new String[] { ip });
	        if (cursor.moveToFirst())
	        	pc = getValues(cursor);
	        cursor.close();
	        return pc;
	    }
	    
	    public Profile get(long id) {
	    	Profile pc = null;
	        String selectQuery = "SELECT  * FROM " + DB_TABLE + " WHERE " + KEY_ID + " = ?";
	        Cursor cursor = db.rawQuery(selectQuery, new String[] { "" + id });
	        if (cursor.moveToFirst())
	        	pc = getValues(cursor);
	        cursor.close();
	        return pc;
	    }
	    
	    public List<Profile> getAll() {
	    	List<Profile> pcList = new ArrayList<Profile>();
	        String selectQuery = "SELECT  * FROM " + DB_TABLE;
	        Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	Profile pc = getValues(cursor);
	            	pcList.add(pc);
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return pcList;
	    }
	    
	    /**
	     * key names a column and filter its value; both are placed into the SQL text as given.
	     */
	    public List<Profile> filter(String key, String filter) {
	    	List<Profile> pcList = new ArrayList<Profile>();
	        String selectQuery = "SELECT  * FROM " + DB_TABLE + " WHERE " + key + " = " + filter;
	        Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	Profile pc = getValues(cursor);
	            	pcList.add(pc);
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return pcList;
	    }
	    
	    /**
	     * Counts by loading every row and asking the cursor for its size.
	     */
	    public int getCount() {
	        String countQuery = "SELECT  * FROM " + DB_TABLE;
	        Cursor cursor = db.rawQuery(countQuery, null);
	        int size = cursor.getCount();
	        cursor.close();
	        return size;
	    }

	}
}
