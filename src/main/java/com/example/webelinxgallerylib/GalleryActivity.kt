package com.example.webelinxgallerylib

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.webelinxgallerylib.data.CustomItem
import com.example.webelinxgallerylib.data.GalleryConfiguration
import com.example.webelinxgallerylib.data.UniversalItem
import com.example.webelinxgallerylib.data.UniversalMediaItem
import com.example.webelinxgallerylib.fragments.GalleryFragment
import com.example.webelinxgallerylib.fragments.GalleryListener

/**
 * What GalleryBuilder.openActivity starts: shows the gallery set up by the "config" extra and returns the choice,
 * the content uris of the picked items in the "items" extra, or the id of a picked custom item in "customItemId".
 */
class GalleryActivity : AppCompatActivity(), GalleryListener {
    private lateinit var fragment: GalleryFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragment = GalleryFragment.newInstance(intent.getSerializableExtra("config") as GalleryConfiguration, this)
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    override fun onBackPressed() {
        // The fragment gets the back press first. The activity closes only when the fragment does
        // not consume it.
        if (!fragment.onBackPressed()) super.onBackPressed()
    }

    private fun finishWith(result: Intent) {
        setResult(RESULT_OK, result)
        finish()
    }

    override fun singleImageSelected(item: UniversalItem) {
        selectionDone(arrayListOf(item))
    }

    override fun selectionDone(selectedImages: ArrayList<UniversalItem>) {
        // Every selected item must be a UniversalMediaItem, since the cast throws for any other
        // UniversalItem.
        finishWith(Intent().putParcelableArrayListExtra("items", selectedImages.mapTo(ArrayList<Uri>()) {
            (it as UniversalMediaItem).contentUri
        }))
    }

    override fun customItemSelected(item: CustomItem) {
        finishWith(Intent().putExtra("customItemId", item.id))
    }

    /**
     * Nothing is returned until a selection is done or a custom item is picked, so changes and the
     * limit need no handling here.
     */
    override fun selectedImagesChanges(selectedImages: ArrayList<UniversalItem>) {}

    override fun maxSelectionReached() {}
}
