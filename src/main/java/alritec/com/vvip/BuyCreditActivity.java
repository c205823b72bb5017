/*
 * Lets a user type a 12-digit card PIN and load its balance for the phone number stored in shared
 * preferences. Keystrokes go into one hidden EditText. onTextChanged copies its text into twelve
 * visible boxes, one character per box, and onKey handles delete. Focus on any box is sent back to
 * the hidden field. On submit, sendGET queries the billing host; when its XML reply names a usable
 * card, sendGET3 checks the caller on the service host and sendGET2 then updates or inserts the
 * card record. showProgress hides the form behind a spinner that cannot be canceled, and
 * hideProgress restores it.
 */
package alritec.com.vvip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;


/**
 * The activity serves as its own click, focus, key and text listener, so every handler below tells
 * its views apart by view id.
 */
public class BuyCreditActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    /**
     * Sent as the User-Agent header by all four request methods below.
     */
    private static final String USER_AGENT = "Mozilla/5.0";
    /**
     * The five navigation buttons each finish this activity in onClick; submitButton starts the
     * PIN request chain.
     */
    Button phoneBookButton, dialerButton, addCreditButton, historyButton, changeButton, submitButton;
    TextView pinTextView1, pinTextView2, addCreditTextView;
    /**
     * Twelve single-character display boxes. Joined in order by getPinfromEditTexts, they give the
     * PIN that submit sends.
     */
    EditText codeEditText1, codeEditText2, codeEditText3, codeEditText4, codeEditText5, codeEditText6, codeEditText7, codeEditText8, codeEditText9, codeEditText10, codeEditText11, codeEditText12;
    /**
     * Created once in onCreate and reused by showProgress and hideProgress on every submit.
     */
    ProgressDialog progressDialog;
    /**
     * Filled by getPhoneNumberSharedPreferences on submit. The request callbacks read this field
     * when they build their URLs, so it must be set before sendGET runs.
     */
    String phoneNumber;
    /**
     * Hidden and shown together with the PIN form by showProgress and hideProgress; lockImageView
     * also changes image in onTextChanged.
     */
    ImageView lockImageView, horizontalLineAbove, horizontalLineBelow;

    /**
     * The real input target. It holds the whole typed PIN, and the visible boxes only mirror its
     * characters.
     */
    EditText mPinHiddenEditText;

    /**
     * The content view must be set before the findViewById calls, because the views exist only
     * after MainLayout inflates one of its three layouts. Each of those layouts must define every
     * id looked up here, or the matching field stays null and the first call on it fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(new MainLayout(this,null));

        phoneBookButton = findViewById(R.id.phoneBookButton);
        dialerButton = findViewById(R.id.dialerButton);
        addCreditButton = findViewById(R.id.addCreditButton);
        historyButton = findViewById(R.id.historyButton);
        changeButton = findViewById(R.id.changeButton);
        submitButton = findViewById(R.id.submitButton);
        pinTextView1 = findViewById(R.id.pinTextView1);
        pinTextView2 = findViewById(R.id.pinTextView2);
        addCreditTextView = findViewById(R.id.addCreditTextView);
        codeEditText1 = findViewById(R.id.codeEditText1);
        codeEditText2 = findViewById(R.id.codeEditText2);
        codeEditText3 = findViewById(R.id.codeEditText3);
        codeEditText4 = findViewById(R.id.codeEditText4);
        codeEditText5 = findViewById(R.id.codeEditText5);
        codeEditText6 = findViewById(R.id.codeEditText6);
        codeEditText7 = findViewById(R.id.codeEditText7);
        codeEditText8 = findViewById(R.id.codeEditText8);
        codeEditText9 = findViewById(R.id.codeEditText9);
        codeEditText10 = findViewById(R.id.codeEditText10);
        codeEditText11 = findViewById(R.id.codeEditText11);
        codeEditText12 = findViewById(R.id.codeEditText12);
        lockImageView = findViewById(R.id.lockImageView);
        horizontalLineAbove = findViewById(R.id.horizontalLineAbove);
        horizontalLineBelow = findViewById(R.id.horizontalLineBelow);
        mPinHiddenEditText = findViewById(R.id.pin_hidden_edittext);

        progressDialog = new ProgressDialog(this);

        // One typeface asset is loaded once and shared by the submit button, both labels and all
        // twelve boxes.
        Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/Arcon-Regular.otf");

        submitButton.setTypeface(custom_font1);
        pinTextView1.setTypeface(custom_font1);
        pinTextView2.setTypeface(custom_font1);
        addCreditTextView.setTypeface(custom_font1);
        codeEditText1.setTypeface(custom_font1);
        codeEditText2.setTypeface(custom_font1);
        codeEditText3.setTypeface(custom_font1);
        codeEditText4.setTypeface(custom_font1);
        codeEditText5.setTypeface(custom_font1);
        codeEditText6.setTypeface(custom_font1);
        codeEditText7.setTypeface(custom_font1);
        codeEditText8.setTypeface(custom_font1);
        codeEditText9.setTypeface(custom_font1);
        codeEditText10.setTypeface(custom_font1);
        codeEditText11.setTypeface(custom_font1);
        codeEditText12.setTypeface(custom_font1);

        // Must run after the fields are assigned, since it registers listeners on them.
        setPINListeners();

        phoneBookButton.setOnClickListener(this);
        dialerButton.setOnClickListener(this);
        addCreditButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        // Stays disabled until onTextChanged sees exactly 12 characters in the hidden field.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
    }

    /**
     * Hides the keyboard when a touch-up or move event lands outside the focused EditText. It then
     * always passes the event on, so normal touch handling still happens. Editors whose class
     * belongs to android.webkit are left alone, and down events never trigger the check.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts raw screen coordinates into the coordinates of the view's parent by
            // subtracting the view's screen offset and adding its left edge. Example: a view at
            // left 40, inside a parent whose origin is at screen x 10, sits at screen x 50. A
            // touch at raw x 300 gives 300 + 40 - 50 = 290, which is then compared with left 40
            // and with right.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                hideKeyboard(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Static, so any activity can call it. The null checks skip the call when there is no window
     * or decor view. Using the decor view's window token hides the keyboard whichever view holds
     * focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * The hidden field gets the text watcher and the key listener. Each box gets the focus
     * listener, so tapping it reroutes input to the hidden field. The boxes also get the key
     * listener, but onKey acts only for the hidden field's id.
     */
    private void setPINListeners() {
        mPinHiddenEditText.addTextChangedListener(this);

        codeEditText1.setOnFocusChangeListener(this);
        codeEditText2.setOnFocusChangeListener(this);
        codeEditText3.setOnFocusChangeListener(this);
        codeEditText4.setOnFocusChangeListener(this);
        codeEditText5.setOnFocusChangeListener(this);
        codeEditText6.setOnFocusChangeListener(this);
        codeEditText7.setOnFocusChangeListener(this);
        codeEditText8.setOnFocusChangeListener(this);
        codeEditText9.setOnFocusChangeListener(this);
        codeEditText10.setOnFocusChangeListener(this);
        codeEditText11.setOnFocusChangeListener(this);
        codeEditText12.setOnFocusChangeListener(this);

        codeEditText1.setOnKeyListener(this);
        codeEditText2.setOnKeyListener(this);
        codeEditText3.setOnKeyListener(this);
        codeEditText4.setOnKeyListener(this);
        codeEditText5.setOnKeyListener(this);
        codeEditText6.setOnKeyListener(this);
        codeEditText7.setOnKeyListener(this);
        codeEditText8.setOnKeyListener(this);
        codeEditText9.setOnKeyListener(this);
        codeEditText10.setOnKeyListener(this);
        codeEditText11.setOnKeyListener(this);
        codeEditText12.setOnKeyListener(this);
        mPinHiddenEditText.setOnKeyListener(this);

        // Initial focus is requested on a label rather than on a box; a box taking focus would
        // trigger onFocusChange and show the keyboard.
        pinTextView1.requestFocus();
    }

    /**
     * Does nothing for a null field. Otherwise it asks the input method to show the keyboard for
     * that field, with no extra flags.
     */
    public void showSoftKeyboard(EditText mEditText) {
        if (mEditText != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(mEditText, 0);
        }
    }

    /**
     * Uses the field's window token, so the keyboard is hidden for the whole window, not just for
     * that field.
     */
    public void hideSoftKeyboard(EditText mEditText) {
        if (mEditText != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * All twelve cases do the same thing: a box that gains focus hands it to the hidden field and
     * shows the keyboard, so typing always lands in one place. Losing focus, and any view not
     * listed, is ignored. A new box needs its own case here and a listener in setPINListeners.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int id = view.getId();
        switch (id) {
            // Code Edit Texts
            case R.id.codeEditText1:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.codeEditText2:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.codeEditText3:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.codeEditText4:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.codeEditText5:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.codeEditText6:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.codeEditText7:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.codeEditText8:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.codeEditText9:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.codeEditText10:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.codeEditText11:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.codeEditText12:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both focusable flags are set first because requestFocus fails on a view that cannot take
     * focus in the current mode, such as touch mode.
     */
    public static void setFocus(EditText editText) {
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }

    /**
     * Only key-down events on the hidden field are handled. Every other key returns false, so the
     * platform inserts typed characters into the hidden field as usual.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            int id = view.getId();
            switch (id) {
                case R.id.pin_hidden_edittext:
                    // Delete is handled by hand. The box at the current length is cleared, then
                    // the last character is removed from the hidden field, which fires
                    // onTextChanged for the shorter text. Returning true consumes the key, so the
                    // field does not delete a second character on its own. Example: with 5
                    // characters, codeEditText5 is cleared and the text becomes its first 4.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (mPinHiddenEditText.getText().length() == 12)
                            codeEditText12.setText("");
                        else if (mPinHiddenEditText.getText().length() == 11)
                            codeEditText11.setText("");
                        else if (mPinHiddenEditText.getText().length() == 10)
                            codeEditText10.setText("");
                        else if (mPinHiddenEditText.getText().length() == 9)
                            codeEditText9.setText("");
                        else if (mPinHiddenEditText.getText().length() == 8)
                            codeEditText8.setText("");
                        else if (mPinHiddenEditText.getText().length() == 7)
                            codeEditText7.setText("");
                        else if (mPinHiddenEditText.getText().length() == 6)
                            codeEditText6.setText("");
                        else if (mPinHiddenEditText.getText().length() == 5)
                            codeEditText5.setText("");
                        else if (mPinHiddenEditText.getText().length() == 4)
                            codeEditText4.setText("");
                        else if (mPinHiddenEditText.getText().length() == 3)
                            codeEditText3.setText("");
                        else if (mPinHiddenEditText.getText().length() == 2)
                            codeEditText2.setText("");
                        else if (mPinHiddenEditText.getText().length() == 1)
                            codeEditText1.setText("");
                        // This guard stops subSequence from getting an end of -1 when delete is
                        // pressed on empty text.
                        if (mPinHiddenEditText.length() > 0)
                            mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0, mPinHiddenEditText.length() - 1));
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Redraws the boxes from the hidden field's full text s after each change. First every box
     * loses touch focusability. Then the branch for length n writes character n-1 into box n,
     * clears boxes n+1 to 12 and focuses box n+1, whose focus listener hands focus back to the
     * hidden field. Example: s is "305", length 3, so box 3 shows "5", boxes 4 to 12 are emptied
     * and box 4 is focused. Lengths over 12 match no branch and leave the boxes as they were.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setDefaultPinBackground(codeEditText1);
        setDefaultPinBackground(codeEditText2);
        setDefaultPinBackground(codeEditText3);
        setDefaultPinBackground(codeEditText4);
        setDefaultPinBackground(codeEditText5);
        setDefaultPinBackground(codeEditText6);
        setDefaultPinBackground(codeEditText7);
        setDefaultPinBackground(codeEditText8);
        setDefaultPinBackground(codeEditText9);
        setDefaultPinBackground(codeEditText10);
        setDefaultPinBackground(codeEditText11);
        setDefaultPinBackground(codeEditText12);
        if (s.length() == 0) {
            setFocusedPinBackground(codeEditText1);
            codeEditText1.setText("");
            // In every branch below 12 characters the lock shows the gray image and the submit
            // button gets the gray background color.
            lockImageView.setImageResource(R.drawable.lockgray);
            submitButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
        } else if (s.length() == 1) {
            setFocusedPinBackground(codeEditText2);
            // Adding "" turns the char into a one-character String for setText.
            codeEditText1.setText(s.charAt(0) + "");
            codeEditText2.setText("");
            codeEditText3.setText("");
            codeEditText4.setText("");
            codeEditText5.setText("");
            codeEditText6.setText("");
            codeEditText7.setText("");
            codeEditText8.setText("");
            codeEditText9.setText("");
            codeEditText10.setText("");
            codeEditText11.setText("");
            codeEditText12.setText("");
            lockImageView.setImageResource(R.drawable.lockgray);
            submitButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
        } else if (s.length() == 2) {
            setFocusedPinBackground(codeEditText3);
            codeEditText2.setText(s.charAt(1) + "");
            codeEditText3.setText("");
            codeEditText4.setText("");
            codeEditText5.setText("");
            codeEditText6.setText("");
            codeEditText7.setText("");
            codeEditText8.setText("");
            codeEditText9.setText("");
            codeEditText10.setText("");
            codeEditText11.setText("");
            codeEditText12.setText("");
            lockImageView.setImageResource(R.drawable.lockgray);
            submitButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
        } else if (s.length() == 3) {
            setFocusedPinBackground(codeEditText4);
            codeEditText3.setText(s.charAt(2) + "");
            codeEditText4.setText("");
            codeEditText5.setText("");
            codeEditText6.setText("");
            codeEditText7.setText("");
            codeEditText8.setText("");
            codeEditText9.setText("");
            codeEditText10.setText("");
            codeEditText11.setText("");
            codeEditText12.setText("");
            lockImageView.setImageResource(R.drawable.lockgray);
            submitButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
        } else if (s.length() == 4) {
            setFocusedPinBackground(codeEditText5);
            codeEditText4.setText(s.charAt(3) + "");
            codeEditText5.setText("");
            codeEditText6.setText("");
            codeEditText7.setText("");
            codeEditText8.setText("");
            codeEditText9.setText("");
            codeEditText10.setText("");
            codeEditText11.setText("");
            codeEditText12.setText("");
            lockImageView.setImageResource(R.drawable.lockgray);
            submitButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
        } else if (s.length() == 5) {
            setFocusedPinBackground(codeEditText6);
            codeEditText5.setText(s.charAt(4) + "");
            codeEditText6.setText("");
            codeEditText7.setText("");
            codeEditText8.setText("");
            codeEditText9.setText("");
            codeEditText10.setText("");
            codeEditText11.setText("");
            codeEditText12.setText("");
            lockImageView.setImageResource(R.drawable.lockgray);
            submitButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
        } else if (s.length() == 6) {
            setFocusedPinBackground(codeEditText7);
            codeEditText6.setText(s.charAt(5) + "");
            codeEditText7.setText("");
            codeEditText8.setText("");
            codeEditText9.setText("");
            codeEditText10.setText("");
            codeEditText11.setText("");
            codeEditText12.setText("");
            lockImageView.setImageResource(R.drawable.lockgray);
            submitButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
        } else if (s.length() == 7) {
            setFocusedPinBackground(codeEditText8);
            codeEditText7.setText(s.charAt(6) + "");
            codeEditText8.setText("");
            codeEditText9.setText("");
            codeEditText10.setText("");
            codeEditText11.setText("");
            codeEditText12.setText("");
            lockImageView.setImageResource(R.drawable.lockgray);
            submitButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
        } else if (s.length() == 8) {
            setFocusedPinBackground(codeEditText9);
            codeEditText8.setText(s.charAt(7) + "");
            codeEditText9.setText("");
            codeEditText10.setText("");
            codeEditText11.setText("");
            codeEditText12.setText("");
            lockImageView.setImageResource(R.drawable.lockgray);
            submitButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
        } else if (s.length() == 9) {
            setFocusedPinBackground(codeEditText10);
            codeEditText9.setText(s.charAt(8) + "");
            codeEditText10.setText("");
            codeEditText11.setText("");
            codeEditText12.setText("");
            lockImageView.setImageResource(R.drawable.lockgray);
            submitButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
        } else if (s.length() == 10) {
            setFocusedPinBackground(codeEditText11);
            codeEditText10.setText(s.charAt(9) + "");
            codeEditText11.setText("");
            codeEditText12.setText("");
            lockImageView.setImageResource(R.drawable.lockgray);
            submitButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
        } else if (s.length() == 11) {
            setFocusedPinBackground(codeEditText12);
            codeEditText11.setText(s.charAt(10) + "");
            codeEditText12.setText("");
            lockImageView.setImageResource(R.drawable.lockgray);
            submitButton.setBackgroundColor(Color.parseColor("#B1B1B1"));
        } else if (s.length() == 12) {
            setDefaultPinBackground(codeEditText12);
            codeEditText12.setText(s.charAt(11) + "");
            lockImageView.setImageResource(R.drawable.lock);
            submitButton.setEnabled(true);
            submitButton.setBackgroundColor(Color.parseColor("#FF3501"));
            hideSoftKeyboard(codeEditText12);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Despite its name, it changes no background. It makes the box touch-focusable and requests
     * focus, which onFocusChange then passes to the hidden field.
     */
    private void setFocusedPinBackground(EditText editText) {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Only turns off touch focusability. onTextChanged calls it on all boxes before choosing the
     * one box to focus.
     */
    private void setDefaultPinBackground(EditText editText) {
        editText.setFocusableInTouchMode(false);
    }

    /**
     * Returns without doing anything if the view or the drawable is null. View.setBackground
     * exists only from API 16, so older devices use setBackgroundDrawable.
     */
    public void setViewBackground(View view, Drawable background) {
        if (view == null || background == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            view.setBackground(background);
        else
            view.setBackgroundDrawable(background);
    }

    /**
     * The navigation buttons finish this activity before starting their target, so it is not kept
     * on the back stack. addCreditButton starts this same activity again, which gives a fresh,
     * empty PIN form.
     */
    @Override
    public void onClick(View v) {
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
            case R.id.changeButton:
                finish();
                startActivity(new Intent(getBaseContext(), NumberChangeActivity.class));
                break;
            case R.id.historyButton:
                finish();
                startActivity(new Intent(getBaseContext(), HistoryActivity.class));
                break;
            case R.id.submitButton:
                // Reads the stored number into phoneNumber. The boolean result is not checked, so
                // when nothing is stored phoneNumber keeps its earlier value.
                getPhoneNumberSharedPreferences();
                String twelveDigitPin = getPinfromEditTexts();
                // Validation order: exact length first, then digits only. Example: "12345678901A"
                // passes the length check, fails the regex, and shows the numeric-only toast.
                if (twelveDigitPin.length() == 12) {
                    if (twelveDigitPin.trim().matches("^[0-9]*$")) {
                        showProgress();
                        // Formats the caller id and the PIN into the billing lookup URL; the reply
                        // is handled in sendGET's onPostExecute.
                        String url = String.format(Hosts.billing() + "/billing/api/card_by_cli_update?u=admin&callerid=%s&pin=%s", phoneNumber, twelveDigitPin);
                        try {
                            // sendGET only starts an AsyncTask and returns at once. The spinner
                            // stays up until a later callback calls hideProgress.
                            sendGET(url);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "Only numeric digits are allowed", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getBaseContext(), "Please enter your 12 Digit Pin first", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Joins the twelve boxes in order. Empty boxes add nothing, so the result is shorter than 12
     * when the PIN is incomplete.
     */
    public String getPinfromEditTexts() {
        return codeEditText1.getText().toString() + codeEditText2.getText().toString() + codeEditText3.getText().toString() + codeEditText4.getText().toString() + codeEditText5.getText().toString() + codeEditText6.getText().toString() + codeEditText7.getText().toString() + codeEditText8.getText().toString() + codeEditText9.getText().toString() + codeEditText10.getText().toString() + codeEditText11.getText().toString() + codeEditText12.getText().toString();
    }

    /**
     * Sets phoneNumber and returns true only when the "Phone Number" key holds a value. Otherwise
     * it leaves phoneNumber unchanged and returns false.
     */
    public boolean getPhoneNumberSharedPreferences() {
        boolean dataExists = false;
        SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("com.example.vvip", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("Phone Number", null) != null) {
            phoneNumber = sharedPreferences.getString("Phone Number", null);
            dataExists = true;
        }
        return dataExists;
    }

    /**
     * First step of the submit chain. The local AsyncTask fetches the URL off the main thread,
     * then parses the reply as XML on the main thread. A zero-balance or not-found message ends
     * the chain with a toast and hides the progress. Any other parsed reply passes the card fields
     * on to sendGET3.
     */
    public void sendGET(String paramURL) throws IOException {
        class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
            /**
             * Reads the whole reply line by line. readLine drops line breaks, so the lines are
             * joined with no separator. On any IOException the trace is printed and the empty
             * string is returned, because response is assigned only after the full read.
             */
            @Override
            protected String doInBackground(String... strings) {
                String response = "";
                try {
                    String paramURL = strings[0];
                    URL url = new URL(paramURL);
                    System.out.println("URL: " + url.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("User-Agent", USER_AGENT);
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String inputString;
                    while ((inputString = bufferedReader.readLine()) != null)
                        stringBuilder.append(inputString);
                    Log.e("Response 1: ", stringBuilder.toString());
                    response = stringBuilder.toString();
                    urlConnection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            /**
             * Runs on the main thread, so it may show toasts and change views.
             */
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                String cardID, cardGroupID, balance, balanceWithVat, cardPin, cardNumber, message;
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Entity references are left unexpanded in the parsed tree.
                dbf.setExpandEntityReferences(false);
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    // The reply is already a String, so it is read as characters and no byte
                    // encoding has to be detected.
                    is.setCharacterStream(new StringReader(result));
                    Document doc;
                    try {
                        doc = db.parse(is);
                        // getTextContent on the root joins the text of every descendant. The
                        // equality checks below therefore match only when the root's whole text,
                        // trimmed, is exactly that message.
                        message = doc.getDocumentElement().getTextContent();
                        System.out.println("Message: " + message);
                        Element element = doc.getDocumentElement();

                        // Each value is the text of the first element with that tag anywhere under
                        // the root, or null when the tag is missing or empty. status is only
                        // logged.
                        String status = getString("status", element);
                        cardID = getString("id", element);
                        cardGroupID = getString("cardgroup_id", element);
                        balance = getString("balance", element);
                        balanceWithVat = getString("balance_with_vat", element);
                        cardPin = getString("pin", element);
                        cardNumber = getString("number", element);

                        System.out.println("Status: " + status);
                        System.out.println("Card ID: " + cardID);
                        System.out.println("Card Group ID: " + cardGroupID);
                        System.out.println("Balance: " + balance);
                        System.out.println("Balance with VAT: " + balanceWithVat);
                        System.out.println("Card Number: " + cardNumber);

                        if (message.trim().equals("PIN number balance is zero")) {
                            Toast.makeText(getBaseContext(), "This Card has zero Balance", Toast.LENGTH_SHORT).show();
                            hideProgress();

                        } else if (message.trim().equals("PIN number not found")) {
                            Toast.makeText(getBaseContext(), "Wrong Pin Code", Toast.LENGTH_SHORT).show();
                            hideProgress();

                        } else {
                            try {
                                // Any other message goes on to the caller lookup, including a
                                // reply whose card fields are missing. The card values travel as
                                // sendGET3 arguments, not as fields.
                                String url = String.format(Hosts.service() + "/getCallerInfo.php?callerid=%s", phoneNumber);
                                sendGET3(url, cardID, cardGroupID, balance, balanceWithVat, cardPin, cardNumber);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (SAXException | IOException e) {

                    }
                } catch (ParserConfigurationException e) {

                }
            }
        }
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute(paramURL);
    }

    /**
     * Final step. It sends the update or insert URL and shows a success toast when the reply
     * contains either success phrase; contains is a substring test, so text around the phrase
     * still matches. hideProgress runs whatever the reply, including the empty string returned
     * after a network error.
     */
    public void sendGET2(String paramURL) throws IOException {
        class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... strings) {
                String response = "";
                try {
                    String paramURL = strings[0];
                    URL url = new URL(paramURL);
                    System.out.println("URL: " + url.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("User-Agent", USER_AGENT);
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String inputString;
                    while ((inputString = bufferedReader.readLine()) != null)
                        stringBuilder.append(inputString);
                    Log.e("Response 1: ", stringBuilder.toString());
                    response = stringBuilder.toString();
                    urlConnection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (result.contains("New record created successfully")) {
                    System.out.println(result);
                    Toast.makeText(getBaseContext(), "Balance Loaded Successfully", Toast.LENGTH_SHORT).show();
                } else if (result.contains("Record updated successfully")) {
                    Toast.makeText(getBaseContext(), "Balance Loaded Successfully", Toast.LENGTH_SHORT).show();
                }
                hideProgress();
            }
        }
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute(paramURL);
    }

    /**
     * Second step. The card values arrive as final parameters so the local task can read them in
     * onPostExecute. The caller-lookup reply decides the next URL: a reply containing "Got Result"
     * leads to the update URL, and any other reply, including an empty one after a network error,
     * leads to the insert URL. Both go through sendGET2.
     */
    public void sendGET3(String paramURL, final String cardID, final String cardGroupID, final String balance, final String balanceWithVat, final String cardPin, final String cardNumber) throws IOException {
        class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... strings) {
                String response = "";
                try {
                    String paramURL = strings[0];
                    URL url = new URL(paramURL);
                    System.out.println("URL: " + url.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("User-Agent", USER_AGENT);
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String inputString;
                    while ((inputString = bufferedReader.readLine()) != null)
                        stringBuilder.append(inputString);
                    Log.e("Response 1: ", stringBuilder.toString());
                    response = stringBuilder.toString();
                    urlConnection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result.contains("Got Result")) {
                    try {
                        // phoneNumber is read from the field at this moment, not captured when
                        // sendGET3 was called.
                        String url = String.format(Hosts.service() + "/updateCaller.php?callerid=%s&cardbalance=%s&cardbalancevat=%s&cardpin=%s&cardnumber=%s&cardid=%s&cardgroupid=%s", phoneNumber, balance, balanceWithVat, cardPin, cardNumber, cardID, cardGroupID);
                        sendGET2(url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The insert URL always sends USD as the currency.
                        String url = String.format(Hosts.service() + "/insertCard.php?cardid=%s&groupid=%s&cardbalance=%s&cardbalancevat=%s&cardpin=%s&cardnumber=%s&currency=USD&callerid=%s", cardID, cardGroupID, balance, balanceWithVat, cardPin, cardNumber, phoneNumber);
                        sendGET2(url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs as soon as sendGET2's task has started, before its reply arrives; sendGET2
                // calls hideProgress again when it handles that reply.
                hideProgress();
            }
        }
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute(paramURL);
    }

    /**
     * Uses the same fetch as the other request methods. It shows a toast only when the reply
     * contains "Record updated successfully", and it always calls hideProgress.
     */
    public void sendGET4(String paramURL) throws IOException {
        class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... strings) {
                String response = "";
                try {
                    String paramURL = strings[0];
                    URL url = new URL(paramURL);
                    System.out.println("URL: " + url.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("User-Agent", USER_AGENT);
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String inputString;
                    while ((inputString = bufferedReader.readLine()) != null)
                        stringBuilder.append(inputString);
                    Log.e("Response 1: ", stringBuilder.toString());
                    response = stringBuilder.toString();
                    urlConnection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result.contains("Record updated successfully")) {
                    System.out.println(result);
                    Toast.makeText(getBaseContext(), "Balance Loaded Successfully", Toast.LENGTH_SHORT).show();
                }
                hideProgress();
            }
        }
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute(paramURL);
    }

    /**
     * Takes the first descendant element named tagName and returns its first child's node value.
     * For <balance>12.50</balance> that child is a text node, so "12.50" is returned. A missing
     * tag or an element with no children returns null, and so does an element whose first child is
     * an element, because DOM element nodes have a null node value.
     */
    protected String getString(String tagName, Element element) {
        NodeList list = element.getElementsByTagName(tagName);
        if (list != null && list.getLength() > 0) {
            NodeList subList = list.item(0).getChildNodes();
            if (subList != null && subList.getLength() > 0) {
                return subList.item(0).getNodeValue();
            }
        }
        return null;
    }

    /**
     * Undoes showProgress: it dismisses the dialog and makes the PIN form, submit button, lock and
     * both lines visible again.
     */
    private void hideProgress() {
        progressDialog.dismiss();
        pinTextView1.setVisibility(View.VISIBLE);
        pinTextView2.setVisibility(View.VISIBLE);
        codeEditText1.setVisibility(View.VISIBLE);
        codeEditText2.setVisibility(View.VISIBLE);
        codeEditText3.setVisibility(View.VISIBLE);
        codeEditText4.setVisibility(View.VISIBLE);
        codeEditText5.setVisibility(View.VISIBLE);
        codeEditText6.setVisibility(View.VISIBLE);
        codeEditText7.setVisibility(View.VISIBLE);
        codeEditText8.setVisibility(View.VISIBLE);
        codeEditText9.setVisibility(View.VISIBLE);
        codeEditText10.setVisibility(View.VISIBLE);
        codeEditText11.setVisibility(View.VISIBLE);
        codeEditText12.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        lockImageView.setVisibility(View.VISIBLE);
        horizontalLineAbove.setVisibility(View.VISIBLE);
        horizontalLineBelow.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog cannot be canceled with back or by touching outside it, so it stays until
     * hideProgress. The views are made INVISIBLE rather than GONE, so they keep their space and
     * the layout does not shift when they come back.
     */
    private void showProgress() {
        progressDialog.setMessage("Verifying Pin Code");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        pinTextView1.setVisibility(View.INVISIBLE);
        pinTextView2.setVisibility(View.INVISIBLE);
        codeEditText1.setVisibility(View.INVISIBLE);
        codeEditText2.setVisibility(View.INVISIBLE);
        codeEditText3.setVisibility(View.INVISIBLE);
        codeEditText4.setVisibility(View.INVISIBLE);
        codeEditText5.setVisibility(View.INVISIBLE);
        codeEditText6.setVisibility(View.INVISIBLE);
        codeEditText7.setVisibility(View.INVISIBLE);
        codeEditText8.setVisibility(View.INVISIBLE);
        codeEditText9.setVisibility(View.INVISIBLE);
        codeEditText10.setVisibility(View.INVISIBLE);
        codeEditText11.setVisibility(View.INVISIBLE);
        codeEditText12.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.INVISIBLE);
        lockImageView.setVisibility(View.INVISIBLE);
        horizontalLineAbove.setVisibility(View.INVISIBLE);
        horizontalLineBelow.setVisibility(View.INVISIBLE);
    }

    /**
     * Non-static inner class, because it calls the enclosing activity's getWindowManager. It picks
     * the content layout by physical screen size and inflates it into itself as the root.
     */
    public class MainLayout extends LinearLayout{
        public MainLayout(Context context, AttributeSet ats) {
            super(context, ats);
            //gather metrics
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            //compute screen size
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            int dens=dm.densityDpi;
            // Width and height in inches are pixels divided by densityDpi, and the diagonal comes
            // from Pythagoras. Example: 1080 x 1920 at 480 dpi gives 2.25 and 4.0 inches, a
            // diagonal of about 4.59, which selects the medium layout.
            double wi=(double)screenWidth/(double)dens;
            double hi=(double)screenHeight/(double)dens;
            double x = Math.pow(wi,2);
            double y = Math.pow(hi,2);
            double screenInches = Math.sqrt(x+y);

            // Bands: up to and including 4 inches uses the small layout, above 4 and under 5 uses
            // medium, and 5 or more uses the default layout. Exactly 4.0 takes the first branch,
            // so the >= 4 test in the second branch only matters for values above 4.
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // inflate a different layout based on the screen diagonal in inches
            if(screenInches<=4)
                layoutInflater.inflate(R.layout.activity_buy_credit_small,this);
            else if (screenInches>=4 && screenInches<5) {
                layoutInflater.inflate(R.layout.activity_buy_credit_medium, this);
            }
            else if (screenInches>=5) {
                layoutInflater.inflate(R.layout.activity_buy_credit, this);
            }
        }

        /**
         * Only logs the proposed height beside the current height, which is 0 before the first
         * layout, then measures as usual.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
            int actualHeight = getHeight();
            Log.d("TAG", "proposed: " + proposedheight + ", actual: " + actualHeight);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
