/*
 * Finds the launcher activity through the package manager instead of naming a class, so whichever
 * activity the manifest marks is the one shown. It pumps the main looper until the progress bar
 * stops being visible. Then it prints the activity's class name and title, and walks the content
 * view tree depth first, one line per view, indented by two spaces per level.
 */
package alritec.com.vvip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ContactsStub;
import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test: the README runs it by name): starts the stub server, launches the manifest's
 * LAUNCHER activity under Robolectric, the app's host here, waits for its country list and prints what
 * its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        // Registered before launch, so any contacts query during start-up reaches ContactsStub.
        Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through creation to resumed and visible, so the layout is
        // what a user would first see.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View progress = activity.findViewById(R.id.progressBar);
        // At most 1000 rounds of running queued main-thread work and sleeping 10 ms, so about 10
        // seconds at most. The loop ends early once the bar is hidden; if it never hides, the tree
        // is printed anyway. The launched layout must contain R.id.progressBar.
        for (int i = 0; i < 1000 && progress.getVisibility() == View.VISIBLE; i++) {
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        // A view without an id prints no id part; others show their resource entry name, for
        // example #progressBar.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String state = (view.isEnabled() ? "" : " disabled") + (view.getVisibility() == View.VISIBLE ? "" : " hidden");
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Buttons and edit fields are TextViews too, so each prints its text in quotes, plus
            // its hint when it has one.
            text = " \"" + textView.getText() + "\"" + (textView.getHint() == null ? "" : " hint \"" + textView.getHint() + "\"");
            if (view instanceof AutoCompleteTextView && ((AutoCompleteTextView) view).getAdapter() != null) {
                // For the country field this counts the entries the loaded adapter holds.
                text += " (" + ((AutoCompleteTextView) view).getAdapter().getCount() + " countries to choose from)";
            }
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + text + state);
        // Children are printed right after their parent, one level deeper.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
