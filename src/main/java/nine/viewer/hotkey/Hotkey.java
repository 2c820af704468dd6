package nine.viewer.hotkey;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Hotkey {

    long id = System.currentTimeMillis();
    String command = "";
    String icon = "";
    String label = "";
    String group = "";
    int value = 0;
    int position = 0;
    int skin = 0;
    int os = 0;
    boolean executeCmd = false;
    boolean lockMod = false;
    boolean alt = false;
    boolean meta = false;
    boolean ctrl = false;
    boolean shift = false;

    public void set(int pOS, String pGroup, int pSkin, int pPosition) {
        os = pOS;
        group = pGroup;
        skin = pSkin;
        position = pPosition;
    }

    public long getID() {
        return id;
    }

    public String getLabel() {
        return label.isEmpty() ? toString() : label;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        if (!command.isEmpty()) {
            return command;
        }
        String modName = "";
        if (shift) {
            modName += ModPref.ShiftLabel + " + ";
        }
        if (ctrl) {
            modName += ModPref.CtrlLabel + " + ";
        }
        if (meta) {
            modName += ModPref.MetaLabel + " + ";
        }
        if (alt) {
            modName += ModPref.AltLabel + " + ";
        }
        String keyName = "";
        int pos = KeyManager.GetPositionByValue(value);
        if (pos == 0 && modName.length() > 3) {
            modName = modName.substring(0, modName.length() - 3);
        } else if (pos == KeyManager.KEY_NAMES.length - 1) {
            keyName = "0x" + Integer.toHexString(value).toUpperCase();
        } else {
            keyName = KeyManager.KEY_NAMES[pos];
        }
        return modName + keyName;
    }

    public Bundle toBundle() {
        Bundle data = new Bundle();
        data.putLong("id", this.id);
        data.putInt("os", this.os);
        data.putString("group", this.group);
        data.putInt("skin", this.skin);
        data.putString("label", this.label);
        data.putString("icon", this.icon);
        data.putInt("position", this.position);
        data.putBoolean("shift", this.shift);
        data.putBoolean("ctrl", this.ctrl);
        data.putBoolean("meta", this.meta);
        data.putBoolean("alt", this.alt);
        data.putInt("value", this.value);
        data.putString("command", this.command);
        data.putBoolean("lockMod", this.lockMod);
        data.putBoolean("executeCmd", this.executeCmd);
        return data;
    }

    public void loadBundle(Bundle bundle) {
        this.id = bundle.getLong("id");
        this.os = bundle.getInt("os");
        this.group = bundle.getString("group");
        this.skin = bundle.getInt("skin");
        this.label = bundle.getString("label");
        this.icon = bundle.getString("icon");
        this.position = bundle.getInt("position");
        this.shift = bundle.getBoolean("shift");
        this.ctrl = bundle.getBoolean("ctrl");
        this.meta = bundle.getBoolean("meta");
        this.alt = bundle.getBoolean("alt");
        this.value = bundle.getInt("value");
        this.command = bundle.getString("command");
        this.lockMod = bundle.getBoolean("lockMod");
        this.executeCmd = bundle.getBoolean("executeCmd");
    }

    public static class DB extends SQLiteOpenHelper {

        private static DB mInstance = null;
        private static SQLiteDatabase db = null;

        public static DB GetInstance(Context ctx) {
            if (mInstance == null) {
                mInstance = new DB(ctx.getApplicationContext());
            }
            if (db == null) {
                db = mInstance.getWritableDatabase();
            }
            return mInstance;
        }

        public static void CloseDB() {
            if (db != null) {
                db.close();
                db = null;
            }
        }

        private static final int DB_VERSION = 1;
        private static final String DB_NAME = "HOTKEY_DB";
        private static final String DB_TABLE = "HOTKEY";
        private static final String KEY_ID = "KEY_ID";
        private static final String KEY_OS = "KEY_OS";
        private static final String KEY_GROUP = "KEY_GROUP";
        private static final String KEY_SKIN = "KEY_SKIN";
        private static final String KEY_LABEL = "KEY_LABEL";
        private static final String KEY_ICON = "KEY_ICON";
        private static final String KEY_POSITION = "KEY_POSITION";
        private static final String KEY_SHIFT = "KEY_SHIFT";
        private static final String KEY_CTRL = "KEY_CTRL";
        private static final String KEY_ALT = "KEY_ALT";
        private static final String KEY_META = "KEY_META";
        private static final String KEY_LOCK = "KEY_LOCK";
        private static final String KEY_VALUE = "KEY_VALUE";
        private static final String KEY_COMMAND = "KEY_COMMAND";
        private static final String KEY_EXECUTE = "KEY_EXECUTE";

        public DB(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            final String table = "CREATE TABLE " + DB_TABLE + "("
                    + KEY_ID + " LONG PRIMARY KEY,"
                    + KEY_OS + " INTEGER,"
                    + KEY_GROUP + " TEXT,"
                    + KEY_SKIN + " INTEGER,"
                    + KEY_LABEL + " TEXT,"
                    + KEY_ICON + " TEXT,"
                    + KEY_POSITION + " INTEGER,"
                    + KEY_SHIFT + " INTEGER,"
                    + KEY_CTRL + " INTEGER,"
                    + KEY_ALT + " INTEGER,"
                    + KEY_META + " INTEGER,"
                    + KEY_LOCK + " INTEGER,"
                    + KEY_VALUE + " INTEGER,"
                    + KEY_EXECUTE + " INTEGER,"
                    + KEY_COMMAND + " TEXT)";
            db.execSQL(table);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            onCreate(db);
        }

        private ContentValues setValues(Hotkey p) {
            final ContentValues values = new ContentValues();
            values.put(KEY_ID, p.id);
            values.put(KEY_OS, p.os);
            values.put(KEY_GROUP, p.group + "");
            values.put(KEY_SKIN, p.skin);
            values.put(KEY_LABEL, p.label + "");
            values.put(KEY_ICON, p.icon + "");
            values.put(KEY_POSITION, p.position);
            values.put(KEY_SHIFT, p.shift);
            values.put(KEY_CTRL, p.ctrl);
            values.put(KEY_ALT, p.alt);
            values.put(KEY_META, p.meta);
            values.put(KEY_LOCK, p.lockMod);
            values.put(KEY_VALUE, p.value);
            values.put(KEY_EXECUTE, p.executeCmd);
            values.put(KEY_COMMAND, p.command + "");
            return values;
        }

        private Hotkey getValues(Cursor c) {
            Hotkey p = new Hotkey();
            for (int i = 0; i < c.getColumnCount(); i++) {
                switch (c.getColumnName(i)) {
                    case KEY_ID:
                        p.id = c.getLong(i);
                        break;
                    case KEY_OS:
                        p.os = c.getInt(i);
                        break;
                    case KEY_GROUP:
                        p.group = c.getString(i) + "";
                        break;
                    case KEY_SKIN:
                        p.skin = c.getInt(i);
                        break;
                    case KEY_LABEL:
                        p.label = c.getString(i) + "";
                        break;
                    case KEY_ICON:
                        p.icon = c.getString(i) + "";
                        break;
                    case KEY_POSITION:
                        p.position = c.getInt(i);
                        break;
                    case KEY_SHIFT:
                        p.shift = (c.getInt(i) == 1);
                        break;
                    case KEY_CTRL:
                        p.ctrl = (c.getInt(i) == 1);
                        break;
                    case KEY_META:
                        p.meta = (c.getInt(i) == 1);
                        break;
                    case KEY_ALT:
                        p.alt = (c.getInt(i) == 1);
                        break;
                    case KEY_LOCK:
                        p.lockMod = (c.getInt(i) == 1);
                        break;
                    case KEY_VALUE:
                        p.value = c.getInt(i);
                        break;
                    case KEY_EXECUTE:
                        p.executeCmd = (c.getInt(i) == 1);
                        break;
                    case KEY_COMMAND:
                        p.command = c.getString(i) + "";
                        break;

                }
            }
            return p;
        }

        public long add(Hotkey p) {
            final ContentValues values = setValues(p);
            return db.insert(DB_TABLE, null, values);
        }

        public int update(Hotkey p) {
            final ContentValues values = setValues(p);
            return db.update(DB_TABLE, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(p.id)});
        }

        public int delete(long id) {
            return db.delete(DB_TABLE, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});
        }

        public boolean contain(long id) {
            return (this.get(id) != null);
        }

        public Hotkey get(long id) {
            final String query = "SELECT  * FROM " + DB_TABLE + " WHERE "
                    + KEY_ID + " = ?";
            final Cursor c = db.rawQuery(query, new String[]{String.valueOf(id)});
            Hotkey p = null;
            if (c.moveToFirst()) {
                p = getValues(c);
            }
            c.close();
            return p;
        }

        public List<Hotkey> getAll() {
            final List<Hotkey> list = new ArrayList<Hotkey>();
            final String query = "SELECT  * FROM " + DB_TABLE;
            final Cursor c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    final Hotkey p = getValues(c);
                    list.add(p);
                } while (c.moveToNext());
            }
            c.close();
            return list;
        }

        public void clear() {
            List<Hotkey> list = getAll();
            for (Hotkey p : list) {
                delete(p.id);
            }
        }

        public List<Hotkey> filter(String os) {
            final List<Hotkey> list = new ArrayList<Hotkey>();
            final String query = "SELECT  * FROM " + DB_TABLE + " WHERE " + KEY_OS + " = ?";
            final Cursor c = db.rawQuery(query, new String[]{String.valueOf(os)});
            if (c.moveToFirst()) {
                do {
                    final Hotkey p = getValues(c);
                    list.add(p);
                } while (c.moveToNext());
            }
            c.close();
            return list;
        }

        public int getCount() {
            final String query = "SELECT  * FROM " + DB_TABLE;
            final Cursor c = db.rawQuery(query, null);
            int count = c.getCount();
            c.close();
            return count;
        }
    }

}
