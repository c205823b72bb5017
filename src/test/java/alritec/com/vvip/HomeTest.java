/*
 * Checks that the home screen shows the stored caller's balance from the service, with a dollar
 * sign in front.
 */
package alritec.com.vvip;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

public class HomeTest extends ScreenTest {

    @Test
    public void showsTheStoredCallersBalance() throws Exception {
        storeNumber("33612345678");
        // Adds a card already tied to the caller id, so no PIN needs to be submitted.
        new URL(Hosts.service() + "/insertCard.php?cardid=1&groupid=1&cardbalance=7.50&cardbalancevat=9.00&cardpin=123456789012"
                + "&cardnumber=100001&currency=USD&callerid=33612345678").openStream().close();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> "$7.50".equals(activity.balanceTextView2.getText().toString()));
    }
}
