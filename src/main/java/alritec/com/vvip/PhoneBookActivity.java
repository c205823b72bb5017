/*
 * Shows the device's phone contacts in a searchable list and links to the app's other screens. The
 * layout is chosen by diagonal screen size. Contacts load at once when
 * Utility.checkPermissionContact reports access, or later when a grant arrives for request code
 * 111. Each load builds a new CustomAdapter of PhoneItem name and number pairs and sets it on the
 * list, and the search box filters through that adapter. Every navigation button finishes this
 * activity before starting its target, including the phone book button, which reopens this screen
 * and reloads contacts.
 */
package alritec.com.vvip;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookActivity extends AppCompatActivity implements View.OnClickListener {

    Button phoneBookButton,dialerButton,historyButton,addCreditButton,changeButton;
    TextView homeTextView;
    ListView listView;
    SearchView searchView;
    List<PhoneItem> contactList = new ArrayList<PhoneItem>();
    /**
     * Set only by the two retrieve methods; it stays null until contacts load, which the search
     * listener checks.
     */
    CustomAdapter customAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pick a layout by the screen's diagonal size in inches
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
        // Same thresholds as registration: a diagonal up to and including 4 inches gets the small
        // layout, above 4 and under 5 the medium one, and 5 or more the full one.
        if (screenInches <= 4) {
            setContentView(R.layout.activity_phone_book_small);
        } else if (screenInches >= 4 && screenInches < 5) {
            setContentView(R.layout.activity_phone_book_medium);
        } else if (screenInches >= 5) {
            setContentView(R.layout.activity_phone_book);
        }
        phoneBookButton = findViewById(R.id.phoneBookButton);
        dialerButton = findViewById(R.id.dialerButton);
        addCreditButton = findViewById(R.id.addCreditButton);
        historyButton = findViewById(R.id.historyButton);
        changeButton = findViewById(R.id.changeButton);
        homeTextView = findViewById(R.id.homeTextView);
        listView = findViewById(R.id.listViewContacts);
        searchView = findViewById(R.id.searchView);
        searchView.setQueryHint("Search a Contact");
        Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/Arcon-Regular.otf");
        homeTextView.setTypeface(custom_font1);
        phoneBookButton.setOnClickListener(this);
        dialerButton.setOnClickListener(this);
        addCreditButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        // When access is not reported here, nothing loads; the list fills from
        // onRequestPermissionsResult if a grant arrives with request code 111.
        boolean result = Utility.checkPermissionContact(PhoneBookActivity.this);
        if(result){
            retrieveContacts2();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing before contacts load is ignored; returning false leaves the search view's
                // default handling in place.
                if (customAdapter != null) {
                    customAdapter.getFilter().filter(s);
                }
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111:
                // An empty result array counts as denied, and only the first result decides the
                // outcome.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    retrieveContacts2();
                } else {
                    Toast.makeText(getBaseContext(), "Permission not Granted", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Two-level query: contacts sorted by display name, then for each one with HAS_PHONE_NUMBER
     * above 0, a second query of the phone table by contact id adds one PhoneItem per number. A
     * contact with two numbers yields two items with the same name.
     */
    public void retrieveContacts() {
        List<PhoneItem> phoneNoList = new ArrayList<PhoneItem>();
        Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // moveToFirst plus a counted loop visits each row once; on an empty cursor the loop body
        // never runs.
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{Uri.encode(id)}, null);
                while (pCur.moveToNext()) {
                    phoneNoList.add(new PhoneItem(name,pCur.getString(pCur.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER))));
                }
                pCur.close();
            }
            c.moveToNext();
        }
        c.close();
        customAdapter = new CustomAdapter(PhoneBookActivity.this, phoneNoList);
        listView.setAdapter(customAdapter);
    }

    /**
     * Single query of the phone table sorted by sort_key, with one row per number; rows with a
     * null or empty name or number are skipped. A null cursor gives an empty list, which still
     * replaces the adapter.
     */
    public void retrieveContacts2() {
        List<PhoneItem> phoneNoList = new ArrayList<PhoneItem>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String sortOrder = "sort_key ASC";
        Cursor peopleCursor = getContentResolver().query(uri, null, null, null, sortOrder);

        if(peopleCursor != null) {
            // Column indexes are looked up once before the loop and reused for every row.
            int nameFieldColumnIndex = peopleCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numberFieldColumnIndex = peopleCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            peopleCursor.moveToFirst();
            for (int i = 0; i < peopleCursor.getCount(); i++) {
                String name = peopleCursor.getString(nameFieldColumnIndex);
                String phoneNumber = peopleCursor.getString(numberFieldColumnIndex);
                if (name!= null && !name.isEmpty() && phoneNumber!= null && !phoneNumber.isEmpty())
                    phoneNoList.add(new PhoneItem(name, phoneNumber));
                peopleCursor.moveToNext();
            }
            peopleCursor.close();
        }
        customAdapter = new CustomAdapter(PhoneBookActivity.this, phoneNoList);
        listView.setAdapter(customAdapter);
    }

    @Override
    public void onClick(View view) {
        // Each case finishes this screen before starting the next, so back navigation does not
        // return to it.
        switch(view.getId()){
            case R.id.phoneBookButton:
                finish();
                startActivity(new Intent(getBaseContext(),PhoneBookActivity.class));
                break;
            case R.id.dialerButton:
                finish();
                startActivity(new Intent(getBaseContext(),DialerActivity.class));
                break;
            case R.id.historyButton:
                finish();
                startActivity(new Intent(getBaseContext(),HistoryActivity.class));
                break;
            case R.id.addCreditButton:
                finish();
                startActivity(new Intent(getBaseContext(),BuyCreditActivity.class));
                break;
            case R.id.changeButton:
                finish();
                startActivity(new Intent(getBaseContext(),NumberChangeActivity.class));
                break;
        }
    }
}
