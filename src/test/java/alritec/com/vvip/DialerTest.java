/*
 * Tests the call path and its runtime permission. Without CALL_PHONE, the first press only starts
 * the permission request. The call intent appears only after the test grants the permission and
 * delivers the answer itself, since no dialog runs. The second test covers an empty field, which
 * asks for nothing, and a refusal, which shows a toast and starts no call.
 */
package alritec.com.vvip;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DialerTest extends ScreenTest {

    /**
     * Action of the intent the platform starts to ask for a permission; the test sees it as the
     * activity's started intent.
     */
    private static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Test
    public void callPlacesTheTypedNumberOncePermitted() {
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).setup().get();
        activity.numberEditText.setText("0612345678");
        activity.callButton.performClick();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(REQUEST, started(activity).getAction());
        // The permission request is the only intent started; no call intent follows it yet.
        assertNull(started(activity));

        // Granting on the shadow application makes the permission check pass when callIntent runs
        // again from onRequestPermissionsResult.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = started(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0612345678", call.getDataString());
    }

    @Test
    public void emptyNumberOrRefusedPermissionPlacesNoCall() {
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).setup().get();
        activity.callButton.performClick();
        assertEquals("Please enter a Number first", activity.numberEditText.getError().toString());
        // An empty field stops before the permission check, so no request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.numberEditText.setText("0612345678");
        activity.callButton.performClick();
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission not Granted", ShadowToast.getTextOfLatestToast());
        assertEquals(REQUEST, started(activity).getAction());
        assertNull(started(activity));
    }
}
