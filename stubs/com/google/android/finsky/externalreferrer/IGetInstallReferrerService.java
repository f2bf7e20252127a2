// Stand-in for the Play Store's install referrer service interface, as the install referrer library
// declares it (com.google.android.finsky.externalreferrer.IGetInstallReferrerService).
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Unlike the AIDL interface, it neither extends IInterface nor has a Stub class.
 */
public interface IGetInstallReferrerService {
    /** Install referrer details for the request (a Bundle with "package_name"). */
    Bundle getInstallReferrer(Bundle request) throws RemoteException;
}
