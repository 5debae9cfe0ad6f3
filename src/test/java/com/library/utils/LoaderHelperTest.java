package com.library.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.library.ads.AdsHelper;
import com.zallalin.application.basemodule.data.AD_TYPE;
import com.zallalin.application.basemodule.data.AdModel;
import com.zallalin.application.basemodule.utils.LoaderBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoaderHelperTest {

    @Test
    public void loaderShowsTheStartInterstitialThenFinishes() {
        AdsHelper.Companion.destroy();
        AdsHelper.Companion.getInstance().init(RuntimeEnvironment.getApplication());
        AdsHelper.Companion.getInstance().prepareAds(new ArrayList<>(Arrays.asList(
                new AdModel("start-id", "start", AD_TYPE.INTERSTITIAL))));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        int[] finished = {0};

        new LoaderHelper(activity, root, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 10000,
                LoaderBase.ProgressType.MIX, () -> finished[0]++).showLoader();
        assertEquals(1, root.getChildCount()); // the splash overlay

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // well before the 10 s
        assertFalse(AdsHelper.Companion.getInstance().isAdLoaded("start")); // shown and used up
        assertEquals(0, root.getChildCount());
        assertEquals(1, finished[0]);
    }
}
