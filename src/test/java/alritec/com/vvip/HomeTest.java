package alritec.com.vvip;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;

public class HomeTest extends ScreenTest {

    @Test
    public void fetchesTheStoredCallersBalance() throws Exception {
        storeNumber("33612345678");
        new URL(Hosts.service() + "/insertCard.php?cardid=1&groupid=1&cardbalance=7.50&cardbalancevat=9.00&cardpin=123456789012"
                + "&cardnumber=100001&currency=USD&callerid=33612345678").openStream().close();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            waitFor(() -> printed.toString().contains("Card Balance: 7.50\nCard Balance VAT: 9.00"));
        } finally {
            System.setOut(out);
        }
    }
}
