package alritec.com.vvip;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks. When the permission is not held yet, it is asked for and false is
 * returned; the activity's onRequestPermissionsResult gets the answer under the request code.
 */
public class Utility {

    public static boolean checkPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.CALL_PHONE, 123);
    }

    public static boolean checkPermissionContact(Activity activity) {
        return checkPermission(activity, Manifest.permission.READ_CONTACTS, 111);
    }

    private static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
