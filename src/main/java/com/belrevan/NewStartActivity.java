/*
 * Shows the start screen: a logo and background picked by drawable name, a banner ad, a
 * privacy-policy link and a loader overlay whose finish callback runs init. init reads each
 * feature flag from Constants and collects one (drawable name, mode code) pair per enabled
 * feature. With none enabled it stops; with free edit as the single feature it jumps straight to
 * the chooser or editor; otherwise it fills a four-column grid. A grid tap reaches
 * onNewStartAdapterClick, which narrows the Constants flags to the chosen mode and launches the
 * gallery through the base class's permission-gated startNewActivity, while the inherited clicked
 * flag blocks repeat launches until onResume clears it.
 */
package com.belrevan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.adapters.NewStartAdapter;
import com.belrevan.galleries.NewMainActivity;
import com.belrevan.helpers.appHelpers.Resources;
import com.belrevan.models.Constants;
import com.library.ads.AdsHelper;
import com.library.utils.LoaderHelper;
import com.zallalin.application.basemodule.utils.LoaderBase;

import java.util.ArrayList;

public class NewStartActivity extends StartActivity implements NewStartAdapter.NewStartAdapterListener {

    private ImageView logoPreview;
    private RecyclerView optionsGridView;
    private RelativeLayout root;
    NewStartAdapter mNewStartAdapter;

    /**
     * One pair per enabled feature: the drawable name for its button and its mode code from
     * StartActivity; rebuilt from scratch on every init call.
     */
    ArrayList<Pair<String, Integer>> elementsInfo;

