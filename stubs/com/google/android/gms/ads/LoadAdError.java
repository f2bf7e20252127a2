// Stand-in for the Google Mobile Ads load error (com.google.android.gms.ads.LoadAdError).
package com.google.android.gms.ads;

/**
 * Has no getMessage() or getDomain(), unlike the library's, which extends AdError.
 */
public class LoadAdError {
    /** The stand-ins only ever report no fill (the code of AdRequest.ERROR_CODE_NO_FILL). */
    public static final int NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
