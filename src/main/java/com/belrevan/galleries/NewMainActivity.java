/*
 * Image picker screen that hosts a gallery fragment and a camera button, then hands the chosen
 * image ids to the editor. onCreate checks the settings, picks the layout and reads the calling
 * intent's extras. The gallery fragment, banner and native ads are built only on the first
 * window-focus change. Selection callbacks from the fragment go through openEditor, which stores
 * the ids in PhotoStudio, returns them as the result and may start EditorActivity before
 * finishing. The alreadySelected flag, reset in onResume, lets one selection through per visit,
 * and PhotoStudio's static flags share camera and navigation state with other screens.
 */
package com.belrevan.galleries;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.example.webelinxgallerylib.controllers.GalleryBuilder;
import com.example.webelinxgallerylib.data.CustomItem;
import com.example.webelinxgallerylib.data.MediaStoreImage;
import com.example.webelinxgallerylib.data.Type;
import com.example.webelinxgallerylib.data.UniversalItem;
import com.example.webelinxgallerylib.fragments.GalleryFragment;
import com.example.webelinxgallerylib.fragments.GalleryListener;
import com.example.webelinxgallerylibext.utils.NativeAdsCreator;
import com.belrevan.EditorActivity;
import com.belrevan.R;
import com.belrevan.StartActivity;
import com.belrevan.helpers.CameraHelper;
import com.belrevan.helpers.GalleryHelper;
import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.appHelpers.Resources;
import com.belrevan.models.Constants;
import com.library.ads.AdsHelper;

import java.util.ArrayList;

public class NewMainActivity extends AppCompatActivity implements GalleryListener {

