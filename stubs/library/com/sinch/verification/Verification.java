// Stand-in for the verification library that the app links (its own version can't be had here):
// the entry that the app calls.
package com.sinch.verification;

/**
 * The verification of one phone number, by SMS or by flash call. initiate() starts it; the listener
 * hears, on the main thread, that it started, that the number is verified, or why it failed.
 */
public abstract class Verification {

    public interface Listener {
        void onInitiated();

        void onVerified();

        void onFailed(String message);
    }

    protected final String number;
    protected final Listener listener;

    protected Verification(String number, Listener listener) {
        this.number = number;
        this.listener = listener;
    }

    public static Verification sms(String number, Listener listener) {
        return new com.sinch.verification.a.d.a.i(number, listener);
    }

    public static Verification flashCall(String number, Listener listener) {
        return new com.sinch.verification.a.b.e(number, listener);
    }

    public abstract void initiate();

    /** Reports the code that the SMS brought. A flash call is verified by the call itself. */
    public void verify(String code) {
    }
}
