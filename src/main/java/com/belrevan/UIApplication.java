package com.belrevan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.library.ads.AdsHelper;
import com.zallalin.application.basemodule.data.AD_TYPE;
import com.zallalin.application.basemodule.data.AdModel;

import java.util.ArrayList;

/**
 * Application that keeps static screen metrics and its own instance, and sets up ads when
 * BeginActivity is created.
 */
public class UIApplication extends MultiDexApplication {

    public static float scale;
    public static Application appInstance;
    public static double inches;
    public static double screenInches;

    public static float WIDTH;
    public static float HEIGHT;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first in onCreate, so the static size fields are filled before any activity starts.
        screenInches = getScreenSizeInInches(getApplicationContext());
        appInstance = this;

        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
    }

    public static double getScreenSizeInInches(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        // Diagonal from the default display. For example, 1080x1920 at 480 dpi gives 2.25 by 4
        // inches, about 4.59 inches.
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        DisplayMetrics dm2 = ctx.getResources().getDisplayMetrics();
        // A separate diagonal from the resource metrics. It only drives the scale step below.
        inches = Math.sqrt(dm2.widthPixels * dm2.widthPixels + dm2.heightPixels * dm2.heightPixels) / dm2.densityDpi;
        scale = dm2.density;
        // Above 9 inches the density is doubled, and from above 6 up to 9 it is multiplied by 1.5.
        // For example, density 2.0 on a 10-inch screen gives 4.0.
        if (inches > 9) {
            scale *= 2;
        } else if (inches > 6) {
            scale *= 1.5;
        }

        Display display = wm.getDefaultDisplay();
        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();
        return Math.sqrt(x + y);
    }

    public class AppLifecycleTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Ads are set up again each time a BeginActivity is created, not once per process.
            if (activity instanceof BeginActivity) {
                init(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        public void init(Activity activity) {
            // Ad ids come from string resources named prefix plus a fixed suffix. A missing name
            // gives id 0, and getString then throws Resources.NotFoundException.
            String pref = AdsHelper.Companion.getPrefix();
            ArrayList<AdModel> adModels = new ArrayList<>();
            adModels.add(new AdModel(getString(getResources().getIdentifier(pref + "adStart", "string", getPackageName())), "start", AD_TYPE.INTERSTITIAL));
            adModels.add(new AdModel(getString(getResources().getIdentifier(pref + "adInterstitial", "string", getPackageName())), "click", AD_TYPE.INTERSTITIAL));
            adModels.add(new AdModel(getString(getResources().getIdentifier(pref + "adBanner", "string", getPackageName())), "banner", AD_TYPE.BANNER));
            adModels.add(new AdModel(getString(getResources().getIdentifier(pref + "adReward", "string", getPackageName())), "reward", AD_TYPE.REWARD));
            adModels.add(new AdModel(getString(getResources().getIdentifier(pref + "adNative", "string", getPackageName())), "native", AD_TYPE.NATIVE));

            // Destroying first drops any earlier instance, so init and prepareAds start from this
            // list.
            AdsHelper.Companion.destroy();
            AdsHelper.Companion.getInstance().init(appInstance);
            AdsHelper.Companion.getInstance().prepareAds(adModels);

        }
    }
}
