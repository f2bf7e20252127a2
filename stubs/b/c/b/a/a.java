// Stand-in for the install referrer client (com.android.installreferrer InstallReferrerClient,
// shrunk name b.c.b.a.a). The app reads through its implementation b_2.
package b.c.b.a;

public abstract class a {
    /** Connect to the referrer service; the listener hears the outcome on the main looper. */
    public abstract void startConnection(c listener);
}
