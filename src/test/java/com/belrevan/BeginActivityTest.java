/*
 * Robolectric tests of the launcher from a cold start. launch builds BeginActivity and advances
 * the main looper two seconds, so the splash loader and the start ad are done before any
 * assertions. The tests cover the ad state and banner unit id, one tile per enabled mode, the
 * storage permission flow that leads to NewMainActivity, the dialogs shown on denial, and the
 * privacy link. tile finds a tile by the mode number stored as its logo's tag, and answer presses
 * a button on the latest alert dialog and then runs what that posts.
 */
package com.belrevan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.galleries.NewMainActivity;
import com.belrevan.helpers.appHelpers.Resources;
import com.belrevan.models.Constants;
import com.google.android.gms.ads.AdView;
import com.library.ads.AdsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher as Android starts it: ads prepared, the splash loader with the "start" ad, then the start screen. */
@RunWith(RobolectricTestRunner.class)
public class BeginActivityTest {

    private BeginActivity launch() {
        // setup takes the activity through create, start and resume before the clock is advanced.
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return begin;
    }

    /** The start-screen tile of a mode (StartActivity's FREE_EDIT 0 ... BACKGROUND_ERASER 7). */
    private static View tile(BeginActivity begin, int mode) {
        // Only tiles currently laid out as children are searched, so the wanted tile must be on
        // screen.
        RecyclerView tiles = begin.findViewById(R.id.optionsGridView);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View logo = tiles.getChildAt(i).findViewById(R.id.itemLogo);
            // The tag is compared as an Integer: mode 2 matches a logo tagged 2.
            if (Integer.valueOf(mode).equals(logo.getTag())) return logo;
        }
        // Because a missing tile throws, calling tile is itself an assertion.
        throw new AssertionError("no tile " + mode);
    }

    @Test
    public void launcherShowsTheStartAdThenOneTilePerEnabledModeAndATileOpensTheGalleryOnceStorageIsGranted() {
        BeginActivity begin = launch();
        AdsHelper ads = AdsHelper.Companion.getInstance();
        // The start ad was shown during the splash, so it is no longer loaded.
        assertFalse(ads.isAdLoaded("start")); // shown and used up
        assertTrue(ads.isAdLoaded("click")); // the other ads load after the start one
        // Once the splash view is removed, the content root holds only the start screen.
        assertEquals(1, ((ViewGroup) begin.findViewById(android.R.id.content)).getChildCount()); // the splash is gone
        ViewGroup banner = begin.findViewById(R.id.bannerView);
        // The banner's unit id must come from the g_adBanner string resource.
        assertEquals(begin.getString(R.string.g_adBanner), ((AdView) banner.getChildAt(0)).getAdUnitId());

        // the shipped settings enable free edit and six special modes (face swap stays off): a tile each, none opens alone
        RecyclerView tiles = begin.findViewById(R.id.optionsGridView);
        // Seven tiles: free edit plus six special modes.
        assertEquals(7, tiles.getAdapter().getItemCount());
        // Each call throws if its tile is missing; mode 4 is left out of the array.
        for (int mode : new int[]{0, 1, 2, 3, 5, 6, 7}) tile(begin, mode);
        // Showing the tiles must not request any permission by itself.
        assertNull(shadowOf(begin).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog()); // the shipped settings pass the start check: no message

        tile(begin, 0).performClick(); // free edit
        // Without the permission, tapping a tile asks for read storage.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(begin).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not deliver the permission result on its own, so the test calls the
        // handler directly.
        begin.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(begin).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        // The picker is opened with the startNewActivity extra set.
        assertTrue(next.getBooleanExtra("startNewActivity", false));
        assertFalse(begin.isFinishing()); // the start screen stays under the picker
    }

    @Test
    public void aModeTileLeavesOnlyItsOwnModeOnAndOpensThePicker() {
        // Granting before launch lets the tile open the picker without any request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        BeginActivity begin = launch();
        tile(begin, 2).performClick(); // mirror
        Constants flags = Constants.getInstance(begin);
        assertTrue(flags.isMirror());
        // Every other mode flag must be cleared.
        assertFalse(flags.isFreeEdit() || flags.isBlender() || flags.isPip() || flags.isFaceSwap() || flags.isSplash()
                || flags.isCollage() || flags.isBackgroundEraser());
        assertEquals(NewMainActivity.class.getName(), shadowOf(begin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inSingleModeTheDeniedStorageDialogsRetryOrOpenTheSettingsAndBackLeaves() {
        BeginActivity begin = launch();
        // The static flag is changed after launch, before the first tap.
        Resources.isMultiDerivats = false; // one mode only: the start screen leaves when the user gives up
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        tile(begin, 0).performClick();
        // The request object is kept so a new request can be told apart by identity.
        Object asked = shadowOf(begin).getLastRequestedPermission();
        // With rationale true, a denial shows the ask-again dialog.
        shadowOf(begin.getPackageManager()).setShouldShowRequestPermissionRationale(read, true);
        begin.onRequestPermissionsResult(102, new String[]{read}, new int[]{PackageManager.PERMISSION_DENIED});
        answer(DialogInterface.BUTTON_POSITIVE); // yes, ask again
        // A different object means the permission was requested again.
        assertNotSame(asked, shadowOf(begin).getLastRequestedPermission());
        assertFalse(begin.isFinishing());

        // With rationale false, a denial shows the dialog that leads to the app's settings page.
        shadowOf(begin.getPackageManager()).setShouldShowRequestPermissionRationale(read, false); // "don't ask again"
        begin.onRequestPermissionsResult(102, new String[]{read}, new int[]{PackageManager.PERMISSION_DENIED});
        answer(DialogInterface.BUTTON_POSITIVE); // to the settings, where the user grants it
        Intent settings = shadowOf(begin).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertFalse(begin.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(read);
        // Even a cancelled result from settings leads to the picker, because the permission is now
        // granted.
        shadowOf(begin).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(NewMainActivity.class.getName(), shadowOf(begin).getNextStartedActivity().getComponent().getClassName());

        // A further denial with rationale still false shows the settings dialog again, and this
        // time it is cancelled.
        begin.onRequestPermissionsResult(102, new String[]{read}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back
        shadowOf(Looper.getMainLooper()).idle();
        // In single mode, giving up finishes the launcher.
        assertTrue(begin.isFinishing());
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Runs the tasks that the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void privacyLinkOpensThePolicyPage() {
        BeginActivity begin = launch();
        // The privacy link is expected to start an ACTION_VIEW intent for the privacyPolicyURL
        // string resource.
        begin.findViewById(R.id.privacyPolicyTextView).performClick();
        Intent browser = shadowOf(begin).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(begin.getString(R.string.privacyPolicyURL)), browser.getData());
    }
}
