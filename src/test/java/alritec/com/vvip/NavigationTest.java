/*
 * Checks the bottom navigation of five screens. For each screen and each listed button, a fresh
 * activity is built and the button is pressed if the screen has it. The mapped screen must then be
 * started and the current one must be finishing. A second test checks that number change clears
 * the stored number and opens registration.
 */
package alritec.com.vvip;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NavigationTest extends ScreenTest {

    /**
     * Each pair is a button id and the activity it must open; allButton is expected to open
     * HistoryActivity too.
     */
    private static final Object[][] BUTTONS = {
            {R.id.phoneBookButton, PhoneBookActivity.class},
            {R.id.dialerButton, DialerActivity.class},
            {R.id.addCreditButton, BuyCreditActivity.class},
            {R.id.historyButton, HistoryActivity.class},
            {R.id.changeButton, NumberChangeActivity.class},
            {R.id.homeButton, HomeActivity.class},
            {R.id.allButton, HistoryActivity.class},
    };

    @Test
    public void eachScreensButtonsOpenTheirScreens() {
        Class<?>[] screens = {DialerActivity.class, PhoneBookActivity.class, HistoryActivity.class, BuyCreditActivity.class, HomeActivity.class};
        for (Class<?> screen : screens) {
            int pressed = 0;
            for (Object[] button : BUTTONS) {
                // A new activity for each button, since each press finishes the activity that was
                // pressed.
                Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
                if (activity.findViewById((Integer) button[0]) != null) {
                    activity.findViewById((Integer) button[0]).performClick();
                    Intent next = started(activity);
                    // An intent without a component is that permission request, so the following
                    // started intent is the navigation one.
                    if (next.getComponent() == null) {
                        // the permission request that the phone book starts with
                        next = started(activity);
                    }
                    assertEquals(screen.getSimpleName(), ((Class<?>) button[1]).getName(), next.getComponent().getClassName());
                    assertTrue(screen.getSimpleName(), activity.isFinishing());
                    pressed++;
                }
            }
            // Buttons a screen lacks are skipped, so requiring at least five catches a screen that
            // lost most of its bar.
            assertTrue(screen.getSimpleName(), pressed >= 5);
        }
    }

    @Test
    public void changeNumberForgetsItAndOpensRegistration() {
        storeNumber("33612345678");
        Activity activity = Robolectric.buildActivity(NumberChangeActivity.class).setup().get();
        assertNull(storedNumber());
        assertEquals(NumberRegistrationActivity.class.getName(), started(activity).getComponent().getClassName());
    }
}
