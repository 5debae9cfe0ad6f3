/*
 * Robolectric tests of the AdsHelper singleton with two interstitials and one banner prepared
 * before each test. The main looper is idled by hand so that posted ad callbacks run. Each
 * listener records its callbacks, in order, into a shared list, which the tests compare with the
 * expected sequence.
 */
package com.library.ads;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.zallalin.application.basemodule.ads.IAdListenerWithAdOpen;
import com.zallalin.application.basemodule.ads.IBannerListener;
import com.zallalin.application.basemodule.data.AD_TYPE;
import com.zallalin.application.basemodule.data.AdModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest {

    /**
     * JUnit creates a new test instance per method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void prepareAds() {
        // Resets the process-wide singleton ahead of init, since its state would otherwise carry
        // over from the previous test.
        AdsHelper.Companion.destroy();
        AdsHelper.Companion.getInstance().init(RuntimeEnvironment.getApplication());
        // The names "start", "click" and "banner" are the keys that showAd, isAdLoaded and the
        // listener callbacks use below.
        AdsHelper.Companion.getInstance().prepareAds(new ArrayList<>(Arrays.asList(
                new AdModel("start-id", "start", AD_TYPE.INTERSTITIAL),
                new AdModel("click-id", "click", AD_TYPE.INTERSTITIAL),
                new AdModel("banner-id", "banner", AD_TYPE.BANNER))));
    }

    @Test
    public void bannerFillsTheBannerView() {
        RelativeLayout bannerView = new RelativeLayout(Robolectric.buildActivity(Activity.class).setup().get());
        AdsHelper.Companion.getInstance().loadBanner(bannerView, new IBannerListener() {
            public void bannerLoaded(String name) { events.add("loaded " + name); }
            public void bannerError(String error) { events.add("error " + error); }
        });
        // loadAd only posts onAdLoaded to the main looper, so without this idle the view would be
        // checked before any callback ran and events would be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, bannerView.getChildCount());
        // The banner's ad unit id comes from the one AdModel of type BANNER.
        assertEquals("banner-id", ((AdView) bannerView.getChildAt(0)).getAdUnitId());
        assertEquals(Arrays.asList("loaded banner"), events);
    }

    @Test
    public void clickInterstitialLoadsAfterTheStartOneAndShowsOpenedThenClosed() {
        AdsHelper ads = AdsHelper.Companion.getInstance();
        IAdListenerWithAdOpen listener = new IAdListenerWithAdOpen() {
            public void interstitialOpened(String name) { events.add("opened " + name); }
            public void interstitialLoaded(String name) { events.add("loaded " + name); }
            public void interstitialError(String error) { events.add("error " + error); }
            public void interstitialClosed(String name) { events.add("closed " + name); }
        };
        // Nothing has loaded before the looper is idled, so the first show is refused.
        assertFalse(ads.showAd("click", listener));

        shadowOf(Looper.getMainLooper()).idle(); // "start" loads, then the rest
        assertTrue(ads.isAdLoaded("start"));
        assertTrue(ads.isAdLoaded("click"));
        assertEquals(Arrays.asList("loaded click"), events); // told though it was not shown before
        events.clear();

        // The ad is now loaded, so showAd accepts it; the callbacks only arrive on the next idle.
        assertTrue(ads.showAd("click", listener));
        shadowOf(Looper.getMainLooper()).idle();
        // closing reloads the ad for the next show
        assertEquals(Arrays.asList("opened click", "closed click", "loaded click"), events);
        assertTrue(ads.isAdLoaded("click"));
    }
}
