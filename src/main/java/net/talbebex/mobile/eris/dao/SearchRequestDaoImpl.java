/*
 * Stores search requests in the SearchRequest table and reads them back newest first, ordered by
 * LastUpdated. Inserts, updates and the pruning pass each run inside their own transaction. The
 * pruning pass keeps only the most recently updated rows. Callers own the database handle and the
 * cursor that getAllSearchRequestsCursor returns, and they turn each cursor row into a
 * SearchRequest through getSingleSearchRequestFromCursor.
 */
package net.talbebex.mobile.eris.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.talbebex.mobile.eris.domain.SearchRequest;

public class SearchRequestDaoImpl implements SearchRequestDao {

    /**
     * The number of newest rows that deleteLeastUsedSearchRequests keeps.
     */
    private static final int NUMBER_OF_REQUESTS_TO_SAVE = 50;
    private static final String SQL_SELECT_ALL_DESC = "SELECT * FROM "
                    + "SearchRequest" + " ORDER BY LastUpdated DESC";

    @Override
    public SearchRequest saveSearchRequest(SQLiteDatabase db, SearchRequest searchRequest) {

        String terminal = searchRequest.getTerminal();
        String reference = searchRequest.getReference();
        String unitnumber = searchRequest.getUnitnumber();
        Long timestamp = searchRequest.getLastUpdated();

        // if you do it transactional, the data is only saved (commited) if this method runs successful
        // and is not canceled/interrupted
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("Terminal", terminal);
        values.put("Reference", reference);
        values.put("Unitnumber", unitnumber);
        values.put("LastUpdated", timestamp);
        // SQLiteDatabase.insert returns -1 when the row cannot be written, so a failed insert
        // leaves the request with id -1.
        Long id = db.insert("SearchRequest", null, values);
        searchRequest.setId(id);
        db.setTransactionSuccessful();
        db.endTransaction();

        // for the call to be able to modify the item (here: for adapter.notifyDataSetChanged)
        return searchRequest;
    }

    @Override
    public Cursor getAllSearchRequestsCursor(SQLiteDatabase db) {
        return db.rawQuery(SQL_SELECT_ALL_DESC, null);
    }

    @Override
    public void updateSearchRequest(SQLiteDatabase db, SearchRequest searchRequest) {
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("LastUpdated", searchRequest.getLastUpdated());
        // Only LastUpdated is rewritten, in the row matched by id, so the request must already
        // carry a non-null id from saveSearchRequest or from a cursor.
        String[] whereArgs = {searchRequest.getId().toString()};
        db.update("SearchRequest", values, "_id=?", whereArgs);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public SearchRequest getSingleSearchRequestFromCursor(Cursor cursor) {
        // Reads the row at the cursor's current position, so the caller must move the cursor onto
        // a row first.
        Long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String terminal = cursor.getString(cursor.getColumnIndex("Terminal"));
        String reference = cursor.getString(cursor.getColumnIndex("Reference"));
        String unitNumber = cursor.getString(cursor.getColumnIndex("Unitnumber"));
        Long lastUpdate = cursor.getLong(cursor.getColumnIndex("LastUpdated"));

        return new SearchRequest(id, terminal, reference, unitNumber, lastUpdate);
    }

    @Override
    public void deleteLeastUsedSearchRequests(SQLiteDatabase db) {
        db.beginTransaction();

        Cursor cursor = db.rawQuery(SQL_SELECT_ALL_DESC, null);

        // Rows sit newest first, so the walk runs backward from the oldest row and deletes every
        // row at position 50 or later; with 53 rows, positions 52, 51 and 50 go. An empty cursor
        // sits at position -1, so the loop never runs.
        cursor.moveToLast();
        while (cursor.getPosition() >= NUMBER_OF_REQUESTS_TO_SAVE) {
            String[] whereArgs = {String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")))};
            db.delete("SearchRequest", "_id=?", whereArgs);
            cursor.moveToPrevious();
        }
        cursor.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