    private void findViews() {
        root = findViewById(R.id.root);
        optionsGridView = findViewById(R.id.optionsGridView);
        logoPreview = (ImageView) findViewById(R.id.logoPreview);
        // Resolved by name at runtime instead of through R; getIdentifier returns 0 when this
        // package has no drawable named logo.
        int id = getResources().getIdentifier("logo", "drawable", getPackageName());
        logoPreview.setImageResource(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_start);

        findViews();

        // Stored in the inherited field so startActivity2 can forward it as the path_share extra
        // on the next launch.
        pathFromShare = getIntent().getStringExtra("path_share");

        int bgd = getResources().getIdentifier("bg_home", "drawable", getPackageName());
        root.setBackgroundResource(bgd);

        AdsHelper.Companion.getInstance().loadBanner(findViewById(R.id.bannerView), null);
        // The loader overlays the whole content view, and init runs only from onLoaderFinished,
        // not directly from onCreate. The grid, the single-feature shortcut and the settings check
        // therefore all wait for the loader.
        LoaderHelper loader = new LoaderHelper(this, (ViewGroup) findViewById(android.R.id.content),
                BitmapFactory.decodeResource(getResources(), R.drawable.loading_splash), 10000, LoaderBase.ProgressType.MIX,
                new LoaderBase.IPublicLoaderListener() {
                    @Override
                    public void onLoaderFinished() {
                        init();
                    }
                });
        loader.showLoader();

        // privacy policy
        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.privacyPolicyURL);
                // An empty URL leaves the link inert. Any exception from parsing or starting the
                // view intent, such as when no app can open it, is caught and ignored.
                if (url.length() > 0) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    /**
     * Calls the base init first so initDone is set, then resets the list and the counter so that a
     * repeated call does not count features twice.
     */
    public void init() {
        super.init();

        elementsInfo = new ArrayList<>();
        numberOfEnabled = 0;

        // mirrors
        isMirror = Constants.getInstance(getApplicationContext()).isMirror();
        if (isMirror) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("mirrors_btn", MIRROR));
        }

        // collage
        isCollage = Constants.getInstance(getApplicationContext()).isCollage();
        if (isCollage) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("collage_btn", COLLAGE));
        }

        // pip
        isPip = Constants.getInstance(getApplicationContext()).isPip();
        if (isPip) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("picture_in_picture_btn", PIP));
        }

        // blender
        isBlender = Constants.getInstance(getApplicationContext()).isBlender();
        if (isBlender) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("blenders_btn", BLENDER));
        }

        // free edit
        isFreeEdit = Constants.getInstance(getApplicationContext()).isFreeEdit();
        if (isFreeEdit) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("free_edit_btn", FREE_EDIT));
        }

        //background eraser
        isBackgroundEraser = Constants.getInstance(getApplicationContext()).isBackgroundEraser();
        if (isBackgroundEraser) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("bgd_eraser_btn", BACKGROUND_ERASER));
        }

        // splash
        isSplash = Constants.getInstance(getApplicationContext()).isSplash();
        if (isSplash) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("color_splash_btn", SPLASH));
        }

        // face swap
        isFaceSwap = Constants.getInstance(getApplicationContext()).isFaceSwap();
        if (isFaceSwap) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<String, Integer>("face_swap_btn", FACE_SWAP));
        }

        // Zero enabled features returns before the adapter is created, leaving the grid empty and
        // skipping the settings check. Exactly one feature clears isMultiDerivats and STILL_ALIVE.
        // Only free edit navigates away here; any other single feature still gets a one-button
        // grid.
        if (numberOfEnabled == 0) {
            return;
        } else if (numberOfEnabled == 1) {
            STILL_ALIVE = false;
            Resources.isMultiDerivats = false;
            if (isFreeEdit) {

                // The choose_photo_on_start boolean resource picks the gallery or the editor.
                // Passing true finishes this screen after the launch, and setting clicked blocks
                // grid taps in the meantime.
                if (getResources().getBoolean(R.bool.choose_photo_on_start)) {
                    //go to choose activity
                    startNewActivity(NewMainActivity.class, true);
                } else {
                    //go to edit activity
                    startNewActivity(EditorActivity.class, true);
                }
                clicked = true;
            }
        }
        mNewStartAdapter = new NewStartAdapter(getApplicationContext(), numberOfEnabled, elementsInfo);
        mNewStartAdapter.setMyListener(this);
        // The grid has four columns: with six enabled features, for example, it shows a full row
        // of four and a second row of two, given the default span size of one.
        optionsGridView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        optionsGridView.setAdapter(mNewStartAdapter);
        optionsGridView.setNestedScrollingEnabled(false);

        Resources resources = new Resources();
        // Recomputed here, which overrides the false set above for a single feature. The base
        // class's permission-denied dialogs finish this activity only while it is false.
        Resources.isMultiDerivats = numberOfEnabled > 1;
        String message = resources.checkSettingsConfiguration(getApplicationContext());
        // A non-empty message from the settings check is shown in a dialog. Its OK button uses the
        // base class's no-op listener, so the button just dismisses it.
        if (!message.equals("")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(message).setNeutralButton("OK", dialogClickListener).show();
        }
    }

    @Override
    public void onResume() {
        // Resetting clicked lets the grid respond again after returning from a launched screen. It
        // is cleared before super.onResume, which may clear it as well.
        clicked = false;
        super.onResume();

    }

    @Override
    public void onNewStartAdapterClick(int mode) {
        // Taps are ignored once a launch has begun, so fast repeated taps cannot start several
        // gallery screens.
        if (clicked) {
            return;
        }
        switch (mode) {
            case FREE_EDIT:
                // free edit only: switch off every other feature
                Constants.getInstance(getApplicationContext()).setBlender(false);
                Constants.getInstance(getApplicationContext()).setMirror(false);
                Constants.getInstance(getApplicationContext()).setPip(false);
                Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                Constants.getInstance(getApplicationContext()).setSplash(false);
                Constants.getInstance(getApplicationContext()).setCollage(false);
                Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                // Passing false keeps this screen on the back stack, so going back resumes it and
                // onResume re-enables taps.
                startNewActivity(NewMainActivity.class, false);
                clicked = true;
                break;
            default:
                // one special mode only: switch off free edit and every other feature
                Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                // Each flag is set to whether it matches the mode. For mode PIP (3), only setPip
                // receives true and the other six setters receive false.
                Constants.getInstance(getApplicationContext()).setBlender(mode == BLENDER);
                Constants.getInstance(getApplicationContext()).setMirror(mode == MIRROR);
                Constants.getInstance(getApplicationContext()).setPip(mode == PIP);
                Constants.getInstance(getApplicationContext()).setFaceSwap(mode == FACE_SWAP);
                Constants.getInstance(getApplicationContext()).setSplash(mode == SPLASH);
                Constants.getInstance(getApplicationContext()).setCollage(mode == COLLAGE);
                Constants.getInstance(getApplicationContext()).setBackgroundEraser(mode == BACKGROUND_ERASER);
                startNewActivity(NewMainActivity.class, false);
                clicked = true;
        }
    }
}
