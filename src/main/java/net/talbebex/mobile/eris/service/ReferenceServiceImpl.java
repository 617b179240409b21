package net.talbebex.mobile.eris.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.talbebex.mobile.eris.ErisApplication;
import net.talbebex.mobile.eris.dao.SearchRequestDao;
import net.talbebex.mobile.eris.dao.SearchRequestDaoImpl;
import net.talbebex.mobile.eris.domain.SearchRequest;

/**
 * Thin wrapper that takes the shared database from the application and delegates each call to the
 * DAO. It does no transaction handling itself.
 */
public class ReferenceServiceImpl {

    private final ErisApplication erisApplication;
    private final SearchRequestDao searchRequestDao;

    public ReferenceServiceImpl(ErisApplication erisApplication) {
        this.erisApplication = erisApplication;
        this.searchRequestDao = new SearchRequestDaoImpl();
    }


    /**
     * Methode zum Persistieren von SearchRequests in der SQLiteDB.
     *
     * @return gibt den gespeicherten SearchRequest zurück.
     */
    public SearchRequest saveSearchRequest(SearchRequest searchRequest) {

        // The database is fetched on every call, not cached, so the service always uses whatever
        // connection the application currently holds.
        SQLiteDatabase db = this.erisApplication.getDatabase();

        return this.searchRequestDao.saveSearchRequest(db, searchRequest);
    }


    /**
     * Methode zum Loeschen der am wenigsten genutzten SearchRequests in der SQLiteDB.
     */
    public void deleteLeastUsedSearchRequests() {

        SQLiteDatabase db = this.erisApplication.getDatabase();
        this.searchRequestDao.deleteLeastUsedSearchRequests(db);

    }


    /**
     * Methode zum Laden der Daten in einen Cursor.
     */
    public Cursor getAllSearchRequestsCursor() {

        // The caller owns the returned cursor and must close it.
        SQLiteDatabase db = this.erisApplication.getDatabase();

        return this.searchRequestDao.getAllSearchRequestsCursor(db);
    }


    /**
     * Methode um auf einem bestehenden Eintrag ein Update z.B. am Nutzungsdatum durchzufuehren.
     */
    public void updateSearchRequest(SearchRequest searchRequestToUpdate) {

        SQLiteDatabase db = this.erisApplication.getDatabase();

        this.searchRequestDao.updateSearchRequest(db, searchRequestToUpdate);

    }


    /**
     * Methode zum Laden des SearchRequest an der aktuellen Cursor-Position.
     */
    public SearchRequest getSearchRequestFromCursor(Cursor cursor) {

        // Reads the row at the cursor's current position only; the caller positions the cursor
        // first.
        return searchRequestDao.getSingleSearchRequestFromCursor(cursor);

    }

}
