/*
 * Drives VerificationActivity with the stubbed verification library. The SMS test reads the
 * generated code from the log and expects the number stored without its plus sign, the dialer
 * started and the screen finishing. Another test checks the empty-code error, and that a wrong
 * code stores nothing and starts nothing. The flash-call test moves the clock past the
 * interception timeout and expects the failure toast.
 */
package alritec.com.vvip;

import android.content.Intent;

import com.sinch.verification.a.c.f;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerificationTest extends ScreenTest {

    /** Opens the screen as registration does, with the method it puts. */
    private static VerificationActivity open(String method) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class)
                .putExtra("phonenumber", "+33612345678").putExtra("method", method);
        VerificationActivity activity = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        // Idles the main looper so callbacks posted during setup, such as the one behind the
        // started toast, have run before the test looks.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /** The code as the SMS brings it: the verification library's stand-in writes it to the log. */
    private static String smsCode() {
        // Reads only the first log entry under the stub's tag, so a test must start just one
        // verification. The regex captures the trailing digits: "SMS to +33612345678: your
        // verification code is 0427" gives 0427.
        Matcher matcher = Pattern.compile("\\+33612345678: .* (\\d+)$").matcher(ShadowLog.getLogsForTag(f.TAG).get(0).msg);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    @Test
    public void codeFromSmsVerifiesStoresNumberAndOpensDialer() {
        VerificationActivity activity = open("SMS");
        assertEquals("Verification started", ShadowToast.getTextOfLatestToast());
        activity.codeEditText.setText(smsCode());
        activity.verifyButton.performClick();
        shadowOf(activity.getMainLooper()).idle();

        // The number was passed in as +33612345678 and is expected back without the plus.
        assertEquals("33612345678", storedNumber());
        assertEquals(DialerActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongOrEmptyCodeFails() {
        VerificationActivity activity = open("SMS");
        // With the field still empty, the click should only set an error on the field.
        activity.verifyButton.performClick();
        assertEquals("Please enter the Verification Code first", activity.codeEditText.getError().toString());

        // Picks a code sure to differ from the generated one: 0000, or 0001 when 0000 happens to
        // be the real code.
        String wrong = smsCode().equals("0000") ? "0001" : "0000";
        activity.codeEditText.setText(wrong);
        activity.verifyButton.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Wrong verification code.", ShadowToast.getTextOfLatestToast());
        assertNull(storedNumber());
        assertNull(started(activity));
    }

    @Test
    public void flashCallFailsWhenInterceptionTimesOut() {
        VerificationActivity activity = open(NumberRegistrationActivity.FLASHCALL);
        // A flash call sends no SMS request, so nothing is logged under the SMS tag.
        assertTrue(ShadowLog.getLogsForTag(f.TAG).isEmpty());
        // 31 seconds passes the stub's 30000 ms timeout, so the delayed timeout runnable fires and
        // the failure is reported.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Did not receive a flash call.", ShadowToast.getTextOfLatestToast());
        assertNull(storedNumber());
    }
}
