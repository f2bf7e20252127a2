/*
 * Record of one outstanding permission request, identified only by its request code. equals and
 * hashCode compare that code alone, so a probe built from a result's code finds the stored request
 * that holds the callback.
 */
package app.permission2;

import java.util.ArrayList;
import java.util.Random;

public class PendingRequest {

    public PermissionCallback callback;
    public int requestCode;
    public static Random random;

    public PendingRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public PendingRequest(ArrayList<String> permissionNeed, PermissionCallback callback) {
        this.callback = callback;
        // One Random is shared by all requests and is created on first use.
        if (random == null) {
            random = new Random();
        }
        // Codes fall in 0 to 32767, because the bound Short.MAX_VALUE + 1 is exclusive.
        requestCode = random.nextInt(Short.MAX_VALUE + 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof PendingRequest) {
            return ((PendingRequest) obj).requestCode == this.requestCode;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return requestCode;
    }
}
