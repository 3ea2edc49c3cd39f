/*
 * Stores one serialized Camera as a BLOB in a single-table SQLite database and restores it. open
 * must run before saveData, loadData or close, since they use database or dbHelper. saveData
 * writes the camera with Java object streams and either inserts the first row or overwrites the
 * existing rows. loadData deserializes the first row into a given Camera through copyFrom and
 * reports how many rows it found.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velralio.game.Camera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class DbAdapter {
    public final Context context;
    public SQLiteDatabase database;
    /**
     * The constructor replaces this default before open creates the helper, so the helper opens
     * the file named there.
     */
    public String databaseName = "ghdalgona.db";
    public DatabaseHelper dbHelper;

    public final class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // databaseName is read when the helper is built, so a later change does not switch
            // files; schema version is 1.
            super(context, DbAdapter.this.databaseName, (SQLiteDatabase.CursorFactory) null, 1);
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public final void onCreate(SQLiteDatabase sQLiteDatabase) {
            sQLiteDatabase.execSQL("create table data (name text, bindata BLOB);");
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
            Log.w("DbAdapter", "Upgrading db from version" + oldVersion + " to" + newVersion + ", which will destroy all old data");
            // An upgrade discards the saved data rather than migrating it, then recreates the same
            // schema.
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS data");
            sQLiteDatabase.execSQL("create table data (name text, bindata BLOB);");
        }
    }

    public DbAdapter(Context context) {
        this.context = context;
        this.databaseName = "dalgonafree.db";
    }

    public final void close() {
        this.dbHelper.close();
    }

    public final void open() {
        this.dbHelper = new DatabaseHelper(this.context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    public final void saveData(Camera camera) {

        // A distinct query over every row with no selection; here it only decides between update
        // and insert.
        Cursor query = this.database.query(true, "data", new String[]{"name", "bindata"}, null, null, null, null, null, null);
        StringBuilder message = new StringBuilder();
        // The column count is logged with the text right after it, so 2 columns and a saveCount of
        // 5 give 2save cnt=5.
        message.append(query.getColumnCount());
        message.append("save cnt=");
        message.append(camera.saveCount);
        Log.d("DbAdapter", message.toString());
        ContentValues contentValues = new ContentValues();
        try {
            // 8096 is only the starting capacity; the stream grows as the object graph is written.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8096);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(camera);
            // When any row exists, the null where clause makes update overwrite every row, so
            // after the first insert the table keeps the same number of rows.
            if (query.getCount() > 0) {
                // The name column holds the database file name, not a per-save key.
                contentValues.put("name", this.databaseName);
                contentValues.put("bindata", byteArrayOutputStream.toByteArray());
                query.close();
                byteArrayOutputStream.close();
                objectOutputStream.close();
                Log.d("DbAdapter", "save end");
                this.database.update("data", contentValues, null, null);
                return;
            }
            contentValues.put("name", this.databaseName);
            contentValues.put("bindata", byteArrayOutputStream.toByteArray());
            query.close();
            byteArrayOutputStream.close();
            objectOutputStream.close();
            Log.d("DbAdapter", "save end");
            this.database.insert("data", null, contentValues);
        } catch (Exception e) {
            Log.d("DbAdapter", "ex=" + e);
            Log.d("DbAdapter", "save end");
        }
    }

    /**
     * Returns the number of rows found, or 0 when there are none or loading failed; only the first
     * row is deserialized.
     */
    public final long loadData(Camera camera) {

        Cursor query = this.database.query(true, "data", new String[]{"name", "bindata"}, null, null, null, null, null, null);
        int count = query.getCount();
        if (count > 0) {
            try {
                query.moveToFirst();
                // Column 1 is bindata in the projection above.
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(query.getBlob(1));
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                // The lists are cleared before readObject runs, so their old entries are gone even
                // if the load then fails.
                camera.secondaryList.clear();
                camera.secondaryList = null;
                camera.primaryList.clear();
                camera.primaryList = null;
                camera.copyFrom((Camera) objectInputStream.readObject());
                Log.d("DbAdapter", "load data lv" + camera.level);
                byteArrayInputStream.close();
                objectInputStream.close();
            } catch (Exception e) {
                // Rebuild whichever list was dropped before the load failed
                if (camera.primaryList == null) {
                    camera.createList(false);
                }
                if (camera.secondaryList == null) {
                    camera.createList(true);
                }
                Log.d("DbAdapter", "ex=" + e);
                // A failed load reports 0, the same as an empty database.
                count = 0;
            }
        } else {
            Log.d("DbAdapter", "no db");
        }
        query.close();
        Log.d("DbAdapter", "db end");
        return count;
    }
}
