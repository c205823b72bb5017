/*
 * An Android screen that looks up a call rate for a digit prefix and lets the user jump to the
 * other app screens. onCreate picks one of three layouts from the screen's diagonal size, styles
 * the lookup widgets and keeps the result views hidden. The search button checks the input, builds
 * a billing rate URL, shows a blocking spinner and starts a background GET. The reply is parsed as
 * XML on the main thread, and its root text "rate#country" fills the result views. showProgress,
 * hideProgress and hideProgress2 share the progress dialog and the four result views, toggling the
 * views together with the dialog.
 */
package alritec.com.vvip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener {


    Button phoneBookButton;
    Button dialerButton;
    Button addCreditButton;
    Button historyButton;
    Button changeButton;
    Button searchButton;
    TextView ratesHeadingTextView;
    TextView countryHeadingTextView;
    TextView countryTextView;
    TextView rateHeadingTextView;
    TextView rateTextView;
    EditText searchViewEditText;
    ProgressDialog progressDialog;

    /**
     * Sent as the User-Agent header on every rate lookup request.
     */
    private final static String USER_AGENT = "Mozilla/5.0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The diagonal in inches is derived from pixels over dots per inch. For example, 1080x1920
        // at 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) is about 4.59, so the medium
        // layout is chosen.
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
        // The branches are tested in order, so exactly 4.0 inches gets the small layout and
        // exactly 5.0 gets the full one.
        if (screenInches <= 4.0) {
            setContentView(R.layout.activity_history_small);
        } else if (screenInches >= 4.0 && screenInches < 5.0) {
            setContentView(R.layout.activity_history_medium);
        } else if (screenInches >= 5.0) {
            setContentView(R.layout.activity_history);
        }

        // Each of the three layouts must define all of these ids, or the typeface and listener
        // calls below fail on a null view.
        phoneBookButton = findViewById(R.id.phoneBookButton);
        dialerButton = findViewById(R.id.dialerButton);
        addCreditButton = findViewById(R.id.addCreditButton);
        historyButton = findViewById(R.id.historyButton);
        changeButton = findViewById(R.id.changeButton);
        searchButton = findViewById(R.id.searchButton);
        ratesHeadingTextView = findViewById(R.id.ratesHeadingTextView);
        countryHeadingTextView = findViewById(R.id.countryHeadingTextView);
        countryTextView = findViewById(R.id.countryTextView);
        rateHeadingTextView = findViewById(R.id.rateHeadingTextView);
        rateTextView = findViewById(R.id.rateTextView);
        searchViewEditText = findViewById(R.id.searchViewEditText);

        progressDialog = new ProgressDialog(this);

        // Only the lookup widgets get the asset font; the navigation buttons keep their layout
        // styling.
        Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/Arcon-Regular.otf");
        ratesHeadingTextView.setTypeface(custom_font1);
        countryHeadingTextView.setTypeface(custom_font1);
        countryTextView.setTypeface(custom_font1);
        rateHeadingTextView.setTypeface(custom_font1);
        rateTextView.setTypeface(custom_font1);
        searchViewEditText.setTypeface(custom_font1);
        searchButton.setTypeface(custom_font1);

        // Results stay hidden until a lookup succeeds and hideProgress reveals them.
        countryHeadingTextView.setVisibility(View.INVISIBLE);
        countryTextView.setVisibility(View.INVISIBLE);
        rateHeadingTextView.setVisibility(View.INVISIBLE);
        rateTextView.setVisibility(View.INVISIBLE);

        phoneBookButton.setOnClickListener(this);
        dialerButton.setOnClickListener(this);
        addCreditButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Navigation finishes this screen before starting the target, so screens do not pile up;
        // the history button therefore restarts this screen with a fresh, empty state.
        switch (v.getId()) {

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
            case R.id.searchButton:
                // The length test uses the untrimmed text, so a single character such as "7" is
                // rejected with a toast, while "44" passes on to the digit check.
                if (searchViewEditText.getText().toString().length() > 1) {
                    if (searchViewEditText.getText().toString().trim().matches("^[0-9]*$")) {
                        try {
                            String phoneNumber = searchViewEditText.getText().toString().trim();
                            // The trimmed input holds only digits here, so it is put into the
                            // prefix parameter without any escaping; for example, "4420" gives
                            // prefix=4420.
                            String url = Hosts.billing() + "/billing/api/rate_get?u=admin&username=SAMPLEUSER&prefix=%s&by_full_dst=1";
                            url = String.format(url, phoneNumber);
                            // The spinner is shown before the task starts and cannot be cancelled
                            // by the user, so it stays up until onPostExecute dismisses it through
                            // hideProgress or hideProgress2.
                            showProgress();
                            sendGET(url);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        searchViewEditText.requestFocus();
                        searchViewEditText.setError("Please enter a valid Mobile Number");
                    }
                } else {
                    Toast.makeText(getBaseContext(), "Please enter a correct number", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    // HTTP GET request
    public void sendGET(String paramURL) throws IOException {
        // doInBackground runs off the main thread and returns the body, and onPostExecute receives
        // it on the main thread, which is why it can update the views directly.
        class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                // On an IOException this empty string is returned, and parsing it later throws a
                // SAXException, which hides the results.
                String response = "";
                try {
                    String paramURL = params[0];
                    System.out.println("paramURL: " + paramURL);
                    URL url = new URL(paramURL);
                    System.out.println("URL: " + url.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // optional default is GET
                    urlConnection.setRequestMethod("GET");

                    //add request header
                    urlConnection.setRequestProperty("User-Agent", USER_AGENT);

                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so the lines are joined without separators; that
                    // is harmless for the XML parsed afterwards.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    Log.e("Response 1: ", result.toString());
                    response = result.toString();
                    urlConnection.disconnect();
                    return response;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                System.out.println(result);
                // A new factory and builder are made for each response; none are kept between
                // lookups.
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    // never resolve external entities from the response
                    db.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            // An empty source is substituted for any external entity, so a DOCTYPE
                            // in the reply cannot make the parser fetch files or URLs.
                            return new InputSource(new StringReader(""));
                        }
                    });
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(result));
                    try {
                        Document doc = db.parse(is);
                        // getTextContent joins all text under the root element, so the checks
                        // below search the whole reply.
                        String message = doc.getDocumentElement().getTextContent();
                        System.out.println("Message: " + message);
                        // The two known failure texts are tested before the "#" case, so a failure
                        // message is never split as a rate.
                        if (message.contains("Prefix was not found")) {
                            hideProgress2();
                            Toast.makeText(getBaseContext(), "Prefix was not Found", Toast.LENGTH_SHORT).show();
                        } else if (message.contains("Rate was not found")) {
                            hideProgress2();
                            Toast.makeText(getBaseContext(), "Rate was not Found", Toast.LENGTH_SHORT).show();
                        } else if (message.contains("#")) {
                            hideProgress();
                            // For example, "0.0250#United Kingdom" shows "$0.0250" as the rate and
                            // "United Kingdom" as the country.
                            String[] rateAndCountry = message.trim().split("#");
                            rateTextView.setText("$" + rateAndCountry[0]);
                            countryTextView.setText(rateAndCountry[1]);
                            // The input is cleared only after a successful lookup; after a failure
                            // the digits stay so the user can edit them.
                            searchViewEditText.setText("");
                        } else {
                            // a reply without "rate#country" is unreadable too
                            hideProgress2();
                        }
                    } catch (SAXException | IOException e1) {
                        // an unreadable response only closes the progress dialog
                        hideProgress2();
                    }
                } catch (ParserConfigurationException e) {
                    // no parser available; nothing is shown
                }
            }
        }
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute(paramURL);
    }
    /**
     * Success path: the spinner closes and all four result views are revealed at once.
     */
    private void hideProgress() {
        progressDialog.dismiss();
        countryHeadingTextView.setVisibility(View.VISIBLE);
        countryTextView.setVisibility(View.VISIBLE);
        rateHeadingTextView.setVisibility(View.VISIBLE);
        rateTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Failure path: the spinner closes while the result views stay hidden, so no stale rate
     * remains visible.
     */
    private void hideProgress2() {
        progressDialog.dismiss();
        countryHeadingTextView.setVisibility(View.INVISIBLE);
        countryTextView.setVisibility(View.INVISIBLE);
        rateHeadingTextView.setVisibility(View.INVISIBLE);
        rateTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * The dialog is configured again on each search, and earlier results are hidden while the
     * request runs.
     */
    private void showProgress() {
        progressDialog.setMessage("Please Wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        countryHeadingTextView.setVisibility(View.INVISIBLE);
        countryTextView.setVisibility(View.INVISIBLE);
        rateHeadingTextView.setVisibility(View.INVISIBLE);
        rateTextView.setVisibility(View.INVISIBLE);
    }
}
