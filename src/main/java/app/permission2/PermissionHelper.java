package app.permission2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionHelper {

    /**
     * Requests waiting for a result, matched by request code alone; an entry is removed once its
     * callback has run.
     */
    public static ArrayList<PendingRequest> pendingRequests = new ArrayList<>();

    /**
     * True only if every permission is granted; an empty array yields true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not yet granted. With all granted the callback hears onGranted at
     * once; otherwise a PendingRequest is recorded and the activity requests the missing ones, and
     * its onRequestPermissionsResult reaches the callback through onRequestPermissionsResult below.
     * Without an activity nothing can be asked, and the callback hears onDenied.
     */
    public static void check(Activity activity, String[] permissions, PermissionCallback callback) {
        ArrayList<String> permissionNeed = new ArrayList<>();
        for (String permission : permissions) {
            if (activity == null || ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionNeed.add(permission);
            }
        }
        if (permissionNeed.isEmpty()) {
            callback.onGranted();
            return;
        }
        if (activity == null) {
            callback.onDenied();
            return;
        }
        PendingRequest request = new PendingRequest(permissionNeed, callback);
        pendingRequests.add(request);
        ActivityCompat.requestPermissions(activity, permissionNeed.toArray(new String[0]), request.requestCode);
    }

    /**
     * Results for unknown request codes are ignored. An empty results array (an interrupted
     * request) counts as denied.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] results) {
        // Probe built only for lookup; equality compares request codes, so no callback is needed.
        PendingRequest pendingRequest = new PendingRequest(requestCode);
        if (pendingRequests.contains(pendingRequest)) {
            PendingRequest request = pendingRequests.get(pendingRequests.indexOf(pendingRequest));
            boolean hasAllPermissions = results.length > 0;
            for (int result : results) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                    break;
                }
            }
            if (hasAllPermissions) {
                request.callback.onGranted();
            } else {
                request.callback.onDenied();
            }
            // Removal follows the callback, so a callback that throws leaves the entry in the
            // list.
            pendingRequests.remove(pendingRequest);
        }
    }
}
