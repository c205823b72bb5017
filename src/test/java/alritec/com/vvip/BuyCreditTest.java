/*
 * Tests the screen that loads credit from a 12-digit PIN card onto the stored caller number. Each
 * case stores a number, adds cards to the stub server, types a PIN one digit at a time, presses
 * submit and waits for the toast. The backend helper then asks the stub service for the caller's
 * record, to check whether the balance really changed. The second test covers an unknown card, a
 * zero-balance card and a PIN shortened by delete.
 */
package alritec.com.vvip;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BuyCreditTest extends ScreenTest {

    /**
     * Each digit is appended as a separate edit, as a keyboard would type it.
     */
    private static BuyCreditActivity typePin(String pin) {
        BuyCreditActivity activity = Robolectric.buildActivity(BuyCreditActivity.class).setup().get();
        for (char digit : pin.toCharArray()) {
            activity.mPinHiddenEditText.append(String.valueOf(digit));
        }
        return activity;
    }

    private static void submit(BuyCreditActivity activity, String toast) throws InterruptedException {
        // Reset so waitFor matches a toast from this press, not one left over from an earlier
        // submit with the same text.
        ShadowToast.reset();
        activity.submitButton.performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String backend(String path) throws Exception {
        // Reads the stub service directly at Hosts.service(), outside the activity.
        try (InputStream in = new URL(Hosts.service() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pinLoadsBalanceForNewCallerThenKnownCaller() throws Exception {
        storeNumber("33612345678");
        server.addCard("123456789012", "10.00");
        server.addCard("210987654321", "5.00");

        BuyCreditActivity activity = typePin("12345678901");
        // Eleven digits keep submit disabled; the twelfth enables it.
        assertFalse(activity.submitButton.isEnabled());
        activity.mPinHiddenEditText.append("2");
        assertEquals("123456789012", activity.getPinfromEditTexts());
        assertTrue(activity.submitButton.isEnabled());
        // Before the first load the service has no record of the caller and answers "0 results".
        assertTrue(backend("/getCallerInfo.php?callerid=33612345678").startsWith("0 results"));
        submit(activity, "Balance Loaded Successfully");
        assertTrue(backend("/getCallerInfo.php?callerid=33612345678").contains("\"Card_Balance\":\"10.00\""));

        // A second card for the same caller; the check expects its 5.00 as the balance afterwards.
        submit(typePin("210987654321"), "Balance Loaded Successfully");
        assertTrue(backend("/getCallerInfo.php?callerid=33612345678").contains("\"Card_Balance\":\"5.00\""));
    }

    @Test
    public void unknownZeroOrShortPinGetTheirMessages() throws Exception {
        storeNumber("33612345678");
        server.addCard("000000000000", "0");
        submit(typePin("999999999999"), "Wrong Pin Code");
        submit(typePin("000000000000"), "This Card has zero Balance");

        BuyCreditActivity activity = typePin("123456789012");
        // DEL removes the last digit, leaving 11. Pressing submit anyway gives the length toast,
        // and the service still has no record of the caller.
        activity.mPinHiddenEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("12345678901", activity.getPinfromEditTexts());
        activity.submitButton.performClick();
        assertEquals("Please enter your 12 Digit Pin first", ShadowToast.getTextOfLatestToast());
        assertTrue(backend("/getCallerInfo.php?callerid=33612345678").startsWith("0 results"));
    }
}
