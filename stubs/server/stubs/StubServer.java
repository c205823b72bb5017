// Stand-in for the servers the app calls, which can't be had here. One HTTP server on 127.0.0.1,
// started in-process by the tests and the start; start() points the app's host settings at it.
// - the country list: a small working replacement, served from countries.json;
// - the billing server: a plain stand-in; rate_get answers the longest prefix of the number found in
//   rates.txt, and card_by_cli_update knows no PIN unless a test's own call adds a card (addCard);
// - the app's backend: a small working replacement that keeps its callers in memory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves every path from one handler: it decodes the query string into a map, picks the reply by
 * path, and sends 200 with that text, or 404 with no body when the reply is empty, as for an
 * unknown path; a JSONException's message becomes the reply. Rates load once from rates.txt, each
 * line split at its first two spaces and kept under its prefix as the other two fields joined by
 * '#'. Cards and callers stay in maps for this instance's life, and start() must run before the
 * app reads its host settings.
 */
public final class StubServer {

    private final HttpServer server;
    private final Map<String, String> rates = new TreeMap<>();
    private final Map<String, String[]> cards = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> callers = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        for (String line : read("rates.txt").split("\n")) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split(" ", 3);
                rates.put(fields[0], fields[1] + "#" + fields[2]);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        String origin = "http://127.0.0.1:" + stub.server.getAddress().getPort();
        for (String host : new String[]{"vvip.countries", "vvip.billing", "vvip.service", "vvip.balance"}) {
            System.setProperty(host, origin);
        }
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own call: the billing server sells a card with this PIN and balance. */
    public void addCard(String pin, String balance) {
        cards.put(pin, new String[]{String.valueOf(cards.size() + 1), balance});
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new TreeMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "UTF-8"));
        }
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), query);
        } catch (JSONException e) {
            answer = e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer.isEmpty() ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> query) throws JSONException {
        String caller = query.get("callerid");
        switch (path) {
            case "/rest/v2/all":
                return read("countries.json");
            case "/billing/api/rate_get":
                String prefix = query.get("prefix");
                for (int length = prefix.length(); length > 0; length--) {
                    if (rates.containsKey(prefix.substring(0, length))) {
                        return "<rate>" + rates.get(prefix.substring(0, length)) + "</rate>";
                    }
                }
                return "<error>Prefix was not found</error>";
            case "/billing/api/card_by_cli_update":
                String pin = query.get("pin");
                String[] card = cards.get(pin);
                if (card == null) {
                    return "<error>PIN number not found</error>";
                }
                if (Double.parseDouble(card[1]) == 0) {
                    return "<error>PIN number balance is zero</error>";
                }
                return "<page><status>ok</status><id>" + card[0] + "</id><cardgroup_id>1</cardgroup_id><balance>" + card[1]
                        + "</balance><balance_with_vat>" + card[1] + "</balance_with_vat><pin>" + pin + "</pin><number>" + (100000 + Integer.parseInt(card[0]))
                        + "</number></page>";
            case "/getCallerInfo.php":
                return callers.containsKey(caller) ? "Got Result<br>[" + callers.get(caller) + "]" : "0 results";
            case "/insertCard.php":
                callers.put(caller, card(new JSONObject().put("Caller_ID", caller).put("Card_Group_ID", query.get("groupid")), query));
                return "New record created successfully";
            case "/updateCaller.php":
                if (!callers.containsKey(caller)) {
                    return "0 results";
                }
                card(callers.get(caller).put("Card_Group_ID", query.get("cardgroupid")), query);
                return "Record updated successfully";
            case "/getCallerBalance.php":
                JSONObject found = callers.get(caller);
                return found == null ? "0 results" : "Got Result<br>[" + new JSONObject().put("Card_Balance", found.get("Card_Balance"))
                        .put("Card_Balance_VAT", found.get("Card_Balance_VAT")) + "]";
            default:
                return "";
        }
    }

    private static JSONObject card(JSONObject row, Map<String, String> query) throws JSONException {
        return row.put("Card_ID", query.get("cardid")).put("Card_Pin", query.get("cardpin")).put("Card_Number", query.get("cardnumber"))
                .put("Card_Balance", query.get("cardbalance")).put("Card_Balance_VAT", query.get("cardbalancevat"));
    }

    private static String read(String name) {
        InputStream in = StubServer.class.getResourceAsStream(name);
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.next();
        }
    }
}
