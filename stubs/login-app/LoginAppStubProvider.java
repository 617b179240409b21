package net.talbebex.mobile.login.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's separate login app (a sign-in service, not rebuilt here), used by the
 * tests. It serves both of that app's authorities (net.talbebex.mobile.login.provider.logindata and
 * .userdata) from in-memory tables, one per URI path: the cookies tables have the column "cookie",
 * the user data tables the user's fields, userImage as Base64 text. insert adds a row, delete
 * empties the table, query returns its rows.
 */
public class LoginAppStubProvider extends ContentProvider {

    private static final String[] COOKIE_COLUMNS = {"cookie"};
    private static final String[] USER_DATA_COLUMNS = {"userType", "userId", "username", "email", "firstname", "lastname",
        "displayName", "userImage"};

    private final Map<String, List<Object[]>> tables = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String[] columns(Uri uri) {
        return uri.getPath().endsWith("cookies") ? COOKIE_COLUMNS : USER_DATA_COLUMNS;
    }

    private List<Object[]> table(Uri uri) {
        return tables.computeIfAbsent(uri.getAuthority() + uri.getPath(), key -> new ArrayList<>());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(columns(uri));
        for (Object[] row : table(uri)) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String[] columns = columns(uri);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = values.get(columns[i]);
        }
        table(uri).add(row);
        return Uri.withAppendedPath(uri, String.valueOf(table(uri).size()));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = table(uri).size();
        table(uri).clear();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The login app's tables are not updated in place");
    }
}
