/*
 * Lets the user type a number and press Call, or tap a bottom button to move to another screen.
 * Each navigation button finishes this activity before starting its target, so screens replace one
 * another rather than stacking. A call goes through callIntent, which checks CALL_PHONE through
 * Utility.checkPermission. When the permission is missing, the answer comes back in
 * onRequestPermissionsResult under code 123. That method runs callIntent again, which reads the
 * field anew.
 */
package alritec.com.vvip;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The screen a registered user lands on: a number field with a Call button, and the bottom buttons
 * that switch between screens.
 */
public class DialerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Package-visible fields; the tests set numberEditText and press callButton directly.
     */
    Button homeButton, phoneBookButton, dialerButton, addCreditButton, historyButton, changeButton, callButton;
    EditText numberEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);

        homeButton = findViewById(R.id.homeButton);
        phoneBookButton = findViewById(R.id.phoneBookButton);
        dialerButton = findViewById(R.id.dialerButton);
        addCreditButton = findViewById(R.id.addCreditButton);
        historyButton = findViewById(R.id.historyButton);
        changeButton = findViewById(R.id.changeButton);
        callButton = findViewById(R.id.callButton);
        numberEditText = findViewById(R.id.numberEditText);

        // Only the number field and the Call button get the asset font; the bottom buttons keep
        // the theme's font.
        Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/Arcon-Regular.otf");
        numberEditText.setTypeface(custom_font1);
        callButton.setTypeface(custom_font1);

        homeButton.setOnClickListener(this);
        phoneBookButton.setOnClickListener(this);
        dialerButton.setOnClickListener(this);
        addCreditButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homeButton:
                // Finishing first takes this screen off the back stack, so Back from the next
                // screen does not return here. The dialer button starts a fresh copy of this same
                // screen, with an empty field.
                finish();
                startActivity(new Intent(getBaseContext(), HomeActivity.class));
                break;
            case R.id.phoneBookButton:
                finish();
                startActivity(new Intent(getBaseContext(), PhoneBookActivity.class));
                break;
            case R.id.dialerButton:
                finish();
                startActivity(new Intent(getBaseContext(), DialerActivity.class));
                break;
            case R.id.addCreditButton:
                finish();
                startActivity(new Intent(getBaseContext(), BuyCreditActivity.class));
                break;
            case R.id.historyButton:
                finish();
                startActivity(new Intent(getBaseContext(), HistoryActivity.class));
                break;
            case R.id.changeButton:
                finish();
                startActivity(new Intent(getBaseContext(), NumberChangeActivity.class));
                break;
            case R.id.callButton:
                callIntent();
                break;
        }
    }

    /** Places the call once CALL_PHONE is held; until then onRequestPermissionsResult calls back. */
    public void callIntent() {
        // Trimmed, so a field holding only spaces counts as empty and gets the error instead of a
        // call.
        String number = numberEditText.getText().toString().trim();
        if (number.isEmpty()) {
            numberEditText.requestFocus();
            numberEditText.setError("Please enter a Number first");
        } else if (Utility.checkPermission(DialerActivity.this)) {
            // Reached only when checkPermission returns true. When CALL_PHONE is missing, that
            // call starts the permission request and returns false, so nothing is dialled yet.
            // ACTION_CALL dials straight away, which is why the permission is needed. For example,
            // " 0612345678 " gives tel:0612345678.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 123 is the request code Utility.checkPermission uses for CALL_PHONE; any other code
            // is ignored.
            case 123:
                // An empty grantResults counts as a refusal. On a grant, callIntent runs again and
                // reads whatever the field holds when the answer arrives.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callIntent();
                } else {
                    Toast.makeText(getBaseContext(), "Permission not Granted", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
