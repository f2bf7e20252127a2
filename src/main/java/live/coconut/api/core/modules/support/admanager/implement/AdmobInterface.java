/*
 * Wraps a Google Mobile Ads interstitial by working directly on the ad's zzabs controller. It
 * holds one ad at a time in mInterstitialAd: load creates it, the listener clears it when the ad
 * opens or fails, and cancel clears it and detaches the listener. Each callback first checks that
 * its ad is still the one held, so events from a replaced or cancelled ad are ignored. Status
 * checks catch RemoteException, log it and report false.
 */
package live.coconut.api.core.modules.support.admanager.implement;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import app.ads.render.ii2;
import app.ads.render.sj2;
import app.ads.render.uj2;
import app.ads.render.yj2;

import live.coconut.Application;
import live.coconut.api.core.modules.support.admanager.Config;

/**
 * 谷歌广告接口
 * 用于发起谷歌请求并获取状态的功能类
 */
public class AdmobInterface extends AdNetworkInterface {
    /**
     * Every callback calls this listener without a null check.
     */
    private Listener mListener;
    private InterstitialAd mInterstitialAd;
    public AdmobInterface() {
    }
    /** 准备资源并初始化 */
    @Override
    public void setup(@NonNull Context context, @NonNull Config.OriginConfig.Unit.Network network) {
        //noop
    }
    /** 是否正在加载 */
    @Override
    public boolean isLoading() {
        // No held ad means nothing can be loading.
        if(mInterstitialAd == null) return false;
        yj2 controller = mInterstitialAd.zzabs;
        try {
            ii2 remoteAd = controller.e;
            return remoteAd != null && remoteAd.i();
        } catch (RemoteException e) {
            Log.e("Ads", "#007 Could not call remote method.", e);
            return false;
        }
    }
    /** 谷歌的加载总是会被视为成功？啊这 */
    @Override
    public boolean load(@NonNull Context context, @NonNull String unitId){
        // Returns false while any ad is held, including one that has loaded but not yet been
        // shown; the slot is freed by cancel or by an open or failure callback.
        if(mInterstitialAd != null) return false;

        // Uses Application.instance for the context rather than the context that was passed in,
        // which is kept only for listener callbacks; Application.onCreate must therefore have run
        // already.
        mInterstitialAd = new InterstitialAd(Application.instance.getApplicationContext());
        // This final copy is what the callbacks compare against mInterstitialAd to detect a
        // replaced ad.
        final InterstitialAd oldInterstitialAd = mInterstitialAd;

        yj2 controller = oldInterstitialAd.zzabs;
        // A unit ID may be set only once per ad. A fresh ad is created on every load, so this throw
        // is not reached here.
        if(controller.f != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        controller.f = unitId;
        oldInterstitialAd.zzabs.a(new AdListener() {
	        //Called when an ad is clicked.
	        @Override
	        public void onAdClicked() { }

	        //Called when an ad is opened.
	        @Override
	        public void onAdOpened() {
			// For example, after cancel sets mInterstitialAd to null, a late onAdOpened from the
			// old ad finds a mismatch and returns. When the ad opens, the slot is cleared so the
			// next load can create a fresh ad.
			if(oldInterstitialAd != mInterstitialAd) return;
			mInterstitialAd = null;
		        mListener.adNetworkOpened(AdmobInterface.this, context);
	        }

	        //Called when an ad is loaded.
	        @Override
	        public void onAdLoaded() {
			// A loaded ad stays held, so readyToUse and show can still reach it.
			if(oldInterstitialAd != mInterstitialAd) return;
			mListener.adNetworkLoaded(AdmobInterface.this, context);
	        }

	        //Called when an ad closed.
	        @Override
	        public void onAdClosed() { }

	        //Called when an ad leaves the application (e.g., to go to the browser).
	        @Override
	        public void onAdLeftApplication() { }

	        //Called when an ad request failed.
	        @Override
	        public void onAdFailedToLoad(int errorCode) {
			if(oldInterstitialAd != mInterstitialAd) return;
			// Clearing the slot on failure lets the next load start a new request.
			mInterstitialAd = null;
		        mListener.adNetworkFailedToLoad(AdmobInterface.this, errorCode, context);
	        }
        });

        // Returns true as soon as the request is issued; whether it loads or fails is reported
        // through the listener.
        mInterstitialAd.zzabs.c(new uj2(new sj2()));
        return true;
    }
    /** 内部是否可用？ */
    @Override
    public boolean readyToUse() {
        if(mInterstitialAd == null) return false;
        yj2 controller = mInterstitialAd.zzabs;
        try {
            ii2 remoteAd = controller.e;
            return remoteAd != null && remoteAd.l();
        } catch (RemoteException e) {
            Log.e("Ads", "#007 Could not call remote method.", e);
            return false;
        }
    }
    /** 使用内部可用的广告实例 */
    @Override
    public boolean show(@NonNull Context context) {
        // Returns false only when the ad is not ready; once past this check it returns true even
        // if the remote call throws and is logged.
        if(!readyToUse()) return false;
        yj2 controller = mInterstitialAd.zzabs;
        try {
            controller.d("show");
            controller.e.showInterstitial();
        } catch (RemoteException e) {
            Log.e("Ads", "#007 Could not call remote method.", e);
        }
        return true;
    }
    /** 取消并释放资源 */
    @Override
    public void cancel() {
        if(mInterstitialAd != null){
            // The listener is detached before the ad is dropped, so the dropped ad stops sending
            // callbacks; the identity checks would also ignore them.
            mInterstitialAd.zzabs.a(null);
            mInterstitialAd = null;
        }
    }
    /** 注册回调接口 */
    @Override
    public void setListener(@NonNull Listener listener) {
        mListener = listener;
    }
    @Override
    public Listener getListener() {
        return mListener;
    }

    public static String getNetworkName() {
        return "am";
    }
}
