/*
 * Base screen holding the state the start screens share: the feature mode codes, one boolean per
 * feature, the clicked guard, the shared-image path and the static STILL_ALIVE flag. Launching the
 * next screen goes through a fixed chain. startNewActivity records the target and whether to
 * finish; checkPermissionAndRun launches at once when READ_EXTERNAL_STORAGE is granted and
 * requests it otherwise; the permission and settings callbacks then retry the same recorded
 * target. startActivity2 is the only place that builds the intent.
 */
package com.belrevan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.belrevan.helpers.appHelpers.PhotoStudio;
import com.belrevan.helpers.appHelpers.Resources;
import com.belrevan.models.Constants;

public class StartActivity extends FragmentActivity {
	/**
	 * Used both for the runtime permission request and for the settings screen opened with
	 * startActivityForResult, so either result leads back to startActivity2.
	 */
	static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
	/**
	 * Static, so its value is shared by every instance. onCreate and the returning branch of
	 * onResume set it back to true.
	 */
	public static boolean STILL_ALIVE = true; 
	
	/**
	 * Mode codes passed to onNewStartAdapterClick. NewStartActivity pairs them with button names,
	 * and FREE_EDIT is the only code its switch handles separately.
	 */
	final int FREE_EDIT = 0;
	final int BLENDER = 1;
	final int MIRROR = 2;
	final int PIP = 3;
	final int FACE_SWAP = 4;
	final int SPLASH = 5; 
	final int COLLAGE = 6;
	final int BACKGROUND_ERASER = 7;


	/**
	 * Set once a launch starts. NewStartActivity checks it to ignore further taps, and onResume
	 * clears it.
	 */
	boolean clicked = false;
	/**
	 * Kept in fields together with activityToStart because the launch may happen later, from a
	 * permission or activity result callback, rather than inside startNewActivity itself.
	 */
	boolean finishAfter = false;

    boolean isFreeEdit;
    boolean isBlender;
    boolean isMirror;
    boolean isPip;
    boolean isFaceSwap;
    boolean isSplash;
    boolean isCollage;
    boolean isBackgroundEraser;

	int numberOfEnabled;

	Class<?> activityToStart;

	/**
	 * Set from the incoming intent by NewStartActivity; startActivity2 forwards it once and then
	 * clears it.
	 */
	String pathFromShare;

	/**
	 * No-op listener: dialogs that use it simply close when their button is pressed.
	 */
	public DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

    boolean initDone = false;

    TextView privacyPolicyTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Settings are reset before the Constants instance is fetched, and STILL_ALIVE is raised
        // again for this new instance.
        Constants.resetSettings();
        Constants.getInstance(getApplicationContext());
		STILL_ALIVE = true;
    }

	public void init() {
        initDone = true;
    }

	@Override
	public void onResume() {
		// Returning from a later screen resets the settings and clicked so the start screen can be
		// used again.
		if (PhotoStudio.backFromMain || PhotoStudio.backFromEditor || PhotoStudio.backFromFinish) {
			STILL_ALIVE = true;
            Constants.resetSettings();

			PhotoStudio.backFromMain = false;

			clicked = false;
		}

		super.onResume();

	}


	/**
	 * Finishes without calling super.onBackPressed, then clears PhotoStudio.LOADING_HIDE.
	 */
	public void onBackPressed() {
		finish();
		PhotoStudio.LOADING_HIDE = false;
	}

    protected void startNewActivity(Class<?> activity, boolean finishAfter) {
		this.finishAfter = finishAfter;
		activityToStart = activity;
		checkPermissionAndRun();
    }

	public void checkPermissionAndRun() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// No explanation needed, we can request the permission.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					REQUEST_EXTERNAL_STORAGE_CODE);
		} else {
			// permission already granted
            startActivity2(activityToStart);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults array, which Android delivers when the request is interrupted,
		// leaves the launch undone and shows no dialog.
		if (grantResults.length > 0) {
			switch (grantResults[0]) {
				case PackageManager.PERMISSION_GRANTED: {
					switch (requestCode) {
						case REQUEST_EXTERNAL_STORAGE_CODE: {
							startActivity2(activityToStart);
							break;
						}
					}
					break;
				}
				case PackageManager.PERMISSION_DENIED: {
					switch (requestCode) {
						case REQUEST_EXTERNAL_STORAGE_CODE: {
							// check permanently denied
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(getString(R.string.permission_denied));
								builder.setMessage(getString(R.string.permission_storage_gallery));
								builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Yes asks for the permission again, and the answer comes
										// back into this same callback.
										ActivityCompat.requestPermissions(StartActivity.this,
												new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
												REQUEST_EXTERNAL_STORAGE_CODE);
									}
								});
								builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The No button and cancelling finish this activity only
										// while isMultiDerivats is false, which NewStartActivity
										// sets when exactly one feature is enabled. With several
										// features the start screen stays open.
										if (!Resources.isMultiDerivats) {
											finish();
										}
									}
								});
								builder.setOnCancelListener(new DialogInterface.OnCancelListener() { // back or outside (the buttons dismiss it too)
									@Override
									public void onCancel(DialogInterface dialog) {
										if (!Resources.isMultiDerivats) {
											finish();
										}
									}
								});
								builder.show();
							} else {
								// Never asked again selected, or device policy prohibits the app from having that permission.
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(getString(R.string.permission_denied));
								builder.setMessage(getString(R.string.permission_storage_gallery_settings));
								builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Go to app settings
										Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package", StartActivity.this.getPackageName(), null);
										intent.setData(uri);
										// Opened for a result with the same request code, so
										// onActivityResult re-checks the permission when the user
										// comes back.
										startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
									}
								});
								builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (!Resources.isMultiDerivats) {
											finish();
										}
									}
								});
								builder.setOnCancelListener(new DialogInterface.OnCancelListener() { // back or outside (the buttons dismiss it too)
									@Override
									public void onCancel(DialogInterface dialog) {
										if (!Resources.isMultiDerivats) {
											finish();
										}
									}
								});
								builder.show();
							}
							break;
						}
					}
					break;
				}
			}
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_EXTERNAL_STORAGE_CODE:
				// check the permission again
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Launches only if the permission was granted in settings; otherwise nothing
                    // happens and the user stays on this screen.
                    startActivity2(activityToStart);
				}
				break;
		}
    }

    private void startActivity2(Class<?> activity) {
		Intent in = new Intent(this, activity);
		// The startNewActivity extra is always true; path_share is added only when a shared path
		// is pending.
		in.putExtra("startNewActivity", true);
		if (pathFromShare != null) {
			in.putExtra("path_share", pathFromShare);
		}
		// Cleared before launching so the same shared path is forwarded at most once.
		pathFromShare = null;
		startActivity(in);
		// finishAfter comes from the latest startNewActivity call; NewStartActivity passes true
		// only for its single free-edit shortcut.
		if (finishAfter) {
			finish();
		}
    }

}
