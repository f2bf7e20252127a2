// Stand-in for the Google Mobile Ads load error (LoadAdError, shrunk name b.h.b.e.a.m).
package b.h.b.e.a;

public class m {
    /** The stand-ins only ever report no fill. */
    public static final int NO_FILL = 3;

    final int code;
    private final String message;

    public m(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
