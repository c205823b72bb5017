/*
 * Tests the rate lookup on HistoryActivity. A searched number should show its rate and country
 * from the stub billing server, then clear the field. The other cases are an unknown prefix, input
 * that is too short or not all digits, and a billing reply without rate or country. That last
 * reply comes from a throwaway local HTTP server, set through the vvip.billing property.
 */
package alritec.com.vvip;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

public class RatesTest extends ScreenTest {

    private static HistoryActivity search(String number) {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        activity.searchViewEditText.setText(number);
        activity.searchButton.performClick();
        return activity;
    }

    @Test
    public void showsRateAndCountryOfLongestKnownPrefix() throws Exception {
        // The test expects the rate and name of the longest prefix the stub knows for this number.
        HistoryActivity activity = search("33612345678");
        waitFor(() -> activity.rateTextView.getVisibility() == View.VISIBLE);
        assertEquals("$0.045", activity.rateTextView.getText().toString());
        assertEquals("France Mobile", activity.countryTextView.getText().toString());
        assertEquals("", activity.searchViewEditText.getText().toString());
    }

    @Test
    public void unknownPrefixShortOrNonDigitInputGetTheirMessages() throws Exception {
        search("8881234");
        waitFor(() -> "Prefix was not Found".equals(ShadowToast.getTextOfLatestToast()));

        // Short and malformed input is refused before any request, so these checks need no wait.
        search("3");
        assertEquals("Please enter a correct number", ShadowToast.getTextOfLatestToast());
        HistoryActivity activity = search("33 61");
        assertEquals("Please enter a valid Mobile Number", activity.searchViewEditText.getError().toString());
    }

    @Test
    public void replyWithoutRateAndCountryOnlyClosesTheDialog() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the property.
        HttpServer billing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        billing.createContext("/", exchange -> {
            byte[] body = "<error>Access denied</error>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        billing.start();
        // Hosts.billing() reads this property on every call, so the value applies from here on.
        System.setProperty("vvip.billing", "http://127.0.0.1:" + billing.getAddress().getPort());
        try {
            HistoryActivity activity = search("33612345678");
            // Once the dialog closes, the reply has been handled; the rate field must still be
            // invisible.
            waitFor(() -> !activity.progressDialog.isShowing());
            assertEquals(View.INVISIBLE, activity.rateTextView.getVisibility());
        } finally {
            billing.stop(0);
        }
    }
}
