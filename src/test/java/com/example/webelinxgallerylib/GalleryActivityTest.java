/*
 * Drives the gallery library as an app would use it. GalleryBuilder.openActivity is called from a
 * plain host activity, and the intent it records is used to build GalleryActivity, or the builder
 * makes a fragment for the app's own screen. The helpers poll the main looper until the grid holds
 * the expected cells, tap cells by adapter position, and read the Uris the gallery returns with
 * RESULT_OK. Other checks cover ad placement, the video and GIF lists with custom items, folder
 * navigation, the storage-permission flow, survival of a recreate, and a remote album search
 * against a local HTTP server.
 */
package com.example.webelinxgallerylib;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.MediaStoreStandIn;
import com.example.webelinxgallerylib.Utils.DataRequestState;
import com.example.webelinxgallerylib.adapters.GalleryAdapter;
import com.example.webelinxgallerylib.controllers.GalleryBuilder;
import com.example.webelinxgallerylib.data.CustomItem;
import com.example.webelinxgallerylib.data.FolderItem;
import com.example.webelinxgallerylib.data.MediaServerImage;
import com.example.webelinxgallerylib.data.MediaStoreGif;
import com.example.webelinxgallerylib.data.MediaStoreVideo;
import com.example.webelinxgallerylib.data.Type;
import com.example.webelinxgallerylib.data.UniversalItem;
import com.example.webelinxgallerylib.data.UniversalMediaItem;
import com.example.webelinxgallerylib.fragments.GalleryListener;
import com.example.webelinxgallerylib.repo.network.NetworkServiceKt;
import com.example.webelinxgallerylib.viewmodels.GalleryViewModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery library as an app calls it: GalleryBuilder.openActivity, the grid over MediaStore, the picked items back. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MediaStoreStandIn.install();
        // Storage reading is granted by default; the permission tests deny it again themselves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The intent GalleryBuilder.openActivity starts the gallery with. */
    private static Intent intent(GalleryBuilder builder) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A throwaway host is built only so that openActivity has something to start the gallery
        // from; the intent is then taken from its recorded start for a result.
        builder.with(host).openActivity(host);
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    /** Opens the gallery the way GalleryBuilder.openActivity does and waits until the grid holds count cells. */
    private GalleryActivity open(GalleryBuilder builder, int count) throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent(builder)).setup().get();
        // The gallery is opened only once the adapter holds exactly count cells, so tests can tap
        // positions right away.
        waitFor(() -> grid(gallery).getAdapter().getItemCount() == count);
        return gallery;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A last 100 ms idle runs even after a success, so the grid lays out its views before the
        // caller looks up view holders.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the grid out
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView grid(Activity gallery) {
        return gallery.findViewById(R.id.gallery);
    }

    private static GalleryAdapter adapter(Activity gallery) {
        return (GalleryAdapter) grid(gallery).getAdapter();
    }

    private static void tap(Activity gallery, int position) {
        // This fails with a NullPointerException if the position has no bound view holder.
        grid(gallery).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Uri uri(long id) {
        // For example, id 3 gives the images collection URI with /3 appended, the form the gallery
        // reports for a picture.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    private long addImage(String name) throws Exception {
        // A blank 4 by 4 PNG is enough, since these tests look at rows and Uris, not pixels.
        return MediaStoreStandIn.addImage(context, name, "image/png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    private static List<Uri> picked(Activity gallery) {
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The picks come back as a parcelable list of Uris under the key "items".
        return shadowOf(gallery).getResultIntent().getParcelableArrayListExtra("items");
    }

    @Test
    public void singleSelectShowsMediaStoreImagesAsTheyComeAndReturnsThePickedOne() throws Exception {
        long first = addImage("a.png");
        GalleryActivity gallery = open(new GalleryBuilder().setSingleSelect().showFolders(false), 1);
        // The row is added after the grid has loaded, so the two-cell wait proves the grid reloads
        // on a MediaStore change.
        long second = addImage("b.png"); // as the camera puts one in: the grid reloads
        waitFor(() -> adapter(gallery).getItemCount() == 2);
        HashSet<Uri> shown = new HashSet<>();
        for (Object item : adapter(gallery).getData()) shown.add(((UniversalMediaItem) item).getContentUri());
        // The Uris are compared as a set, because the grid's order is not under test here.
        assertEquals(new HashSet<>(Arrays.asList(uri(first), uri(second))), shown);

        Uri tapped = ((UniversalMediaItem) adapter(gallery).getData().get(1)).getContentUri();
        tap(gallery, 1);
        assertEquals(Arrays.asList(tapped), picked(gallery));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void singleSelectOffersNoDoneButtonOverTheFolders() throws Exception {
        addImage("a.png");
        GalleryActivity gallery = open(new GalleryBuilder().setSingleSelect(), 1);
        // The default of showing folders applies here, and in single-select mode the done button
        // stays hidden.
        assertEquals(View.GONE, gallery.findViewById(R.id.doneBtn).getVisibility());
    }

    @Test
    public void multiSelectStopsAtMaxItemSelected() throws Exception {
        for (String name : new String[]{"a.png", "b.png", "c.png"}) addImage(name);
        GalleryActivity gallery = open(new GalleryBuilder().setMultiSelect(2).showFolders(false), 3);
        List<Uri> expected = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            tap(gallery, i);
            // Only the first two taps count toward the expected picks, because the limit is 2.
            if (i < 2) expected.add(((UniversalMediaItem) adapter(gallery).getData().get(i)).getContentUri());
        }
        // The third cell must show no selection mark after its tap.
        assertEquals(View.GONE, grid(gallery).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.selectedImg).getVisibility());
        assertEquals(View.VISIBLE, grid(gallery).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selectedImg).getVisibility());
        gallery.findViewById(R.id.doneBtn).performClick();
        assertEquals(expected, picked(gallery));
    }

    @Test
    public void nativeAdCellsTakeAWholeRowAfterTheConfiguredRows() throws Exception {
        for (int i = 0; i < 7; i++) addImage(i + ".png");
        GalleryActivity gallery = open(new GalleryBuilder().setSingleSelect().showFolders(false).setSpanCount(2)
                .setFirstBannerAt(1).setBannerSpan(2).setNativeAdId("native-id"), 9);
        GridLayoutManager grid = (GridLayoutManager) grid(gallery).getLayoutManager();
        for (int i = 0; i < 9; i++) {
            // With 2 columns, the first ad comes after 1 row of images (positions 0 and 1) at
            // position 2, then every 2 rows (positions 3 to 6) at position 7, and position 8 holds
            // the last image: 7 images and 2 ads make 9 cells.
            boolean ad = i == 2 || i == 7;
            assertEquals(ad ? GalleryAdapter.NATIVE_AD : GalleryAdapter.IMAGE, adapter(gallery).getItemViewType(i));
            // Each ad spans both columns, a whole row, while each image takes one.
            assertEquals(ad ? 2 : 1, grid.getSpanSizeLookup().getSpanSize(i));
        }
    }

    @Test
    public void videoAndGifTypesListTheirOwnMediaAfterTheCustomItems() throws Exception {
        addImage("a.png");
        // The GIF is stored as an image row with the MIME type image/gif, and that is all that
        // sets it apart from the PNG.
        long gif = MediaStoreStandIn.addImage(context, "b.gif", "image/gif", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "c.mp4");
        // The video row is inserted with only a display name, and that is enough for the video
        // list to show it.
        Uri clip = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        ArrayList<CustomItem> custom = new ArrayList<>(Arrays.asList(new CustomItem(7, new byte[0], "More")));
        // Two cells are expected: the custom item first and the one video, with neither image row
        // listed.
        GalleryActivity videos = open(new GalleryBuilder().setType(Type.VIDEO).showFolders(false).setCustomItems(custom), 2);
        assertEquals(GalleryAdapter.CUSTOM_ITEM, adapter(videos).getItemViewType(0));
        assertEquals(clip, ((MediaStoreVideo) adapter(videos).getData().get(1)).getContentUri());
        tap(videos, 0);
        // Tapping the custom cell returns its id, 7, instead of a list of Uris.
        assertEquals(7, shadowOf(videos).getResultIntent().getIntExtra("customItemId", -1));

        // The GIF list holds only the GIF row, not the PNG.
        GalleryActivity gifs = open(new GalleryBuilder().setType(Type.GIF).showFolders(false), 1);
        assertEquals(uri(gif), ((MediaStoreGif) adapter(gifs).getData().get(0)).getContentUri());
    }

    @Test
    public void foldersGroupImagesAndBackReturnsFromAFolder() throws Exception {
        // Two rows go into the Camera bucket and one into Screenshots, giving two folders.
        for (String bucket : new String[]{"Camera", "Camera", "Screenshots"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, bucket + ".jpg");
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        GalleryActivity gallery = open(new GalleryBuilder().setMultiSelect(5), 2);
        // The folder order is not fixed, so the test finds where Camera landed before reading its
        // name cell.
        int camera = ((FolderItem) adapter(gallery).getData().get(0)).getFolderName().equals("Camera") ? 0 : 1;
        assertEquals("Camera", ((TextView) grid(gallery).findViewHolderForAdapterPosition(camera).itemView.findViewById(R.id.folderName)).getText().toString());

        tap(gallery, camera);
        // The wait checks the cell type as well as the count, since the folder grid also has 2
        // cells.
        waitFor(() -> adapter(gallery).getItemCount() == 2 && adapter(gallery).getData().get(0) instanceof UniversalMediaItem);
        // Multi-select shows the done button once a folder's images are on screen.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.doneBtn).getVisibility());

        gallery.onBackPressed();
        // The first back press returns to the folder list instead of closing the gallery.
        waitFor(() -> adapter(gallery).getData().get(0) instanceof FolderItem);
        assertEquals(2, adapter(gallery).getItemCount());
        gallery.onBackPressed();
        // The second back press, at the folder level, finishes the gallery.
        assertTrue(gallery.isFinishing());
    }

    /** Answers the screen's last permission request the way the system's dialog does, a result for each permission asked. */
    private static void answer(Activity screen, boolean rationale, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, rationale);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The answer is delivered as the activity result under the key and request code the
        // platform uses for permission requests, with the results matched to
        // asked.requestedPermissions by position.
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the dialog shown and taps its positive button. */
    private static void accept(Activity screen, int message) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(message), shadowOf(dialog).getMessage().toString());
        // The idle runs what the button posted, a new request or the settings screen.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storagePermissionIsAskedForAndItsAnswerHandled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addImage("a.png");
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With storage denied, the gallery opens with an empty grid and a grant button.
        GalleryActivity gallery = open(new GalleryBuilder().setSingleSelect().showFolders(false), 0);
        View grant = gallery.findViewById(R.id.grant_permission_button);
        assertEquals(View.VISIBLE, grant.getVisibility());
        grant.performClick();
        // The gallery asks for both reading and writing storage in one request.
        assertArrayEquals(storage, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);

        answer(gallery, true, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED); // the rationale dialog: "yes" asks again
        accept(gallery, R.string.permission_storage);
        // Only one result is given here, matched to the first permission asked.
        answer(gallery, false, PackageManager.PERMISSION_DENIED); // denied for good: the settings dialog
        accept(gallery, R.string.permission_storage_save_settings);
        ShadowActivity.IntentForResult settings = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Only reading is granted, which is enough for the grid to load.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage[0]); // granted there
        // A cancelled settings result still makes the gallery check again and load.
        shadowOf(gallery).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> adapter(gallery).getItemCount() == 1);
        assertEquals(View.GONE, grant.getVisibility());
    }

    /** An app's own screen holding the gallery (GalleryBuilder.createGalleryFragment), as the app's picker does. */
    @Test
    public void galleryInTheAppsOwnScreenLoadsOnceTheStoragePermissionIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addImage("a.png");
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment replaces the screen's content view, and commitNow adds it at once, so its
        // grant button can be found on the next line.
        screen.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new GalleryBuilder()
                .setSingleSelect().showFolders(false).createGalleryFragment(new GalleryListener() {
                    public void singleImageSelected(UniversalItem item) {}
                    public void customItemSelected(CustomItem item) {}
                    public void selectedImagesChanges(ArrayList<UniversalItem> selectedImages) {}
                    public void selectionDone(ArrayList<UniversalItem> selectedImages) {}
                    public void maxSelectionReached() {}
                })).commitNow();
        screen.findViewById(R.id.grant_permission_button).performClick();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Reading is granted and writing denied, in the order the fragment asked; the grid must
        // still load.
        answer(screen, false, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        waitFor(() -> adapter(screen).getItemCount() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.grant_permission_button).getVisibility());
    }

    @Test
    public void galleryIsMadeAgainWithItsScreenAndStillReturnsThePick() throws Exception {
        long id = addImage("a.png");
        ActivityController<GalleryActivity> screen = Robolectric.buildActivity(GalleryActivity.class,
                intent(new GalleryBuilder().setSingleSelect().showFolders(false))).setup();
        // recreate destroys this instance and builds a new one with the same intent, as on a
        // rotation; the new instance is the one used from here on.
        GalleryActivity gallery = screen.recreate().get(); // as on a rotation
        waitFor(() -> adapter(gallery).getItemCount() == 1);
        tap(gallery, 0);
        assertEquals(Arrays.asList(uri(id)), picked(gallery));
    }

    @Test
    public void googlePhotosAlbumIsSearchedOnTheConfiguredServer() throws Exception {
        // Port 0 makes the server take any free port on the loopback address, and that port is
        // read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        List<String> requests = new ArrayList<>();
        server.createContext("/v1/mediaItems:search", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // Each request is recorded as its Authorization header, a space and its body, so one
            // string can be compared in full.
            String request = exchange.getRequestHeaders().getFirst("Authorization") + " " + body.toString(StandardCharsets.UTF_8);
            requests.add(request);
            byte[] answer = ("{\"mediaItems\":[{\"id\":\"p1\",\"baseUrl\":\"" + base + "p1\"},{\"id\":\"p2\",\"baseUrl\":\"" + base + "p2\"}]}").getBytes(StandardCharsets.UTF_8);
            boolean known = request.contains("\"albumId\":\"album-1\"");
            // Only album-1 gets a 200 with two items; any other album gets a 404 with a length of
            // -1, which sends no body.
            exchange.sendResponseHeaders(known ? 200 : 404, known ? answer.length : -1);
            if (known) exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            // Points the library's photos search at the local server instead of the public
            // service.
            NetworkServiceKt.setPhotosLibraryUrl(base);
            addImage("a.png");
            GalleryActivity gallery = open(new GalleryBuilder().setSingleSelect().showFolders(false), 1);
            // Asking with the gallery as owner returns the same view model the gallery uses, so
            // the calls below reach its grid.
            GalleryViewModel viewModel = new ViewModelProvider(gallery).get(GalleryViewModel.class);
            viewModel.setGooglePhotosAccessToken("token-1");

            viewModel.onGooglePhotoAlbumClick(new FolderItem("Album", new ArrayList<>(), FolderItem.FolderType.GOOGLE_PHOTOS_FOLDER, "album-1"));
            waitFor(() -> adapter(gallery).getItemCount() == 2 && adapter(gallery).getData().get(0) instanceof MediaServerImage);
            // The token goes out as a Bearer header, and the body carries only the album id.
            assertEquals("Bearer token-1 {\"albumId\":\"album-1\"}", requests.get(0));
            assertEquals(Uri.parse(base + "p2"), ((MediaServerImage) adapter(gallery).getData().get(1)).getContentUri());

            viewModel.onGooglePhotoAlbumClick(new FolderItem("Gone", new ArrayList<>(), FolderItem.FolderType.GOOGLE_PHOTOS_FOLDER, "album-2"));
            // A 404 must end in an Error state, and the progress view must be hidden afterwards.
            waitFor(() -> viewModel.getData().getValue() instanceof DataRequestState.Error);
            assertEquals(View.GONE, gallery.findViewById(R.id.progressContainer).getVisibility());
        } finally {
            // Stopped with no delay in the finally block, so the port is freed even when an
            // assertion fails.
            server.stop(0);
        }
    }
}
