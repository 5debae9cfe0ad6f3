/*
 * Shows the device's images, videos or GIFs in a grid. The user can open folders and pick one or
 * many items, and each pick is reported to a GalleryListener. The configuration arrives as a
 * Serializable argument and is stored in the activity-scoped GalleryViewModel, which then loads
 * data and publishes DataRequestState values. This fragment mirrors those values into the adapter
 * and the progress overlay. Folder taps and back presses share the backstack counter, and storage
 * permission is checked before any load, with dialogs and the app settings screen as fallbacks.
 */
package com.example.webelinxgallerylib.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.webelinxgallerylib.IOnBackPressed
import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.Utils.DataRequestState
import com.example.webelinxgallerylib.adapters.GalleryAdapter
import com.example.webelinxgallerylib.data.CustomItem
import com.example.webelinxgallerylib.data.FolderItem
import com.example.webelinxgallerylib.data.GalleryConfiguration
import com.example.webelinxgallerylib.data.Type
import com.example.webelinxgallerylib.data.UniversalItem
import com.example.webelinxgallerylib.data.UniversalMediaItem
import com.example.webelinxgallerylib.viewmodels.GalleryViewModel

class GalleryFragment() : Fragment(), IOnBackPressed {
    // one the system makes again (rotation, process restore) has no listener given: it reports to its activity
    lateinit var listener: GalleryListener

    /**
     * Used by newInstance; the listener given here is held only by this instance and is not saved
     * with the fragment's state.
     */
    constructor(listener: GalleryListener) : this() {
        this.listener = listener
    }

