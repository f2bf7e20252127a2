/*
 * Defines the contract each ad network adapter follows: setup with its network config, load an ad
 * for a unit ID, check isLoading and readyToUse, then show it or cancel it. Results come back
 * through the registered Listener, and both adapters call it without a null check, so setListener
 * must be called before load.
 */
package live.coconut.api.core.modules.support.admanager.implement;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import live.coconut.api.core.modules.support.admanager.Config;

/**
 * 广告原子接口
 */
public abstract class AdNetworkInterface {

    /** 广告状态监听 */
    public interface Listener {
        void adNetworkLoaded(@NonNull AdNetworkInterface adNetwork, @NonNull Context context);
        /**
         * error carries the network's own error code, unchanged.
         */
        void adNetworkFailedToLoad(@NonNull AdNetworkInterface adNetwork, int error, @NonNull Context context);
        void adNetworkOpened(@NonNull AdNetworkInterface adNetwork, @NonNull Context context);
    }

    /** 准备资源并初始化 */
    abstract public void setup(@NonNull Context context, @NonNull Config.OriginConfig.Unit.Network network);
    /** 资源加载与获取 */
    abstract public boolean isLoading();
    abstract public boolean load(@NonNull Context context, @NonNull String unitId);
    abstract public boolean readyToUse();
    abstract public boolean show(@NonNull Context context);
    abstract public void cancel();
    /** 注册回调接口 */
    abstract public void setListener(@NonNull Listener listener);
    @Nullable
    abstract public Listener getListener();
}
