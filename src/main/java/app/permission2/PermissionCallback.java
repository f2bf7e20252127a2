/*
 * Receives the outcome of a permission check through one of its two methods.
 */
package app.permission2;

import java.io.Serializable;

public interface PermissionCallback extends Serializable {

    void onGranted();

    void onDenied();
}
