package alritec.com.vvip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Forgets the stored number and opens registration, where a new one is registered and verified. */
public class NumberChangeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseContext().getSharedPreferences("com.example.vvip", Context.MODE_PRIVATE).edit().remove("Phone Number").commit();
        finish();
        startActivity(new Intent(getBaseContext(), NumberRegistrationActivity.class));
    }
}
