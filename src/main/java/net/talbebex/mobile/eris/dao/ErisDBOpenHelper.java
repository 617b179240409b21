package net.talbebex.mobile.eris.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ErisDBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "eris_db";

    public ErisDBOpenHelper(Context context) {
        // If you change the database schema, you must increment the database version.
        super(context, DB_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the SearchRequest table exists, and it is created only when the database file is
        // first made.
        db.execSQL(FREISTELLUNGSEARCHREQUEST_TABLE_QUERY);
    }

    // VALUE "_id" is a special key-word. It autoincrements and is important for lists to work
    private static final String FREISTELLUNGSEARCHREQUEST_TABLE_QUERY = "CREATE TABLE "
                    + "SearchRequest"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Terminal TEXT, Reference TEXT, "
                    + "Unitnumber TEXT, LastUpdated Integer);";


    /**
     * Empty, so raising the version number changes no schema on devices that already have the
     * database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
