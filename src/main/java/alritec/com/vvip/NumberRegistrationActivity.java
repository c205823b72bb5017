/*
 * Registers the user's phone number. On resume it either jumps to DialerActivity when a number is
 * already saved in shared preferences, or fetches a country list over HTTP and fills an
 * autocomplete field with "Name (+code)" entries. Picking an entry copies its calling code into
 * the code field, and the Next button validates the input before handing the full number to
 * VerificationActivity. The country field, the number field and the button start disabled, and
 * only the country list's result handler enables them. A second GET path checks a number against a
 * server reply, then either saves it and goes to the dialer or starts verification.
 */
package alritec.com.vvip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NumberRegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Sent as the User-Agent header on both GET requests.
     */
    private static final String USER_AGENT = "Mozilla/5.0";
    TextView selectCountryTextView;
    AutoCompleteTextView countryNameEditText;
    TextView countryCodeTextView;
    EditText phoneNumberTextView;
    TextView termsAndConditionTextView, termsAndConditionTextView2;
    Button nextButton;
    ProgressBar progressBar, progressBar2;
    /**
     * Spinner dialog built in onCreate, configured and shown by showProgress, and closed by
     * hideProgress.
     */
    ProgressDialog progressDialog;
    /**
     * Public keys for intent extras; onClick and the retrieve handler use the same literal strings
     * "phonenumber" and "method".
     */
    public static final String INTENT_PHONENUMBER = "phonenumber";
    public static final String INTENT_METHOD = "method";
    public static final String SMS = "sms";
    public static final String FLASHCALL = "flashcall";
    /**
     * Holds the saved number copied in by getPhoneNumberSharedPreferences; it stays null until a
     * saved value is found.
     */
    String phoneNumber;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pick a layout by the screen's diagonal size in inches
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
        // Worked example: 1080x1920 pixels at 480 dpi gives 2.25 by 4.0 inches, a diagonal of
        // sqrt(21.06), about 4.59, so the medium layout is used. A diagonal of exactly 4 takes the
        // small layout because that branch is tested first.
        if (screenInches <= 4) {
            setContentView(R.layout.activity_number_registration_small);
        } else if (screenInches >= 4 && screenInches < 5) {
            setContentView(R.layout.activity_number_registration_medium);
        } else if (screenInches >= 5) {
            setContentView(R.layout.activity_number_registration);
        }
        nextButton = findViewById(R.id.nextButton);
        selectCountryTextView = findViewById(R.id.selectCountryTextView);
        countryNameEditText = findViewById(R.id.countryNameEditText);
        countryCodeTextView = findViewById(R.id.countryCodeEditText);
        phoneNumberTextView = findViewById(R.id.phoneNumberEditText);
        termsAndConditionTextView = findViewById(R.id.termsAndConditionTextView1);
        termsAndConditionTextView2 = findViewById(R.id.termsAndConditionTextView2);
        progressBar = findViewById(R.id.progressBar);
        progressBar2 = findViewById(R.id.progressBar2);
        progressDialog = new ProgressDialog(NumberRegistrationActivity.this);
        // The second progress bar stays hidden, while the first remains visible until a country
        // list response arrives.
        progressBar2.setVisibility(View.INVISIBLE);


        Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/Arcon-Regular.otf");
        SpannableStringBuilder str0 = new SpannableStringBuilder("Terms and Conditions");
        // The span ends, 20 and 14, are the lengths of the two phrases, so each whole title is
        // bold; append keeps the spans, which leaves the joining " and " plain.
        str0.setSpan(new StyleSpan(Typeface.BOLD), 0, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder str1 = new SpannableStringBuilder("Privacy Policy");
        str1.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectCountryTextView.setTypeface(custom_font1);
        countryNameEditText.setTypeface(custom_font1);
        countryCodeTextView.setTypeface(custom_font1);
        phoneNumberTextView.setTypeface(custom_font1);
        termsAndConditionTextView.setTypeface(custom_font1);
        termsAndConditionTextView2.setTypeface(custom_font1);
        nextButton.setTypeface(custom_font1);
        termsAndConditionTextView2.setText(str0.append(" and ").append(str1));
        nextButton.setOnClickListener(this);
        // Input stays disabled until sendGET's result handler has parsed a country list and
        // enabled these three views.
        nextButton.setEnabled(false);
        countryNameEditText.setEnabled(false);
        phoneNumberTextView.setEnabled(false);
        countryNameEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                if (countryNameEditText.getText().toString().length() > 1) {
                    // Items look like "Country (+code)"
                    String[] nameAndCode = countryNameEditText.getText().toString().split("\\+");
                    // Entries built in sendGET always contain "(+", so the split yields a second
                    // part: for "Name (+12)" it gives "12)", then "12", and the code field shows
                    // "+12".
                    String code = nameAndCode[1].replace(")", "");
                    countryCodeTextView.setText("+" + code);
                }
            }
        });

        phoneNumberTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Colors the button orange once the number has two or more characters and grey
                // when it is empty; a single character leaves the previous color in place.
                if (phoneNumberTextView.getText().toString().length() > 1) {
                    nextButton.setBackgroundColor(Color.parseColor("#FF3501"));
                } else if (phoneNumberTextView.getText().toString().length() < 1) {
                    nextButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A saved number skips registration entirely; finish runs before startActivity so back
        // does not return to this screen.
        if (getPhoneNumberSharedPreferences()) {
            finish();
            startActivity(new Intent(getBaseContext(), DialerActivity.class));
        }
        else{
            // Otherwise the country list is fetched again on every resume and all three fields are
            // cleared, so coming back to this screen discards partly typed input.
            String url = String.format(Hosts.countries() + "/rest/v2/all");
            try {
                sendGET(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            countryNameEditText.setText("");
            countryCodeTextView.setText("");
            phoneNumberTextView.setText("");
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Only up or move events while an EditText has focus are handled, and web views are
        // excluded by their class name.
        if (v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the same parent coordinates as getLeft and
            // getTop. For a view at screen x 100 with left 20, a touch at raw x 90 gives x 10,
            // which is left of 20, so the keyboard is hidden.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            // Hide the keyboard when touching outside the focused field
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                hideKeyboard(this);
        }
        return super.dispatchTouchEvent(event);
    }


    /**
     * Uses the window's decor view token, so it works whichever field has focus; a null activity
     * or window does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard using the given field's window token; a null field does nothing.
     */
    public void hideSoftKeyboard(EditText editText) {
        if (editText != null) {
            InputMethodManager inputManager = (InputMethodManager) NumberRegistrationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                if (validation()) {
                    // The dialog is shown and dismissed within this same click, before the
                    // activity finishes.
                    showProgress();
                    String number;
                    // Drop a leading zero before prefixing the country code
                    if (phoneNumberTextView.getText().toString().toCharArray()[0] == '0') {
                        number = phoneNumberTextView.getText().toString().substring(1);
                    } else
                        number = phoneNumberTextView.getText().toString();
                    System.out.println("Number: " + number);
                    Intent intent = new Intent(getBaseContext(), VerificationActivity.class);
                    // The full number is the code text, which includes its "+", followed by the
                    // number.
                    intent.putExtra("phonenumber", countryCodeTextView.getText().toString() + number);
                    intent.putExtra("method", "SMS");
                    hideKeyboard(NumberRegistrationActivity.this);

                    hideProgress();
                    finish();
                    startActivity(intent);

                }
                break;
        }
    }

    /**
     * Returns true only when the country text and the number both have more than one character, a
     * country code was chosen from the list, and the number is not rejected. A number is rejected
     * if its trimmed text has a non-digit. If either field has exactly one character, or no code
     * was chosen, the outer checks reach only the country-code branch, and the result stays false.
     */
    public boolean validation() {
        boolean result = false;
        if (countryNameEditText.getText().toString().length() > 1 && phoneNumberTextView.getText().toString().length() > 1 && countryCodeTextView.getText().toString().length() > 0) {
            // After trimming, only digits pass, so a "+", dashes or inner spaces fail. Leading or
            // trailing spaces pass the check but remain in the untrimmed text that onClick sends.
            if (!phoneNumberTextView.getText().toString().trim().matches("^[0-9]*$")) {
                phoneNumberTextView.requestFocus();
                phoneNumberTextView.setError("Please enter a valid Mobile Number");
            } else
                result = true;
        } else if (countryNameEditText.getText().toString().length() < 1) {
            countryNameEditText.requestFocus();
            countryNameEditText.setError("Please choose a Country first");
        } else if (phoneNumberTextView.getText().toString().length() < 1) {
            phoneNumberTextView.requestFocus();
            phoneNumberTextView.setError("Please enter your Mobile Number first");
        } else if (countryCodeTextView.getText().toString().length() < 1) {
            countryCodeTextView.requestFocus();
            countryCodeTextView.setError("Please choose a Country first");
        }
        return result;
    }


    /**
     * Runs the GET on an AsyncTask so the network read happens off the main thread, and fills the
     * country autocomplete on the main thread in onPostExecute. The method returns at once, and
     * its own body throws no IOException.
     */
    public void sendGET(String paramURL) throws IOException {
        class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... strings) {
                try {
                    String paramURL = strings[0];
                    System.out.println("paramURL: " + paramURL);
                    URL url = new URL(paramURL);
                    System.out.println("URL: " + url.toString());
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setRequestProperty("User-Agent", USER_AGENT);
                    // A status of 400 or above, like an IOException, gives a null result, which
                    // makes onPostExecute do nothing: the progress bar stays visible and the
                    // inputs stay disabled.
                    if (httpURLConnection.getResponseCode() < 400) {
                        InputStream responseStream = new BufferedInputStream(httpURLConnection.getInputStream());
                        BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                        String inputString;
                        StringBuilder stringBuilder = new StringBuilder();
                        while ((inputString = responseStreamReader.readLine()) != null) {
                            stringBuilder.append(inputString);
                        }
                        Log.e("Response 1: ", stringBuilder.toString());
                        httpURLConnection.disconnect();
                        return stringBuilder.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s != null) {
                    System.out.println(s);
                    System.out.println("Got Inside");
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        List<String> arrayList = new ArrayList<>();
                        // Each entry needs a "name" string and a "callingCodes" array; only the
                        // first calling code is used, and entries with an empty array are left
                        // out. An empty JSON array leaves the inputs disabled, because the
                        // enabling calls sit inside this loop.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String name = jsonArray.getJSONObject(i).getString("name");
                            int countCallingCodes = jsonArray.getJSONObject(i).getJSONArray("callingCodes").length();
                            if (countCallingCodes > 0) {
                                String callingCode = jsonArray.getJSONObject(i).getJSONArray("callingCodes").getString(0);
                                String country = name + " (+" + callingCode + ")";
                                arrayList.add(country);
                            }
                            String[] items = arrayList.toArray(new String[arrayList.size()]);
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(NumberRegistrationActivity.this.getBaseContext(), android.R.layout.simple_dropdown_item_1line, items);
                            countryNameEditText.setEnabled(true);
                            phoneNumberTextView.setEnabled(true);
                            nextButton.setEnabled(true);
                            // A threshold of 1 shows suggestions after the first typed character.
                            countryNameEditText.setThreshold(1);
                            countryNameEditText.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Hidden after any non-null response, even when parsing failed.
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

        }


        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute(paramURL);


    }

    /**
     * The spinner cannot be dismissed by back or outside touches, so it stays until hideProgress
     * is called.
     */
    private void showProgress() {
        progressDialog.setMessage("Please Wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void hideProgress() {
        progressDialog.dismiss();
    }


    /**
     * Sends a GET whose body decides the next screen: a body containing "Got Result" saves the
     * number and opens DialerActivity, and anything else opens VerificationActivity. Failures
     * leave the body empty, so they take the verification path.
     */
    public void sendGETforRetrieve(String paramURL) throws IOException {
        class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... strings) {
                String response = "";
                try {
                    String paramURL = strings[0];
                    URL url = new URL(paramURL);
                    System.out.println("URL: " + url.toString());
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setRequestProperty("User-Agent", USER_AGENT);
                    // Unlike sendGET, no status check is made here; an error status makes
                    // getInputStream throw, which is caught and leaves the response empty.
                    InputStream responseStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                    String inputString;
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((inputString = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(inputString);
                    }
                    Log.e("Response 1: ", stringBuilder.toString());
                    response = stringBuilder.toString();
                    httpURLConnection.disconnect();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s.contains("Got Result")) {
                    System.out.println(s);
                    Toast.makeText(getBaseContext(), "Number already Verified", Toast.LENGTH_SHORT).show();
                    // Saved as the code without "+" followed by the number exactly as typed, so
                    // "+12" and "0345" store "120345"; the leading zero is not dropped here.
                    savePhoneNumberSharedPreferences(countryCodeTextView.getText().toString().replace("+","")+phoneNumberTextView.getText().toString());
                    finish();
                    startActivity(new Intent(getBaseContext(), DialerActivity.class));
                } else {
                    Intent intent = new Intent(getBaseContext(), VerificationActivity.class);
                    // Here the code keeps its "+", and a leading zero on the number is kept as
                    // typed.
                    intent.putExtra("phonenumber", countryCodeTextView.getText().toString() + phoneNumberTextView.getText().toString());
                    intent.putExtra("method", "SMS");
                    hideKeyboard(NumberRegistrationActivity.this);
                    finish();
                    startActivity(intent);

                }
                // Runs after either branch, once finish and startActivity have been called.
                hideProgress();
            }
        }

        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute(paramURL);


    }

    /**
     * commit writes synchronously; the file "com.example.vvip" and the key "Phone Number" must
     * match getPhoneNumberSharedPreferences.
     */
    public void savePhoneNumberSharedPreferences(String phoneNumber) {
        SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("com.example.vvip", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("Phone Number", phoneNumber).commit();

    }

    /**
     * Reports whether a number is saved and, if so, copies it into phoneNumber; onResume uses the
     * result to skip registration.
     */
    public boolean getPhoneNumberSharedPreferences() {
        boolean result = false;
        SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("com.example.vvip", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("Phone Number", null) != null) {
            phoneNumber = sharedPreferences.getString("Phone Number", null);
            result = true;
        }
        return result;

    }


    /**
     * Resolves a host name on the calling thread, giving true when the lookup succeeds and false
     * when any exception is thrown.
     */
    public boolean isInternetAvailable() {
        boolean result = false;
        try {
            InetAddress address = InetAddress.getByName("google.com");
            if (!address.equals("")) {
                result = true;
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }
}