    CameraHelper cameraHelper;
    /**
     * Layout resource to inflate. A subclass may set it before onCreate runs; the default -1
     * selects activity_new_main.
     */
    protected int contentView = -1;
    DialogInterface.OnClickListener dialogClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };


    Handler handler;
    TextView privacyPolicyTextView;

    Button btnCamera;
    ImageView imgNoMedia;
    GalleryHelper mGalleryHelper;
    Activity activity;

    protected Intent intent;

    int numberOfSelectedImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The settings check and its alert are skipped while StartActivity is still alive or when
        // coming back from face selection. The face-selection flag is then cleared in every case,
        // so the next launch runs the check again.
        if (!StartActivity.STILL_ALIVE && !PhotoStudio.isBackFromFaceSelect) {
            Resources res = new Resources();
            String message = res.checkSettingsConfiguration(getApplicationContext());
            // Only a non-empty message from checkSettingsConfiguration produces an alert.
            if (!message.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message).setNeutralButton("OK", dialogClickListener)
                        .show();
            }
        }
        PhotoStudio.isBackFromFaceSelect = false;


        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (contentView != -1) {
            setContentView(contentView);
        } else {
            setContentView(R.layout.activity_new_main);
        }



        Intent callingIntent = getIntent();
        // The extra defaults to true when missing. When it is false, openEditor only sets the
        // result and finishes, which returns the ids to the caller.
        setStartNewActivity(callingIntent.getBooleanExtra("startNewActivity", true));
        String path = callingIntent.getStringExtra("path_share");
        // pathFromShare is assigned only when the extra is present, so an absent extra never
        // overwrites it with null.
        if (path != null) {
            pathFromShare = path;
        }

        activity = this;
        numberOfSelectedImages = 0; //initialize to none

        init();

        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // ORing in UNDERLINE_TEXT_FLAG adds the underline while keeping the paint flags already
        // set.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = NewMainActivity.this.getString(R.string.privacyPolicyURL);
                // An empty URL resource makes the link do nothing. Any exception from launching a
                // viewer is caught, so the tap simply has no effect.
                if (url.length() > 0) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    /**
     * Starts true and is cleared after the one-time gallery setup in onWindowFocusChanged.
     */
    boolean firstIn = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can be gained many times, for example after dialogs or on return from the camera.
        // Without this guard, each gain would reload the banner and replace the gallery fragment.
        if(firstIn){

            if (this.getResources().getBoolean(R.bool.banner_gallery)) {
                AdsHelper.Companion.getInstance().loadBanner(findViewById(R.id.bannerView), null);
            }
            NativeAdsCreator.Companion.getInstance().init(this);
            // The native ad id is looked up by name: the AdsHelper prefix followed by "adNative"
            // as a string resource.
            int adNativeId = getApplicationContext().getResources().getIdentifier(AdsHelper.Companion.getPrefix() + "adNative", "string", getPackageName());
            String adNative = this.getString(adNativeId);
            // blender blends two photos, collage lays out several; every other mode edits one
            GalleryBuilder builder = new GalleryBuilder().with(this);
            if (Constants.getInstance(getApplicationContext()).isBlender()) {
                builder.setMultiSelect(2);
            } else if (Constants.getInstance(getApplicationContext()).isCollage()) {
                // Collage mode allows up to PhotoStudio.MAX_PHOTOS images.
                builder.setMultiSelect(PhotoStudio.MAX_PHOTOS);
            } else {
                builder.setSingleSelect();
            }
            // The native_gallery flag only decides whether the native ad id is passed. Both
            // branches show images only, with folders hidden.
            GalleryFragment fragment = this.getResources().getBoolean(R.bool.native_gallery) ?
                    builder
                            .setType(Type.IMAGE)
                            .showFolders(false)
                            .setNativeAdId(adNative)
                            .createGalleryFragment(this)
                    :
                    builder
                            .setType(Type.IMAGE)
                            .showFolders(false)
                            .createGalleryFragment(this);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.galleryContainer, fragment);
            transaction.commit();

            firstIn = false;
        }
    }

    /**
     * method which initializes the helpers and views of the screen
     */
    private void init() {
        cameraHelper = new CameraHelper(this);
        // The background drawable is resolved by the resource name "bg".
        findViewById(R.id.content).setBackgroundResource(
                getResources().getIdentifier("bg", "drawable", getPackageName()));

        handler = new Handler();

        imgNoMedia = findViewById(R.id.imgNoMedia);

        btnCamera = findViewById(R.id.btnCamera);
        // The camera button shares mOkClickListener, which acts only on the btnCamera id.
        btnCamera.setOnClickListener(mOkClickListener);

        mGalleryHelper = new GalleryHelper();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1313 is the request code that mOkClickListener passes to dispatchTakePictureIntent.
        if (requestCode == 1313) {
            // isCameraOn is cleared whatever the result, so the camera button works again.
            PhotoStudio.isCameraOn = false;
            if (resultCode == RESULT_OK) {
                Animation rotate_picture = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
                rotate_picture.setRepeatCount(20);
                cameraHelper.handleBigCameraPhoto();
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, the file and the content entry prepared for the capture are deleted,
                // whichever of them exists.
                if (cameraHelper.output != null) {
                    cameraHelper.output.delete();
                }
                if (cameraHelper.outputUri != null) {
                    getContentResolver().delete(cameraHelper.outputUri, null, null);
                }
            }
        }
    }

    public String pathFromShare;

    @Override
    protected void onPause() {
        super.onPause();

        newPath = null;
    }

    boolean alreadySelected = false;

    @Override
    public void onResume() {
        // Reset before anything else, so returning to this screen allows a new selection.
        alreadySelected = false;

        super.onResume();

        // Consumes the return flags set by the editor and finish screens.
        if (PhotoStudio.backFromEditor || PhotoStudio.backFromFinish) {
            PhotoStudio.backFromEditor = false;
            PhotoStudio.backFromFinish = false;
        }
    }

    @Override
    public void onBackPressed() {
        PhotoStudio.backFromMain = true;
        // The selected-image count is kept only when the user came here to add images to an
        // existing set.
        if (PhotoStudio.WANT_TO_ADD_NEW_IMAGES == false) {
            PhotoStudio.NUM_OF_SELECTED_IMAGES = 0;
        }

        finish();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera bitmap is saved with a flag recording whether it exists;
        // onRestoreInstanceState puts it back into cameraHelper.
        outState.putParcelable(CameraHelper.BITMAP_STORAGE_KEY, cameraHelper.mImageBitmap);
        outState.putBoolean(CameraHelper.IMAGEVIEW_VISIBILITY_STORAGE_KEY,
                cameraHelper.mImageBitmap != null);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraHelper.mImageBitmap = savedInstanceState.getParcelable(CameraHelper.BITMAP_STORAGE_KEY);
    }

    View.OnClickListener mOkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btnCamera) {

                // isCameraOn blocks a second capture launch from repeated taps until
                // onActivityResult clears it.
                if (!PhotoStudio.isCameraOn) {
                    PhotoStudio.isCameraOn = true;
                    cameraHelper.dispatchTakePictureIntent(1313);
                }

            }
        }
    };

    boolean startNewActivity = true;

    public boolean isStartNewActivity() {
        return startNewActivity;
    }

    public void setStartNewActivity(boolean startNewActivity) {
        this.startNewActivity = startNewActivity;
    }

    @Override
    protected void onStop() {

        // Runs only when the activity is finishing, not when it merely stops in the background.
        if (isFinishing()) {
            stopSelf();
        }

        super.onStop();
    }

    public void stopSelf() {
        if (!memoryClean) {
            memoryClean = true;


        }
    }

    String newPath = null;
    protected boolean memoryClean = false;

    @Override
    public void singleImageSelected(UniversalItem item) {
        // Repeated callbacks are ignored until onResume resets alreadySelected.
        if (!alreadySelected) {
            alreadySelected = true;
            // Only MediaStoreImage items open the editor. Other item types are ignored, but
            // alreadySelected stays set.
            if (item instanceof MediaStoreImage) {
                long imageId = ((MediaStoreImage) item).getId();

                ArrayList<Integer> imageList = new ArrayList<>();
                // The long id is cast to int, which keeps its low 32 bits; an id of 42 gives the
                // array [42].
                imageList.add((int) imageId);

                int[] imageListFinal = new int[imageList.size()];
                for (int i = 0; i < imageListFinal.length; i++) {
                    imageListFinal[i] = imageList.get(i);
                }

                imageList.clear();
                openEditor(imageListFinal);
            }
        }
    }

    /** Hands the picked gallery ids to the editor (or back to the editor that asked for them). */
    private void openEditor(int[] imageListFinal) {
        // The ids are published three ways: in the static PhotoStudio.allImageIds, as the
        // "all_path" extra, and as this activity's result.
        PhotoStudio.allImageIds = imageListFinal;

        intent = new Intent(this, EditorActivity.class);
        intent.putExtra("all_path", imageListFinal);
        // The result is set before finish, so a caller that used startActivityForResult receives
        // the ids even when no new activity is started.
        setResult(RESULT_OK, intent);
        if (isStartNewActivity()) {
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void customItemSelected(CustomItem item) {
    }

    @Override
    public void selectedImagesChanges(ArrayList<UniversalItem> selectedImages) {

    }

    @Override
    public void selectionDone(ArrayList<UniversalItem> selectedImages) {
        // An empty list is ignored and leaves alreadySelected unset. Each item is cast to
        // MediaStoreImage; for example, ids 5 and 9 give [5, 9].
        if (!alreadySelected && !selectedImages.isEmpty()) {
            alreadySelected = true;
            int[] imageListFinal = new int[selectedImages.size()];
            for (int i = 0; i < imageListFinal.length; i++) {
                imageListFinal[i] = (int) ((MediaStoreImage) selectedImages.get(i)).getId();
            }
            openEditor(imageListFinal);
        }
    }

    @Override
    public void maxSelectionReached() {

    }

}
