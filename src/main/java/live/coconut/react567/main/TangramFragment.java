/*
 * One tab of the bottom navigation. It builds its own Tangram engine and ScreenCardLoader (bridge)
 * each time its view is created, requests the screen whose id came through newInstance, and
 * releases both when the view is destroyed. TabbarActivity hides and shows tabs rather than
 * replacing them, so visibility changes arrive through onHiddenChanged. They are forwarded to the
 * bridge as "onPause" and "onResume", while messages go to loadScreen. bridge is null until
 * onCreateView runs, and TabbarActivity checks for that before using it.
 */
package live.coconut.react567.main;

import android.os.Bundle;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.callback.MessageCallback;
import app.api.request.BaseRequest;
import app.tangram.loader.CardBase;
import app.tangram.loader.CardLoadSupportImpl;
import app.tangram.loader.CardPlaceholder;
import app.tangram.loader.DataHolder;
import app.tangram.loader.ImageLoaderAdapter;
import app.tangram.loader.ScreenCardLoader;
import app.tangram.loader.ToastClickSupport;
import app.tangram.fragment.ActionEventProcessor;
import app.tangram.fragment.FragmentResultListener;
import app.core.screen.fragment.RefreshListener;
import app.tangram.fragment.ScrollListener;

import base.util.StringUtils;

import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.vaf.framework.VafContext;

import java.util.HashMap;

import musiccloud.hdd.com.R;

public class TangramFragment extends Fragment implements MessageCallback {

    /**
     * Replaced with a new loader on every onCreateView, so a tab rebuilt after onDestroyView gets
     * a new bridge.
     */
    public ScreenCardLoader bridge;
    public RecyclerView recyclerView;
    public TangramEngine engine;
    public TangramBuilder.InnerBuilder builder;
    public String screenId;
    public SwipeRefreshLayout refreshLayout;

    /**
     * The id is kept in the arguments under "screenID", for example "SCREEN.PODCAST.REQUEST".
     * onCreate reads it back from there, including after the system recreates the fragment.
     */
    public static TangramFragment newInstance(String screenId) {
        Bundle args = new Bundle();
        args.putString("screenID", screenId);
        TangramFragment fragment = new TangramFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            screenId = getArguments().getString("screenID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is shared with TangramActivity. With a null root, the container's layout
        // params are not applied to the inflated view.
        View view = inflater.inflate(R.layout.main_activity, null);
        Fade fade = new Fade();
        fade.setInterpolator(new DecelerateInterpolator());
        fade.setDuration(350);
        // The transitions are set on the host activity's window, so every tab sets the same fade
        // on one shared window.
        getActivity().getWindow().setExitTransition(fade);
        getActivity().getWindow().setEnterTransition(fade);

        recyclerView = view.findViewById(R.id.main_view);
        // Missing arguments fall back to the browser screen, as TangramActivity does.
        if (screenId == null)
            screenId = "SCREEN.BROWSER.REQUEST";
        builder = TangramBuilder.newInnerBuilder(getContext());
        engine = builder.build();
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        bridge = new ScreenCardLoader((AppCompatActivity)getActivity(),builder,engine);
        bridge.registerTemplates(null);

        StringUtils.setDesignWidth(720);

        engine.getService(VafContext.class).setImageLoaderAdapter(new ImageLoaderAdapter());
        engine.getService(VafContext.class).registerService(DataHolder.class, new DataHolder(bridge));
        engine.addSimpleClickSupport(new ToastClickSupport());
        engine.addCardLoadSupport(new CardLoadSupportImpl(bridge));
        engine.getService(VafContext.class).getViewManager();
        engine.enableAutoLoadMore(true);
        engine.register(CardBase.class, new CardPlaceholder());
        engine.bindView(recyclerView);
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new ScrollListener(this));

        engine.getLayoutManager().setFixOffset(0, 0, 0, 0);

        engine.getService(VafContext.class).getEventManager().register(0, new ActionEventProcessor(this));
        // The screen request is issued inside onCreateView, before refreshLayout is assigned and
        // before the view is returned.
        this.loadScreen();

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        return  view;
    }

    @Override
    public void onDestroyView() {
        // Releases the bridge and engine built in onCreateView; the next onCreateView builds new
        // ones.
        super.onDestroyView();
        if (bridge != null) {
            bridge.release();
        }
        if (engine != null) {
            engine.unbindView();
            engine.destroy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding sends "onPause" and showing sends "onResume". This is how a tab learns it has
        // left or regained the screen, since showFragment only hides and shows.
        if (hidden) {
            if (bridge != null) {
                bridge.loadScreenIfPresent("onPause");
            }
        } else {
            if (bridge != null) {
                bridge.loadScreenIfPresent("onResume");
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives a freshly built view its first "onResume", right after onCreateView created the
        // bridge.
        if (bridge != null) {
            bridge.loadScreenIfPresent("onResume");
        }
    }

    /**
     * The request mirrors TangramActivity.loadScreen, with the result going to a
     * FragmentResultListener wrapping this fragment.
     */
    public void loadScreen() {
        BaseRequest request = bridge.getOrCreateDataSource();
        HashMap<String, Object> params = new HashMap<>();
        params.put("screenId", screenId);
        request.execute(params, new FragmentResultListener(this));
    }

    @Override
    public void onMessage(String callbackId) {
        bridge.loadScreen(callbackId);
    }

}
