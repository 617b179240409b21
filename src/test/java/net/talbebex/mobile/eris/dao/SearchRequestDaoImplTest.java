/*
 * Checks that trimming the stored search requests keeps fifty rows and drops those with the lowest
 * value in the last constructor argument. It uses the DAO's save, update, trim and cursor methods
 * on the application's database, and the cursor lists rows from the highest value down.
 */
package net.talbebex.mobile.eris.dao;

import static net.talbebex.mobile.eris.ErisTestSupport.app;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.talbebex.mobile.eris.domain.SearchRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchRequestDaoImplTest {

    private final SearchRequestDaoImpl dao = new SearchRequestDaoImpl();

    /**
     * Closes the cursor after counting, so no cursor stays open between the checks.
     */
    private int count(SQLiteDatabase db) {
        Cursor cursor = dao.getAllSearchRequestsCursor(db);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void trimKeepsTheNewestFifty() {
        SQLiteDatabase db = app().getDatabase();

        for (long i = 1; i <= 50; i++) {
            dao.saveSearchRequest(db, new SearchRequest(null, "CTA", "R" + i, "", i));
        }
        // Fifty rows are still there after the trim, so a table holding fifty is left as it is.
        dao.deleteLeastUsedSearchRequests(db);
        assertEquals(50, count(db));

        for (long i = 51; i <= 53; i++) {
            dao.saveSearchRequest(db, new SearchRequest(null, "CTA", "R" + i, "", i));
        }
        // the oldest request, once used again, is kept
        SearchRequest oldest = new SearchRequest(1L, "CTA", "R1", "", 100L);
        // Row id 1, the first one saved, is updated to 100. That makes it the highest of 53
        // values, since R2 to R53 hold 2 to 53, so the trim to fifty drops R2, R3 and R4.
        dao.updateSearchRequest(db, oldest);
        dao.deleteLeastUsedSearchRequests(db);

        Cursor cursor = dao.getAllSearchRequestsCursor(db);
        assertEquals(50, cursor.getCount());
        // First comes R1 at 100, and last comes R5 at 5, the lowest value kept.
        cursor.moveToFirst();
        assertEquals("R1", dao.getSingleSearchRequestFromCursor(cursor).getReference());
        cursor.moveToLast();
        assertEquals("R5", dao.getSingleSearchRequestFromCursor(cursor).getReference());
        cursor.close();
    }
}
