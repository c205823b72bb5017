// Stand-in for the device's contacts provider, which Robolectric lacks. Registered by the tests and
// the start (not by the app) with
// Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY).
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Answers the Phone query with the rows inserted into it, sorted by sort_key when asked. */
public class ContactsStub extends ContentProvider {

    private static final String[] COLUMNS = {Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key"};
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> sorted = new ArrayList<>(rows);
        if (sortOrder != null && sortOrder.startsWith("sort_key")) {
            sorted.sort(Comparator.comparing((ContentValues row) -> row.getAsString("sort_key")));
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : sorted) {
            cursor.addRow(new Object[]{row.getAsString(COLUMNS[0]), row.getAsString(COLUMNS[1]), row.getAsString(COLUMNS[2])});
        }
        return cursor;
    }

    /** A row has a display name and a number; its sort_key is the name unless given. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("sort_key")) {
            row.put("sort_key", row.getAsString(Phone.DISPLAY_NAME));
        }
        rows.add(row);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
