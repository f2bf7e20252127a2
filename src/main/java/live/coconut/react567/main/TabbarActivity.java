/*
 * Shows a bottom-navigation shell whose five tabs each host a TangramFragment, created on first
 * selection with a fixed screen id. navListener creates or reuses the tab's fragment, and
 * showFragment hides the other tabs and shows it. currentBridge maps the selected item to that
 * fragment's bridge, which receives lifecycle strings, back presses, intent actions, messages and
 * activity results. Player and AdsConfig events from EventBus go to every created tab through
 * dispatchEvent. The selected item id is saved under "index" and restored in onCreate, and a
 * launch URI starting with DropboxClient.redirectUri is handed to DropboxClient.
 */
package live.coconut.react567.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.callback.MessageCallback;
import ads.AdsConfig;
import ads.BillingHandler;
import dropbox.client.DropboxClient;
import app.tangram.loader.ScreenCardLoader;
import app.permission2.PermissionHelper;

import lib.player.core.media.events.DurationChangedEvent;
import lib.player.core.media.events.MetadataChangedEvent;
import lib.player.core.media.events.PlayerStateEvent;
import lib.player.core.media.events.QueueChangedEvent;

import com.callarel.myplayer.player.act.BaseMusicActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import live.coconut.player.playerview.MusicPlayerViewActivity;

