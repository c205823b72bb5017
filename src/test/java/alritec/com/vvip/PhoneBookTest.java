/*
 * Tests the phone book screen over a stub contacts provider, filled with four phone rows before
 * each test. With READ_CONTACTS granted, the list should hold one row per number, Adam's before
 * Zoe's, and the search view should filter it. Without the permission, the screen asks under code
 * 111, and a refusal leaves the list with no adapter.
 */
package alritec.com.vvip;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ContactsStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PhoneBookTest extends ScreenTest {

    @Before
    public void addContacts() {
        Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
        // Adam has two numbers, giving two rows. The row with an empty name is expected to be left
        // out, which is why three rows show.
        String[][] contacts = {{"Zoe", "+4915112345678"}, {"Adam", "0612345678"}, {"Adam", "+33145678901"}, {"", "0700000000"}};
        for (String[] contact : contacts) {
            ContentValues row = new ContentValues();
            row.put(Phone.DISPLAY_NAME, contact[0]);
            row.put(Phone.NUMBER, contact[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, row);
        }
    }

    private static String row(ListAdapter adapter, int position) {
        // With no recycled view, the adapter inflates a fresh row on every call.
        android.view.View view = adapter.getView(position, null, null);
        return ((TextView) view.findViewById(android.R.id.text1)).getText() + " " + ((TextView) view.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void listsEachNumberSortedAndSearchFilters() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneBookActivity activity = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
        ListAdapter adapter = activity.listView.getAdapter();
        assertEquals(3, adapter.getCount());
        // Both of Adam's numbers come before Zoe's single row.
        assertEquals("Adam 0612345678", row(adapter, 0));
        assertEquals("Adam +33145678901", row(adapter, 1));
        assertEquals("Zoe +4915112345678", row(adapter, 2));

        // Filtering runs asynchronously, so each query waits for the count. "zO" shows that case
        // is ignored, and "+33" shows that numbers are searched too.
        activity.searchView.setQuery("zO", false);
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("Zoe +4915112345678", row(adapter, 0));
        activity.searchView.setQuery("+33", false);
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("Adam +33145678901", row(adapter, 0));
        // An empty query brings all three rows back.
        activity.searchView.setQuery("", false);
        waitFor(() -> adapter.getCount() == 3);
    }

    @Test
    public void withoutPermissionAsksAndRefusalShowsMessage() {
        PhoneBookActivity activity = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission not Granted", ShadowToast.getTextOfLatestToast());
        // After a refusal no adapter is ever set, so the list stays empty.
        assertEquals(null, activity.listView.getAdapter());
    }
}
