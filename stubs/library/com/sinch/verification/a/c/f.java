// Stand-in for the verification library that the app links (its own version can't be had here):
// its verification HTTP service, which answers the SMS verification's two requests itself, with no
// network.
package com.sinch.verification.a.c;

import android.util.Log;

import com.sinch.a.r;
import com.sinch.a.t;
import com.sinch.verification.a.d.a.h;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * POST .../verifications {"number"} makes a fresh code for the number and "sends" it by writing it
 * to the log, as the SMS would bring it; PUT .../verifications/number/{number} {"code"} compares the
 * code. The answer is delivered where the request's t says.
 */
public final class f {
    public static final String TAG = "VerificationSms";
    private final Map<String, String> a = new HashMap<>();
    private final SecureRandom b = new SecureRandom();

    public void a(r request, final h callback, t options) {
        int status;
        String answer;
        try {
            JSONObject body = new JSONObject(new String(request.e, StandardCharsets.UTF_8));
            String path = request.b.getPath();
            if (request.c.equals("POST") && path.endsWith("/verifications")) {
                String number = body.getString("number");
                String code = String.format(Locale.ROOT, "%04d", b.nextInt(10000));
                a.put(number, code);
                Log.i(TAG, "SMS to " + number + ": your verification code is " + code);
                status = 200;
                answer = "{}";
            } else if (request.c.equals("PUT") && path.contains("/verifications/number/")) {
                String expected = a.get(path.substring(path.lastIndexOf('/') + 1));
                if (expected == null) {
                    status = 404;
                    answer = "No verification was started for this number.";
                } else if (expected.equals(body.getString("code"))) {
                    status = 200;
                    answer = "{}";
                } else {
                    status = 400;
                    answer = "Wrong verification code.";
                }
            } else {
                status = 404;
                answer = "Unknown request.";
            }
        } catch (JSONException e) {
            status = 400;
            answer = "Malformed request.";
        }
        final int statusCode = status;
        final byte[] responseBody = answer.getBytes(StandardCharsets.UTF_8);
        options.c.a(new Runnable() {
            @Override
            public void run() {
                callback.a(statusCode, responseBody);
            }
        });
    }
}
