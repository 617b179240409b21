/*
 * Declares the storage operations for saved search requests; every method works on an
 * SQLiteDatabase handed in by the caller, and rows read through a cursor become SearchRequest
 * objects.
 */
package net.talbebex.mobile.eris.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.talbebex.mobile.eris.domain.SearchRequest;

public interface SearchRequestDao {

    SearchRequest saveSearchRequest(SQLiteDatabase db, SearchRequest req);
    Cursor getAllSearchRequestsCursor(SQLiteDatabase db);
    void updateSearchRequest(SQLiteDatabase db, SearchRequest searchRequest);
    SearchRequest getSingleSearchRequestFromCursor(Cursor cursor);
    void deleteLeastUsedSearchRequests(SQLiteDatabase db);
}