import musiccloud.hdd.com.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabbarActivity extends BaseMusicActivity implements MessageCallback {

    public BottomNavigationView bottomNav;
    /**
     * One cached fragment per tab. Each is null until its tab is first selected and is always
     * created as a TangramFragment, which currentBridge and dispatchEvent rely on when casting.
     */
    public Fragment favoriteFragment;
    public Fragment searchFragment;
    public Fragment podcastFragment;
    public Fragment discoverFragment;
    public Fragment moreFragment;

    /**
     * Reselecting a tab reuses its cached fragment, so its view and screen state survive. For
     * example, choosing discover twice shows the same instance. An item id matching no case
     * returns false, and BottomNavigationView then does not mark it selected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    Fragment selectedFragment = null;
                    switch (item.getItemId()) {
                        case R.id.navigation_podcast:
                            if (podcastFragment == null)
                                podcastFragment = TangramFragment.newInstance("SCREEN.PODCAST.REQUEST");
                            selectedFragment = podcastFragment;
                            break;
                        case R.id.navigation_search:
                            if (searchFragment == null)
                                searchFragment = TangramFragment.newInstance("SCREEN.SEARCH.REQUEST");
                            selectedFragment = searchFragment;
                            break;
                        case R.id.navigation_favorite:
                            if (favoriteFragment == null)
                                favoriteFragment = TangramFragment.newInstance("SCREEN.MYMUSIC.REQUEST");
                            selectedFragment = favoriteFragment;
                            break;
                        case R.id.navigation_discover:
                            if (discoverFragment == null)
                                discoverFragment = TangramFragment.newInstance("SCREEN.BROWSER.REQUEST");
                            selectedFragment = discoverFragment;
                            break;
                        case R.id.navigation_more:
                            if (moreFragment == null)
                                moreFragment = TangramFragment.newInstance("SCREEN.SETTINGS.REQUEST");
                            selectedFragment = moreFragment;
                            break;
                    }
                   if (selectedFragment != null) {
                       showFragment(TabbarActivity.this, selectedFragment);
                       return true;
                   } else {
                       return false;
                   }

                }
            };

    // Hides every attached fragment, then shows the given one, adding it first if needed
    public static void showFragment(TabbarActivity activity, Fragment fragment) {
        FragmentManager fm = activity.getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        FragmentTransaction ft = fm.beginTransaction();
        boolean existed = false;
        for (Fragment existFragment: fragments) {
            ft.hide(existFragment);
            if (fragment == existFragment) {
                existed = true;
            }
        }
        if (!existed) {
            // Only a fragment not yet attached is added, tagged with its hashCode as a string; a
            // reused tab is only shown again.
            ft.add(R.id.container, fragment, ""+fragment.hashCode());
        }
        ft.show(fragment);
        ft.commit();
    }

    @Override
    public void onMessage(String callbackId) {
        // Messages go to the visible tab only; a tab without a bridge yet drops them.
        ScreenCardLoader loader = this.currentBridge();
        if (loader != null) {
            loader.loadScreen(callbackId);
        }
    }

    @Nullable
    public final ScreenCardLoader currentBridge() {
        ScreenCardLoader loader = new ScreenCardLoader(this,null,null);
        switch (bottomNav.getSelectedItemId()) {
            case R.id.navigation_podcast:
                loader = ((TangramFragment)this.podcastFragment).bridge;
                break;
            case R.id.navigation_discover:
                loader = ((TangramFragment)this.discoverFragment).bridge;
                break;
            case R.id.navigation_search:
                loader =((TangramFragment)this.searchFragment).bridge;
                break;
            case R.id.navigation_favorite:
                loader = ((TangramFragment)this.favoriteFragment).bridge;
                break;
            case R.id.navigation_more:
                loader =((TangramFragment)this.moreFragment).bridge;
                break;
            }
        return loader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbar);
        bottomNav = findViewById(R.id.botBar);
        // The listener must be set before setSelectedItemId below, since that call is what creates
        // the first tab.
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        // setSelectedItemId triggers navListener, which creates and shows the tab fragment;
        // "index" is the item id saved in onSaveInstanceState. The tab fragments the system
        // restored are removed first: the tabs are made afresh, as the fields are.
        if (savedInstanceState != null) {
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            // commitNow runs the removals at once, so they are done before setSelectedItemId adds
            // the new tab fragment.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) restored.remove(fragment);
            restored.commitNow();
            bottomNav.setSelectedItemId(savedInstanceState.getInt("index"));
        } else {
            // A fresh launch opens on the discover tab.
            bottomNav.setSelectedItemId(R.id.navigation_discover);
        }

        // The player opens above the tab shell, whose first tab is already selected at this point.
        if (getIntent().getAction() != null && getIntent().getAction().equals("OPEN_MAIN_PLAYER")) {
            Intent intent = new Intent(this, MusicPlayerViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // The selected tab's view (and bridge) exists only once the asynchronous commit in
        // showFragment has run, so the action is handled after it.
        bottomNav.post(() -> handleIntentAction(getIntent()));

        // Registered after the first tab is chosen; dispatchEvent also skips tabs whose bridge is
        // still null.
        EventBus.getDefault().register(this);

        Uri uri = getIntent().getData();
        if (uri != null && uri.toString().startsWith(DropboxClient.redirectUri)) {
            // Only URIs starting with DropboxClient.redirectUri are passed on, with null as the
            // second argument.
            DropboxClient.INSTANCE.exchangeCode(uri,null);
        }
    }

    /**
     * A null loader from currentBridge throws inside the try, and like any failure of loadScreen
     * it is printed rather than thrown.
     */
    public final void handleIntentAction(final Intent intent) {
        if (intent != null && intent.getStringExtra("action") != null) {
            try {
                ScreenCardLoader loader = this.currentBridge();
                loader.loadScreen(intent.getStringExtra("action"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only EventBus is handled here; each TangramFragment releases its own bridge and engine
        // in onDestroyView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerStateEvent(PlayerStateEvent event) {
        this.dispatchEvent("PlayerStateChange");
    }

    @Override
    public void onPause() {
        super.onPause();
        ScreenCardLoader loader = currentBridge();
        if (loader != null) {
            loader.loadScreenIfPresent("onPause");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenCardLoader loader = currentBridge();
        if (loader != null) {
            loader.loadScreenIfPresent("onResume");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerMetadataChangedEvent(MetadataChangedEvent event) {
        this.dispatchEvent("PlayerMetadataChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerDurationChanged(DurationChangedEvent event) {
        this.dispatchEvent("DurationChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerQueueChangedEvent(QueueChangedEvent event) {
        this.dispatchEvent("PlayerQueueChange");
    }

    // Sends the event to every tab that has been created
    public final void dispatchEvent(String id) {
        // Tabs are visited in a fixed order: discover, podcast, search, favorite, more. A created
        // fragment whose view is not built yet has a null bridge and is skipped.
        ScreenCardLoader loader = new ScreenCardLoader(this,null,null);
        if (discoverFragment != null && ((TangramFragment)discoverFragment).bridge != null) {
            loader = ((TangramFragment)discoverFragment).bridge;
            loader.loadScreenIfPresent(id);
        }
        if (podcastFragment != null && ((TangramFragment)podcastFragment).bridge != null) {
            loader =((TangramFragment)podcastFragment).bridge;
            loader.loadScreenIfPresent(id);
        }
        if (searchFragment != null && ((TangramFragment)searchFragment).bridge != null) {
            loader = ((TangramFragment)searchFragment).bridge;
            loader.loadScreenIfPresent(id);
        }
        if (favoriteFragment != null && ((TangramFragment)favoriteFragment).bridge != null) {
            loader = ((TangramFragment)favoriteFragment).bridge;
            loader.loadScreenIfPresent(id);
        }
        if (moreFragment != null && ((TangramFragment)moreFragment).bridge != null) {
            loader = ((TangramFragment)moreFragment).bridge;
            loader.loadScreenIfPresent(id);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntentAction(intent);
    }

    @Override
    public void onBackPressed() {
        ScreenCardLoader loader = currentBridge();
        if (loader != null) {
            loader.loadScreenIfPresent("onBackPressed");
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJSMessageEvent(AdsConfig event) {
        this.dispatchEvent(null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the selected menu item id, which onCreate reads back under "index" to reselect
        // the same tab.
        outState.putInt("index", bottomNav.getSelectedItemId());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode,grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!BillingHandler.instance.handleActivityResult(requestCode, resultCode, data)) {
            if (requestCode == 2723) {
                if (data != null) {
                    String message = data.getStringExtra("MESSAGE");
                    ScreenCardLoader loader = this.currentBridge();
                    if (loader != null) {
                        loader.loadScreen(message);
                    }
                }
            }
        }
        if (requestCode == 22219) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ScreenCardLoader loader = this.currentBridge();
                if (loader != null) {
                    loader.loadScreen(data.getStringExtra("callbackId"));
                }
            }
        }
    }
}