    /**
     * Built in onActivityCreated, so release must not run before the view has been set up.
     */
    lateinit var galleryAdapter: GalleryAdapter
    private val viewModel: GalleryViewModel by activityViewModels()
    /**
     * Starts with three columns; onActivityCreated replaces this with configuration.spanCount
     * before the grid is attached.
     */
    val gridLayoutManager = GridLayoutManager(context, 3)
    /**
     * Set from buttonSetup: the done button can only show when this is true, and when the next
     * flag is true it stays hidden until the selection reaches maxItemSelected.
     */
    var doneBtnVisibility = true
    var showBtnOnlyWhenMaxReached = false
    /**
     * Keeps picks in tap order; this same list object is handed to selectedImagesChanges and
     * selectionDone.
     */
    val selectedImages = ArrayList<UniversalItem>()
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host activity does not implement GalleryListener.
        if (!::listener.isInitialized) listener = context as GalleryListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the view model must already hold a configuration, because
        // onActivityCreated reads it with !!.
        arguments?.let {
            viewModel.setGalleryConfiguration(
                it.getSerializable("config") as GalleryConfiguration
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Consumes every touch on the overlay, so the grid underneath cannot be tapped while
        // loading.
        requireView().findViewById<RelativeLayout>(R.id.progressContainer)
            .setOnTouchListener { _, _ -> true }
        val configuration = viewModel.galleryConfiguration.value!!
        gridLayoutManager.spanCount = configuration.spanCount
        galleryAdapter = GalleryAdapter(
            data = arrayListOf(),
            galleryAdId = configuration.nativeAdId,
            showSelector = configuration.showSelector,
            onItemClick = { item ->
                if (item is FolderItem) {
                    // Counts every opened folder, GOOGLE_PHOTOS included, so that onBackPressed
                    // can step back once per level.
                    backstack++
                    when (item.folderType) {
                        FolderItem.FolderType.GOOGLE_PHOTOS -> {

                        }

                        FolderItem.FolderType.GOOGLE_PHOTOS_FOLDER -> {
                            viewModel.onGooglePhotoAlbumClick(item)
                        }

                        else -> {
                            viewModel.folderSelected(item)
                            // Single select never shows the done button; otherwise the button
                            // follows the usual visibility rule.
                            if (configuration.isSingleSelect) {
                                requireView().findViewById<Button>(R.id.doneBtn).visibility =
                                    View.GONE
                                requireView().findViewById<ImageView>(R.id.buttonBgd).visibility =
                                    View.GONE
                            } else {
                                requireView().findViewById<Button>(R.id.doneBtn).visibility =
                                    if (doneBtnVisibility && !showBtnOnlyWhenMaxReached) View.VISIBLE else View.GONE
                                requireView().findViewById<ImageView>(R.id.buttonBgd).visibility =
                                    if (doneBtnVisibility && !showBtnOnlyWhenMaxReached) View.VISIBLE else View.GONE
                            }

                        }
                    }
                    // Returns false for folders and custom items, and selectedImagesChanges is not
                    // called for them.
                    return@GalleryAdapter false
                } else if (item is CustomItem) {
                    listener.customItemSelected(item)
                    return@GalleryAdapter false
                } else if (configuration.isSingleSelect) {
                    // Single select hands the item over at once; it is never added to
                    // selectedImages.
                    listener.singleImageSelected(item)
                    return@GalleryAdapter true
                } else if (selectedImages.contains(item)) {
                    // Tapping a picked item removes it. With showBtnOnlyWhenMaxReached true, the
                    // button is hidden again: with max 3, going from 3 picks to 2 sets it to GONE.
                    selectedImages.remove(item)
                    requireView().findViewById<Button>(R.id.doneBtn).visibility =
                        if (doneBtnVisibility && !showBtnOnlyWhenMaxReached) View.VISIBLE else View.GONE
                    requireView().findViewById<ImageView>(R.id.buttonBgd).visibility =
                        if (doneBtnVisibility && !showBtnOnlyWhenMaxReached) View.VISIBLE else View.GONE
                } else if (selectedImages.size >= configuration.maxItemSelected) {
                    listener.maxSelectionReached()
                    return@GalleryAdapter false
                } else {
                    selectedImages.add(item)
                    // The button is revealed on the tap that brings the count exactly to the
                    // maximum, for example the third pick when the maximum is 3.
                    if (selectedImages.size == configuration.maxItemSelected) {

                        if (showBtnOnlyWhenMaxReached) {
                            requireView().findViewById<Button>(R.id.doneBtn).visibility =
                                if (doneBtnVisibility) View.VISIBLE else View.GONE
                            requireView().findViewById<ImageView>(R.id.buttonBgd).visibility =
                                if (doneBtnVisibility) View.VISIBLE else View.GONE
                        }

                    }
                }
                listener.selectedImagesChanges(selectedImages)
                return@GalleryAdapter true
            })
        // Without permission the grant button stays visible and nothing loads until the user taps
        // it.
        if (!haveStoragePermission()) {
            requireView().findViewById<Button>(R.id.grant_permission_button).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.grant_permission_button).visibility = View.GONE
            showData()
        }
        requireView().findViewById<RecyclerView>(R.id.gallery).apply {
            layoutManager = gridLayoutManager
            adapter = galleryAdapter
        }

        // LiveData delivers values only once the view lifecycle is started, which is after this
        // method ends, so the buttonSetup flags below are already applied.
        viewModel.data.observe(viewLifecycleOwner) {
            when (it) {
                is DataRequestState.Start -> {
                    requireView().findViewById<RelativeLayout>(R.id.progressContainer).visibility =
                        View.VISIBLE
                }

                is DataRequestState.Success<*> -> {
                    requireView().findViewById<RelativeLayout>(R.id.progressContainer).visibility =
                        View.GONE
                    val data = it.data as List<UniversalItem>
                    gridLayoutManager.spanSizeLookup = GridSpanSizeLookup(this)
                    // Clearing and refilling replaces the grid contents: configured custom items
                    // always come first, followed by the loaded list.
                    galleryAdapter.data.clear()
                    viewModel.galleryConfiguration.value?.let{conf->
                        conf.customItems?.let{customItems->
                            galleryAdapter.data.addAll(customItems)
                        }
                    }
                    galleryAdapter.data.addAll(data)
                    requireView().findViewById<RecyclerView>(R.id.gallery).scrollToPosition(0)
                    galleryAdapter.notifyDataSetChanged()

                    // Only the first loaded item decides: media items in multi-select show the
                    // button, while folders hide it. An empty list leaves the button as it was.
                    if (data.isNotEmpty()) {
                        if ((data[0] is UniversalMediaItem) && !viewModel.galleryConfiguration.value!!.isSingleSelect) {
                            requireView().findViewById<Button>(R.id.doneBtn).visibility =
                                if (doneBtnVisibility && !showBtnOnlyWhenMaxReached) View.VISIBLE else View.GONE
                            requireView().findViewById<ImageView>(R.id.buttonBgd).visibility =
                                if (doneBtnVisibility && !showBtnOnlyWhenMaxReached) View.VISIBLE else View.GONE
                        } else {
                            requireView().findViewById<Button>(R.id.doneBtn).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.buttonBgd).visibility =
                                View.GONE
                        }
                    }
                }

                is DataRequestState.Error -> {
                    requireView().findViewById<RelativeLayout>(R.id.progressContainer).visibility =
                        View.GONE
                }
            }
        }
        viewModel.googleIntent.observe(viewLifecycleOwner) {
            // Launches with code 12345; this fragment's onActivityResult acts only on code 292.
            startActivityForResult(it, 12345)
        }
        requireView().findViewById<Button>(R.id.grant_permission_button).setOnClickListener {
            openMediaStore()
        }
        requireView().findViewById<Button>(R.id.doneBtn).setOnClickListener {
            // Hands over the whole current selection, which may be empty.
            listener.selectionDone(selectedImages)
        }
        configuration.buttonSetup?.let {
            doneBtnVisibility = it.visible
            showBtnOnlyWhenMaxReached = it.showBtnOnlyWhenMaxReached
            requireView().findViewById<Button>(R.id.doneBtn).text = it.text
            requireView().findViewById<Button>(R.id.doneBtn).setTextColor(it.textColor)
            // When a background image is given, the button itself is made transparent and Glide
            // draws the image into buttonBgd behind it, showing a one-third-size thumbnail first.
            it.bgdBitmapArray?.let { bgdBitmapArray ->
                requireView().findViewById<Button>(R.id.doneBtn).background = null
                requireView().findViewById<Button>(R.id.doneBtn).setBackgroundColor(Color.TRANSPARENT)
                Glide.with(requireContext()).load(bgdBitmapArray).thumbnail(0.33f).centerCrop().into(
                    requireView().findViewById<ImageView>(R.id.buttonBgd)
                )
            }
        }
        // Runs after the flags above are set, so the first visibility check uses the configured
        // button setup.
        checkDoneButtonVisibility()
    }

    /**
     * Clears each item's isSelected flag and empties the list, then redraws; the listener is not
     * notified.
     */
    fun release() {
        selectedImages.forEach(){
            it.isSelected = false
        }
        selectedImages.clear()
        galleryAdapter?.notifyDataSetChanged()
    }

    private fun checkDoneButtonVisibility() {
        // Single select and folder views hide the button. Any other case uses the same rule as the
        // click handler.
        if (viewModel.galleryConfiguration.value!!.isSingleSelect
            || viewModel.galleryConfiguration.value!!.showFolders
        ) {
            requireView().findViewById<Button>(R.id.doneBtn).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.buttonBgd).visibility = View.GONE
        } else {
            requireView().findViewById<Button>(R.id.doneBtn).visibility =
                if (doneBtnVisibility && !showBtnOnlyWhenMaxReached) View.VISIBLE else View.GONE
            requireView().findViewById<ImageView>(R.id.buttonBgd).visibility =
                if (doneBtnVisibility && !showBtnOnlyWhenMaxReached) View.VISIBLE else View.GONE
        }
    }

    private fun openMediaStore() {
        if (haveStoragePermission()) {
            showData()
        } else {
            // Request for permission
            requestPermission()
        }
    }

    private fun showData() {
        requireView().findViewById<Button>(R.id.grant_permission_button).visibility = View.GONE
        // Only image loading takes the showFolders setting; types other than these three load
        // nothing.
        when (viewModel.galleryConfiguration.value!!.type) {
            Type.IMAGE -> {
                viewModel.loadImages(viewModel.galleryConfiguration.value!!.showFolders)
            }
            Type.VIDEO -> {
                viewModel.loadVideos()
            }
            Type.GIF -> {
                viewModel.loadGifs()
            }
            else -> {

            }
        }
    }

    private fun haveStoragePermission(): Boolean {
        // With no context the let yields null, which never equals PERMISSION_GRANTED, so the
        // result is false.
        return context?.let {
            ContextCompat.checkSelfPermission(
                it,
                Manifest.permission.READ_EXTERNAL_STORAGE,
            )
        } == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        if (!haveStoragePermission()) {
            // Asks for both read and write access, but the result handler checks only the first
            // entry, which is read.
            val permission: Array<String> = arrayOf<String>(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            requestPermissions(permission, 4165)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Code 4165 comes from requestPermission and 292 from the retry dialog; both share this
        // handling.
        if (requestCode == 4165 || requestCode == 292) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) showData() else {
                // Android returns false here once the user has chosen not to be asked again, so
                // that case goes to the settings screen instead of asking again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE
                    ))
                    showNoAccess() else goToSettings()
            }
        }
    }

    private fun goToSettings() {
        // Offers the app's system settings page, since the permission can no longer be requested
        // from inside the app.
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.permission_denied))
        builder.setMessage(R.string.permission_storage_save_settings)
        builder.setPositiveButton(
            getString(R.string.goToSettings)
        ) { dialog, which ->
            val intent =
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", context?.packageName, null)
            intent.data = uri
            // Code 292 makes onActivityResult reload the data if the permission was granted in
            // settings.
            startActivityForResult(intent, 292)
        }
        // Declining finishes the whole host activity, not just this fragment.
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
            // Cancel action when deny
            requireActivity().finish()
        }
        val dialog = builder.create()
        dialog.show()
        // getButton returns the buttons only after show(), which is why styling follows it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setBackgroundColor(Color.TRANSPARENT)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setBackgroundColor(Color.TRANSPARENT)
    }


    private fun showNoAccess() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.permission_denied))
        builder.setMessage(R.string.permission_storage)
        builder.setPositiveButton(
            getString(R.string.yes)
        ) { dialog, which ->
            // Show permission dialog
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 292)
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, which ->
            // Cancel action when deny
            requireActivity().finish()
        }
        val dialog = builder.create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setBackgroundColor(Color.TRANSPARENT)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Number of folder levels opened; only folder taps raise it and only back presses lower it.
     */
    private var backstack = 0
    /**
     * Returns true when the press was used here. With backstack 2, two presses each show the
     * previous data, and the third returns false so the host handles it.
     */
    override fun onBackPressed(): Boolean {
        if (backstack > 0) {
            backstack--
            viewModel.showPreviousData()
            checkDoneButtonVisibility()
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 292 && haveStoragePermission()) showData() // back from the app's settings
    }

    companion object {
        @JvmStatic
        fun newInstance(
            galleryConfiguration: GalleryConfiguration,
            listener: GalleryListener
        ): GalleryFragment {
            // The configuration travels in the arguments bundle so it survives recreation; the
            // listener goes only into this instance, and onAttach covers recreated instances.
            return GalleryFragment(
                listener = listener
            ).apply {
                arguments = Bundle().apply {
                    putSerializable("config", galleryConfiguration)
                }
            }
        }
    }
}
