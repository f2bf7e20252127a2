// Stand-in for the install referrer state listener (InstallReferrerStateListener, shrunk name b.c.b.a.c).
package b.c.b.a;

public interface c {
    /** Setup finished with a response code (0 = OK). */
    void a(int responseCode);

    /** Service disconnected. */
    void b();
}
