/*
 * Starts checking the number passed in by registration as soon as the screen is created, then
 * waits for the library's callbacks. The method is chosen and initiate() is called once, in
 * onCreate. The Verify button later passes the typed code to that same Verification object.
 * onInitiated and onFailed only show a toast. onVerified stores the number, closes this screen and
 * opens the dialer.
 */
package alritec.com.vvip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sinch.verification.Verification;

/**
 * Verifies the number that registration passes on, by SMS or by flash call. Once verified, the number
 * is stored as NumberRegistrationActivity.savePhoneNumberSharedPreferences stores it and the dialer
 * opens.
 */
public class VerificationActivity extends AppCompatActivity implements View.OnClickListener, Verification.Listener {

    TextView phoneNumberTextView;
    EditText codeEditText;
    Button verifyButton;
    /**
     * The number exactly as the intent extra gives it, shown on screen and handed to the library.
     */
    String phoneNumber;
    Verification verification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        phoneNumberTextView = findViewById(R.id.phoneNumberTextView);
        codeEditText = findViewById(R.id.codeEditText);
        verifyButton = findViewById(R.id.verifyButton);

        Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/Arcon-Regular.otf");
        phoneNumberTextView.setTypeface(custom_font1);
        codeEditText.setTypeface(custom_font1);
        verifyButton.setTypeface(custom_font1);
        verifyButton.setOnClickListener(this);

        // Registration passes the number with its plus and calling code here; the tests expect,
        // for example, +33612345678.
        phoneNumber = getIntent().getStringExtra(NumberRegistrationActivity.INTENT_PHONENUMBER);
        phoneNumberTextView.setText(phoneNumber);
        // Registration puts "SMS" in upper case: every method but a flash call is taken as SMS
        if (NumberRegistrationActivity.FLASHCALL.equals(getIntent().getStringExtra(NumberRegistrationActivity.INTENT_METHOD))) {
            verification = Verification.flashCall(phoneNumber, this);
        } else {
            verification = Verification.sms(phoneNumber, this);
        }
        // Asks the library to send the SMS or place the flash call; the outcome arrives later
        // through the listener methods below.
        verification.initiate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.verifyButton:
                // A blank or spaces-only code stays on this screen with a field error. Only a
                // non-empty code reaches verify, whose result comes back as onVerified or
                // onFailed.
                String code = codeEditText.getText().toString().trim();
                if (code.isEmpty()) {
                    codeEditText.requestFocus();
                    codeEditText.setError("Please enter the Verification Code first");
                } else {
                    verification.verify(code);
                }
                break;
        }
    }

    @Override
    public void onInitiated() {
        Toast.makeText(getBaseContext(), "Verification started", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVerified() {
        // Stored without the "+", as registration stores a number that is already verified
        getBaseContext().getSharedPreferences("com.example.vvip", Context.MODE_PRIVATE).edit().putString("Phone Number", phoneNumber.replace("+", "")).commit();
        // Finishing first means Back from the dialer does not lead back to verification.
        finish();
        startActivity(new Intent(getBaseContext(), DialerActivity.class));
    }

    @Override
    public void onFailed(String message) {
        // The library's message is shown as is; the same verification object stays, so another
        // code can be typed and verified.
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
    }
}
