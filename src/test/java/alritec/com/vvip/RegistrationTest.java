/*
 * Tests NumberRegistrationActivity. It covers the country list loaded from the stub, picking a
 * country from its drop-down, the checks on the mobile number, and the hand-off of the full
 * international number to VerificationActivity. open() waits until nextButton is enabled before
 * each test goes on. A stored number should skip the form and start the dialer.
 */
package alritec.com.vvip;

import android.content.Intent;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RegistrationTest extends ScreenTest {

    private NumberRegistrationActivity open() throws InterruptedException {
        NumberRegistrationActivity activity = Robolectric.buildActivity(NumberRegistrationActivity.class).setup().get();
        waitFor(() -> activity.nextButton.isEnabled());
        return activity;
    }

    /** Types the start of a country and taps the one suggestion (Robolectric gives no window focus to show it itself). */
    private static void choose(AutoCompleteTextView field, String typed) throws InterruptedException {
        field.requestFocus();
        field.setText(typed);
        // Waits for the asynchronous filter to narrow down to one match, so item 0 is the intended
        // country.
        waitFor(() -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        // Clicking the suggestion fills the field and sets the calling code, which plain typing
        // does not do.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
    }

    @Test
    public void choosingCountryAndNumberOpensVerification() throws Exception {
        NumberRegistrationActivity activity = open();
        // the country with no calling code is left out of the list
        assertEquals(6, activity.countryNameEditText.getAdapter().getCount());
        choose(activity.countryNameEditText, "Fra");
        // The chosen item reads as the name plus the code in brackets, and the code alone goes
        // into countryCodeTextView.
        assertEquals("France (+33)", activity.countryNameEditText.getText().toString());
        assertEquals("+33", activity.countryCodeTextView.getText().toString());

        activity.phoneNumberTextView.setText("0612345678");
        activity.nextButton.performClick();

        Intent intent = started(activity);
        assertEquals(VerificationActivity.class.getName(), intent.getComponent().getClassName());
        // The code and the local number are joined with the leading 0 dropped: +33 and 0612345678
        // give +33612345678.
        assertEquals("+33612345678", intent.getStringExtra("phonenumber"));
    }

    @Test
    public void validationPutsEachErrorOnItsField() throws Exception {
        NumberRegistrationActivity activity = open();
        activity.phoneNumberTextView.setText("0612345678");
        activity.nextButton.performClick();
        // With the name field empty, the error goes on that field; with a typed but unchosen name,
        // it goes on the code view.
        assertEquals("Please choose a Country first", activity.countryNameEditText.getError().toString());
        // a country typed in full but not chosen from the list gives no code
        activity.countryNameEditText.setText("Germany");
        activity.nextButton.performClick();
        assertEquals("Please choose a Country first", activity.countryCodeTextView.getError().toString());

        choose(activity.countryNameEditText, "Ger");
        activity.phoneNumberTextView.setText("");
        activity.nextButton.performClick();
        assertEquals("Please enter your Mobile Number first", activity.phoneNumberTextView.getError().toString());

        // Spaces, letters and a number already starting with + are each refused. The error is
        // cleared first, so each assertion sees a fresh error.
        for (String number : new String[]{"06 12 34 56", "0612abc", "+33612345678"}) {
            activity.phoneNumberTextView.setError(null);
            activity.phoneNumberTextView.setText(number);
            activity.nextButton.performClick();
            assertEquals(number, "Please enter a valid Mobile Number", activity.phoneNumberTextView.getError().toString());
        }
        // None of the refused attempts started verification.
        assertNull(started(activity));
    }

    @Test
    public void storedNumberSkipsRegistration() {
        storeNumber("33612345678");
        NumberRegistrationActivity activity = Robolectric.buildActivity(NumberRegistrationActivity.class).setup().get();
        // With a number stored, the screen opens the dialer at once instead of showing the form.
        assertEquals(DialerActivity.class.getName(), started(activity).getComponent().getClassName());
    }
}
