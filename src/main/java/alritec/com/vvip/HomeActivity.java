/*
 * Home screen that shows calling rates and fetches the caller's card balance from a remote
 * service. onCreate binds the views, applies one asset font to them and registers the activity as
 * the click listener for the six navigation buttons. It then reads the stored phone number and
 * builds the balance URL, so the preference read must come first. sendGET2 runs the HTTP GET on a
 * background thread, and onPostExecute parses the JSON reply on the UI thread and writes the
 * balance into balanceTextView2. Each navigation button finishes this activity before starting the
 * target screen.
 */
package alritec.com.vvip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Every one of these buttons is routed through onClick, because onCreate sets this activity as
     * their shared listener.
     */
    Button homeButton, phoneBookButton, dialerButton, addCreditButton, historyButton, allButton;
    TextView homeTextView, callingRatesTextView, rate1TextView, rate1TextView2, rate2TextView, rate2TextView2, rate3TextView, rate3TextView2, lastRechargeTextView, lastRechargeTextView2, balanceTextView, balanceTextView2;
    /**
     * Set only by getPhoneNumberSharedPreferences; with no stored number it stays null, and
     * String.format then writes the text "null" into the callerid query.
     */
    String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        homeButton = findViewById(R.id.homeButton);
        phoneBookButton = findViewById(R.id.phoneBookButton);
        dialerButton = findViewById(R.id.dialerButton);
        addCreditButton = findViewById(R.id.addCreditButton);
        historyButton = findViewById(R.id.historyButton);
        allButton = findViewById(R.id.allButton);

        homeTextView = findViewById(R.id.homeTextView);
        callingRatesTextView = findViewById(R.id.callingRatesTextView);
        rate1TextView = findViewById(R.id.rate1TextView);
        rate1TextView2 = findViewById(R.id.rate1TextView2);
        rate2TextView = findViewById(R.id.rate2TextView);
        rate2TextView2 = findViewById(R.id.rate2TextView2);
        rate3TextView = findViewById(R.id.rate3TextView);
        rate3TextView2 = findViewById(R.id.rate3TextView2);
        lastRechargeTextView = findViewById(R.id.lastRecharge1TextView);
        lastRechargeTextView2 = findViewById(R.id.lastRecharge1TextView2);
        balanceTextView = findViewById(R.id.balance1TextView);
        balanceTextView2 = findViewById(R.id.balance1TextView2);

        // A single Typeface is loaded from assets and reused for every styled view rather than
        // being loaded once per view.
        Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/Arcon-Regular.otf");
        homeTextView.setTypeface(custom_font1);
        callingRatesTextView.setTypeface(custom_font1);
        rate1TextView.setTypeface(custom_font1);
        rate1TextView2.setTypeface(custom_font1);
        rate2TextView.setTypeface(custom_font1);
        rate2TextView2.setTypeface(custom_font1);
        rate3TextView.setTypeface(custom_font1);
        rate3TextView2.setTypeface(custom_font1);
        allButton.setTypeface(custom_font1);
        lastRechargeTextView.setTypeface(custom_font1);
        lastRechargeTextView2.setTypeface(custom_font1);
        balanceTextView.setTypeface(custom_font1);
        balanceTextView2.setTypeface(custom_font1);

        homeButton.setOnClickListener(this);
        phoneBookButton.setOnClickListener(this);
        dialerButton.setOnClickListener(this);
        addCreditButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        allButton.setOnClickListener(this);

        // Must run before the URL is formatted, since the URL embeds phoneNumber.
        getPhoneNumberSharedPreferences();
        try {
            // Hosts.balance() gives the base address and phoneNumber fills %s; for example, a
            // stored number 12345 yields callerid=12345 in the query.
            String url = String.format(Hosts.balance() + "/getCallerBalance.php?callerid=%s&cardpin=CARD_PIN",phoneNumber);
            // Returns as soon as the task starts; the balance text is filled in later by
            // onPostExecute.
            sendGET2(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a non-null value is stored under the "Phone Number" key; otherwise
     * phoneNumber keeps its previous value.
     */
    public boolean getPhoneNumberSharedPreferences() {
        boolean flag = false;
        SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("com.example.vvip", Context.MODE_PRIVATE);
        if(sharedPreferences.getString("Phone Number", null) != null){
            phoneNumber = sharedPreferences.getString("Phone Number", null);
            flag = true;
        }

        return flag;
    }

    @Override
    public void onClick(View v) {
        // Each case calls finish before startActivity, so this screen does not stay on the back
        // stack; the home case starts a new HomeActivity, which reruns onCreate and fetches the
        // balance again.
        switch (v.getId()){
            case R.id.homeButton:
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

            // The all button opens the same HistoryActivity as the history button.
            case R.id.allButton:
                finish();
                startActivity(new Intent(getBaseContext(), HistoryActivity.class));
                break;
        }
    }

    /**
     * Called after permission request 123 is granted; the body runs only when
     * Utility.checkPermission agrees.
     */
    public void callIntent() {
        if (Utility.checkPermission(HomeActivity.this))
        {
        }
    }

    private boolean isTelephonyEnabled(){
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // True only when a TelephonyManager is available and the SIM reports SIM_STATE_READY; a
        // missing or locked SIM gives false.
        return tm != null && tm.getSimState()==TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 123 is handled; results for any other code are ignored.
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callIntent();

                } else {
                    Toast.makeText(getBaseContext(), "Permission not Granted", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    /**
     * Sent as the User-Agent header on every balance request.
     */
    private static final String USER_AGENT = "Mozilla/5.0";
    public void sendGET2(String paramURL) throws IOException {
        // A local class, so onPostExecute can reach balanceTextView2 through the enclosing
        // activity.
        class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                // Starts empty, so if an IOException occurs an empty string reaches onPostExecute,
                // which skips parsing because it lacks "Got Result".
                String response = "";
                HttpURLConnection urlConnection;
                try{
                    String paramURL = params[0];
                    URL url = new URL(paramURL);
                    System.out.println("URL: "+url.toString());
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("User-Agent", USER_AGENT);
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    BufferedReader rd = new BufferedReader(new InputStreamReader(in));

                    String inputString;
                    StringBuilder builder = new StringBuilder();
                    // readLine drops line breaks, so a multi-line body is joined without
                    // separators; "Got Result<br>" on one line followed by "[...]" on the next
                    // becomes "Got Result<br>[...]", which the later replace still strips.
                    while ((inputString = rd.readLine()) != null) {
                        builder.append(inputString);
                    }
                    Log.e("Response 1: ", builder.toString());
                    response = builder.toString();
                    // Reached only on success; the catch path returns without calling disconnect.
                    urlConnection.disconnect();
                    return response;
                }catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the UI thread, which is what allows the TextView update
                // below.
                if(result.contains("Got Result")){
                    // Strip the status prefix so only the JSON array remains
                    String json_string = result.replace("Got Result<br>","");
                    try {
                        // Expects an array of objects that each hold Card_Balance and
                        // Card_Balance_VAT; a missing key throws JSONException, which is caught
                        // and leaves the balance text unchanged.
                        JSONArray arr = new JSONArray(json_string);
                        for(int i=0; i<arr.length(); i++){
                            String card_balance = arr.getJSONObject(i).getString("Card_Balance");
                            String card_balance_VAT = arr.getJSONObject(i).getString("Card_Balance_VAT");
                            System.out.println("Card Balance: "+card_balance);
                            System.out.println("Card Balance VAT: "+card_balance_VAT);
                            // Each element overwrites the text, so the last one wins: elements
                            // with balances 5.00 and 7.50 show "$7.50". The VAT figure is only
                            // printed.
                            balanceTextView2.setText("$" + card_balance);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // An AsyncTask instance can execute only once, so each sendGET2 call creates a new task.
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute(paramURL);
    }
}
