/*
 * An SQLiteOpenHelper over a single STORE table, in which each row holds a logical table name and
 * one JSON object stored as text. insert appends a row, findAll reads a name's rows back oldest
 * first, and delete removes every row with that name. Each call closes the helper afterwards, so
 * the database is reopened on the next call.
 */
package rtsf.root.com.rtmaster.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地数据库：每条数据以JSON文本保存在通用表STORE里，按表名（如LOGIN_INFO）区分。
 */
public class DBUtil extends SQLiteOpenHelper {
    private static final String DB_NAME = "rtmaster.db";

    /**
     * Callers pass the schema version each time they construct the helper, and a change in that
     * version triggers onUpgrade.
     */
    public DBUtil(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE STORE (_id INTEGER PRIMARY KEY AUTOINCREMENT, table_name TEXT NOT NULL, content TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops STORE and recreates it empty, so the rows of every table name
        // are lost.
        db.execSQL("DROP TABLE IF EXISTS STORE");
        onCreate(db);
    }

    public void insert(String table, JSONObject data) {
        ContentValues values = new ContentValues();
        values.put("table_name", table);
        values.put("content", data.toString());
        // Several rows with the same table name are allowed. Callers that want a single entry
        // delete first, as storeLogin in the tests does.
        getWritableDatabase().insert("STORE", null, values);
        close();
    }

    /**
     * 按保存顺序返回该表的全部数据。
     */
    public JSONArray findAll(String table) {
        JSONArray result = new JSONArray();
        Cursor cursor = getReadableDatabase().query("STORE", new String[]{"content"},
                "table_name = ?", new String[]{table}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                try {
                    result.put(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    Log.e("DBUtil", "数据格式错误: " + table, e);
                }
            }
        } finally {
            // The cursor is closed before the helper, so reading is finished before the database
            // is closed.
            cursor.close();
            close();
        }
        return result;
    }

    public void delete(String table) {
        getWritableDatabase().delete("STORE", "table_name = ?", new String[]{table});
        close();
    }
}
