/*
 * Robolectric tests of ads through XJGame's registerAds and showAds, starting the game against a
 * local PlatformServer whose config picks the ad network. setUp clears AdsManager's private
 * adsAdapter by reflection so that the network is chosen again from config, and puts topOnStatus
 * and ttAdStatus at 101; tests switch a network on by putting 100. GameAds records each listener
 * callback as a string, and every test compares that list in order: registerAds loads a unit,
 * showAds shows it, and a rewarded video then also rewards and closes.
 */
package com.calvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvira.sdk.base.ads.OnCalviRaAdsListener;
import com.calvira.sdk.base.ads.XJAdPosition;
import com.calvira.sdk.base.ads.XJAdType;
import com.calvira.sdk.base.ads.XJRewardItem;
import com.calvira.sdk.util.XJGame;
import com.calvira.stub.server.PlatformServer;
import com.selsalio.game.GameApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Ads (issue 15) through XJGame: init from the config, load and show of rewarded, banner and
 * interstitial ads, the reward, release on destroy, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, shadows = ShadowPlatformConfigLoader.class,
        instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class AdsJobsTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh process: no ad network picked yet.
        Field adapter = AdsManager.class.getDeclaredField("adsAdapter");
        adapter.setAccessible(true);
        // AdsManager is a singleton, so without this the adapter picked by an earlier test in this
        // sandbox would stay in place.
        adapter.set(AdsManager.getInstance(), null);
        server = TestPlatform.start();
        server.putConfig("topOnStatus", "101");
        server.putConfig("ttAdStatus", "101");
    }

    /** The game's listener of its ads, keeping every callback as "event unit". */
    private static class GameAds implements OnCalviRaAdsListener {
        /**
         * Callbacks in arrival order, each as "<kind> <adUnitId>", for example "loaded rv-1";
         * tests clear it between phases.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onAdLoaded(String adUnitId) {
            events.add("loaded " + adUnitId);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, String msg) {
            events.add("failed " + adUnitId);
        }

        @Override
        public void onAdShow(String adUnitId) {
            events.add("show " + adUnitId);
        }

        @Override
        public void onAdClose(String adUnitId) {
            events.add("close " + adUnitId);
        }

        @Override
        public void onAdReward(XJRewardItem rewardItem) {
            // Only the reward's unit id is kept, so the tests check which unit rewarded and not
            // what it gave.
            events.add("reward " + rewardItem.adUnitId);
        }
    }

    /** The game starts with TopOn switched on by the config; authorization sets the ads up. */
    private Activity startWithTopOn() throws Exception {
        // Each ad type gets a JSON array with one adUnitId; ids outside these lists, such as
        // rv-unknown, fail to load.
        server.putConfig("topOnStatus", "100");
        server.putConfig("topOnAppId", "a6123");
        server.putConfig("topOnAppKey", "k-topon");
        server.putConfig("topOnRewardedUnits", "[{\"adUnitId\":\"rv-1\"}]");
        server.putConfig("topOnBannerUnits", "[{\"adUnitId\":\"bn-1\"}]");
        server.putConfig("topOnInterstitialUnits", "[{\"adUnitId\":\"is-1\"}]");
        // Starting the game runs authorization, which reads this config and sets the ads up.
        return MediaTestSupport.startGame(server);
    }

    @Test
    public void topOnAdsLoadShowRewardAndAreReleasedOnDestroy() throws Exception {
        Activity activity = startWithTopOn();
        GameAds ads = new GameAds();

        XJGame.registerAds(activity, XJAdType.AD_TYPE_REWARD_VIDEO, "rv-1", ads);
        XJGame.showAds(activity, XJAdType.AD_TYPE_REWARD_VIDEO, "rv-1", null);
        XJGame.registerAds(activity, XJAdType.AD_TYPE_INTERSTITIAL, "is-1", ads);
        XJGame.showAds(activity, XJAdType.AD_TYPE_INTERSTITIAL, "is-1", null);
        XJGame.registerAds(activity, XJAdType.AD_TYPE_BANNER, "bn-1", ads);
        XJGame.showAds(activity, XJAdType.AD_TYPE_BANNER, "bn-1", XJAdPosition.AD_POSITION_BOTTOM);
        // The rewarded and interstitial units both close after showing, only the rewarded one also
        // rewards, and the banner shows without closing.
        assertEquals(List.of("loaded rv-1", "show rv-1", "reward rv-1", "close rv-1",
                "loaded is-1", "show is-1", "close is-1",
                "loaded bn-1", "show bn-1"), ads.events);

        // A shown rewarded video must be loaded again; the banner stays until destroy.
        ads.events.clear();
        // The rewarded unit was used up by its show, so showing it again without registerAds gives
        // no event, while the banner shows again.
        XJGame.showAds(activity, XJAdType.AD_TYPE_REWARD_VIDEO, "rv-1", null);
        XJGame.showAds(activity, XJAdType.AD_TYPE_BANNER, "bn-1", XJAdPosition.AD_POSITION_BOTTOM);
        assertEquals(List.of("show bn-1"), ads.events);

        ads.events.clear();
        // After XJGame.onDestroy the banner has been released, so showing it produces no callback
        // at all.
        XJGame.onDestroy();
        XJGame.showAds(activity, XJAdType.AD_TYPE_BANNER, "bn-1", XJAdPosition.AD_POSITION_BOTTOM);
        assertTrue(ads.events.isEmpty());
    }

    @Test
    public void ttReplacesTopOnAndTakesAnyUnit() throws Exception {
        // With ttAdStatus at 100 the tt network is used even though the topOn keys are also
        // switched on, and it loads an id such as tt-unit-9 that appears in no unit list.
        server.putConfig("ttAdStatus", "100");
        server.putConfig("ttAdAppId", "tt-5001");
        Activity activity = startWithTopOn();
        GameAds ads = new GameAds();
        XJGame.registerAds(activity, XJAdType.AD_TYPE_REWARD_VIDEO, "tt-unit-9", ads);
        XJGame.showAds(activity, XJAdType.AD_TYPE_REWARD_VIDEO, "tt-unit-9", null);
        assertEquals(List.of("loaded tt-unit-9", "show tt-unit-9", "reward tt-unit-9", "close tt-unit-9"), ads.events);
    }

    @Test
    public void topOnWithOnlyItsRewardedUnitsConfiguredLoadsThem() throws Exception {
        // Only the status, app id and rewarded units are set, with no app key and no banner or
        // interstitial units, yet the rewarded unit still loads.
        server.putConfig("topOnStatus", "100");
        server.putConfig("topOnAppId", "a6123");
        server.putConfig("topOnRewardedUnits", "[{\"adUnitId\":\"rv-1\"}]");
        Activity activity = MediaTestSupport.startGame(server);
        GameAds ads = new GameAds();
        XJGame.registerAds(activity, XJAdType.AD_TYPE_REWARD_VIDEO, "rv-1", ads);
        assertEquals(List.of("loaded rv-1"), ads.events);
    }

    @Test
    public void withoutAnAdSourceNothingLoadsOrShows() throws Exception {
        // Both statuses stay at 101 from setUp, so no network is chosen and neither call reaches
        // the listener.
        Activity activity = MediaTestSupport.startGame(server);
        GameAds ads = new GameAds();
        XJGame.registerAds(activity, XJAdType.AD_TYPE_REWARD_VIDEO, "rv-1", ads);
        XJGame.showAds(activity, XJAdType.AD_TYPE_REWARD_VIDEO, "rv-1", null);
        assertTrue(ads.events.isEmpty());
    }

    @Test
    public void adShownBeforeItLoadedOrAnUnknownUnit() throws Exception {
        Activity activity = startWithTopOn();
        GameAds ads = new GameAds();
        // Shown before it was loaded: nothing shows and no reward comes.
        XJGame.showAds(activity, XJAdType.AD_TYPE_REWARD_VIDEO, "rv-1", null);
        assertTrue(ads.events.isEmpty());
        // A unit TopOn does not know fails to load.
        XJGame.registerAds(activity, XJAdType.AD_TYPE_REWARD_VIDEO, "rv-unknown", ads);
        // The unlisted unit reports only a failure, never a loaded event.
        assertEquals(List.of("failed rv-unknown"), ads.events);
    }
}
