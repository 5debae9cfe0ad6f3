/*
 * Robolectric checks of where ads appear in the editor: the banner, a native cell in the
 * background category dialog, and the "click" interstitial shown before the finish screen. Before
 * each test, the launcher is built and the main looper is advanced two seconds so the ads can be
 * prepared. idle advances the looper's clock, and the two assert helpers check which view type
 * holds each ad.
 */
package com.belrevan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.library.ads.AdsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ads in the screens after the launcher: banners, native cells and the editor's "click" interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void launch() {
        MediaStoreStandIn.install();
        Robolectric.buildActivity(BeginActivity.class).setup(); // prepares the ads
        // Two seconds of looper time let the work posted by the launcher run before any test
        // starts.
        idle(2000);
    }

    private static void idle(long ms) {
        // Runs every task that falls due within that time on the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertBanner(View screen) {
        ViewGroup bannerView = screen.findViewById(R.id.bannerView);
        // The banner counts as present only if bannerView's first child is an AdView.
        assertTrue(bannerView.getChildAt(0) instanceof AdView);
    }

    private static void assertNativeCell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // position must be on screen.
        ViewGroup cell = (ViewGroup) grid.findViewHolderForAdapterPosition(position).itemView;
        // The ad view sits two levels down: the cell's first child, then that child's first child.
        assertTrue(((ViewGroup) cell.getChildAt(0)).getChildAt(0) instanceof UnifiedNativeAdView);
    }

    @Test
    public void editorShowsTheBannerANativeCellInTheBackgroundDialogAndTheClickAdBeforeTheFinishScreen() throws Exception {
        Modes.only(m -> m.setFreeEdit(true)); // the free edit tile was tapped
        long id = MediaStoreStandIn.addImage(context, "a.png", "image/png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The editor receives MediaStore ids as an int array.
        Intent toEditor = new Intent(context, EditorActivity.class).putExtra("all_path", new int[]{(int) id});
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, toEditor).setup().windowFocusChanged(true).get();
        idle(500);
        assertBanner(editor.getWindow().getDecorView());

        // FORMAT and then BACKGROUND open the category dialog whose list is checked next.
        editor.getImageViewByTypeInTag(PhotoStudio.FORMAT, true).performClick();
        editor.getImageViewByTypeInTag(PhotoStudio.BACKGROUND, false).performClick();
        idle(3500); // the list shows after its spinner
        Dialog categories = ShadowDialog.getLatestDialog();
        // In that list, position 3 is expected to be a native ad cell.
        assertNativeCell(categories.findViewById(R.id.recylerV), 3);
        categories.findViewById(R.id.closeI).performClick();
        idle(500);

        // Finish shows the "click" ad at the adMob_finish_frequency rate; the finish screen opens once it is closed
        AdsHelper ads = AdsHelper.Companion.getInstance();
        boolean adShown = false;
        // Up to 40 taps give the finish frequency enough chances to show the ad at least once.
        for (int i = 0; i < 40 && !adShown; i++) {
            editor.findViewById(R.id.buttonFinish).performClick();
            // Showing the ad uses it up, so a "click" ad that is no longer loaded means it was
            // shown on this tap.
            adShown = !ads.isAdLoaded("click");
            Intent started = shadowOf(editor).getNextStartedActivity();
            if (adShown) {
                // While the ad is up, nothing starts; after 100 ms of looper time the finish
                // screen is expected.
                assertNull(started);
                idle(100);
                started = shadowOf(editor).getNextStartedActivity();
            }
            // Each tap, with or without an ad, must end on FinishActivity.
            assertEquals(FinishActivity.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(adShown);
        assertTrue(ads.isAdLoaded("click")); // loaded again for the next time
    }
}
