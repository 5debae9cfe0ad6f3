/*
 * Builds one lazily created, process-wide set of editor feature flags and toolbar item lists from
 * boolean and string-array resources. getInstance creates the instance, then loadSettings reads
 * each flag and stores it through a setter. For each enabled feature it also appends (drawable id,
 * PhotoStudio code) pairs to the static lists and raises the matching instance counter. Each list
 * is then bubble-sorted by its code, so display order follows code values rather than insertion
 * order. resetSettings drops the instance so the next getInstance call rebuilds everything.
 */
package com.belrevan.models;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.belrevan.R;
import com.belrevan.helpers.appHelpers.PhotoStudio;

import java.util.ArrayList;

public class Constants {

    public static int BANNER_SIZE;

    String patternPrefix;
    String framePrefix;
    String framePrefixResizable;
    /**
     * Image editor Icons
     */
    public static ArrayList<Pair<Integer, Integer>> mainResIDs;
    /**
     * Like mainResIDs, these lists are static but are replaced with new empty lists whenever the
     * private constructor runs. A caller holding an older reference keeps the old contents after a
     * reset and rebuild.
     */
    public static ArrayList<Pair<Integer, Integer>> formatResIDs;
    public static ArrayList<Pair<Integer, Integer>> photoResIDs;
    public static ArrayList<Pair<Integer, Integer>> drawResIDs;
    public static ArrayList<Pair<Integer, Integer>> stickersResIDs;
    /**
     * Set true only when loadSettings reaches its last line; an exception caught in getInstance
     * leaves it false.
     */
    public static boolean parseSuccess = false;

    private boolean freeEdit;
    private boolean mirror;

    private boolean blender;
    private boolean background;
    private boolean frame;
    private boolean photo;
    private boolean stickers;
    private boolean text;
    private boolean draw;

    /**
     * Text Parameters List
     */
    ArrayList<String> aspects = new ArrayList<>();
    ArrayList<Font> fonts = new ArrayList<>();
    ArrayList<String> colors = new ArrayList<>();

    /**
     * Constants for Options
     */
    public static String defaultFontStrokeColor;
    public static String fontSelectionSelectedColor;
    public static String fontSelectionNotSelectedColor;
    public static String fontSelectionSelectedBackgroundColor;
    /**
     * Counters live on the instance while the lists are static. loadSettings raises formatCount,
     * mainCount and photoCount by the number of pairs it adds to the matching list; for example,
     * flip adds two photo pairs and raises photoCount by 2.
     */
    public int drawCount = 0;
    public int textCount = 0;
    public int stickersCount = 0;
    public int photoCount = 0;
    public int formatCount = 0;
    public int mainCount = 0;

    boolean pip;
    boolean faceSwap;
    boolean splash;
    boolean flip;
    boolean duplicate;
    boolean backgroundEraser;
    boolean collage;
    boolean singlePhoto;

    /**
     * Static guards that outlive an instance until resetSettings clears them. isAspectIn limits
     * the aspect item to one entry, and isTrashAlredyHere stops the trash item from being added
     * twice.
     */
    private static boolean isAspectIn;
    private static boolean isTrashAlredyHere;
    private static Constants ourInstance;

    /**
     * The guards are cleared together with the instance; if the instance were dropped alone, the
     * rebuild would skip the aspect and trash items because the guards would still be true.
     */
    public static void resetSettings() {
        ourInstance = null;
        isAspectIn = false;
        isTrashAlredyHere = false;
        parseSuccess = false;
    }

    public static Constants getInstance(Context context) {
        if (ourInstance == null) {
            // ourInstance must be assigned before loadSettings runs, because loadSettings calls
            // getInstance at every step. With the field already set, those nested calls return
            // this same object instead of recursing.
            ourInstance = new Constants();
            try {
                loadSettings(context);
                // Sorting runs after loading so each toolbar ends up ordered by its PhotoStudio
                // code. If loadSettings throws, the sorts are skipped and the lists keep their
                // insertion order.
                BubbleSort(mainResIDs);
                BubbleSort(formatResIDs);
                BubbleSort(photoResIDs);
                BubbleSort(drawResIDs);
                BubbleSort(stickersResIDs);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Figures", "Exception parse xml :" + e);
                parseSuccess = false;
            }
        }
        return ourInstance;
    }

    /**
     * Replaces the static lists with empty ones, so each new instance starts from empty toolbars.
     */
    private Constants() {
        mainResIDs = new ArrayList<>();
        formatResIDs = new ArrayList<>();
        photoResIDs = new ArrayList<>();
        drawResIDs = new ArrayList<>();
        stickersResIDs = new ArrayList<>();
    }

    /**
     * Sorts in place by each pair's second value, ascending, repeating passes until one makes no
     * swap. Equal keys keep their order because only strictly greater keys swap. Example: keys [5,
     * 2, 9] become [2, 5, 9] in the first pass, and a second pass confirms. Empty and one-item
     * lists finish after a single pass because size() - 1 is at most 0.
     */
    private static void BubbleSort(ArrayList<Pair<Integer, Integer>> list) {
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int i = 0; i < list.size() - 1; i++) {
                if (list.get(i).second > list.get(i + 1).second) {
                    Pair<Integer, Integer> temp = list.get(i);
                    list.set(i, list.get(i + 1));
                    list.set(i + 1, temp);
                    swapped = true;
                }
            }
        }
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public boolean isFrame() {
        return frame;
    }

    public void setFrame(boolean frame) {
        this.frame = frame;
    }

    public boolean isPhoto() {
        return photo;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public boolean isStickers() {
        return stickers;
    }

    public void setStickers(boolean stickers) {
        this.stickers = stickers;
    }

    public boolean isText() {
        return text;
    }

    public void setText(boolean text) {
        this.text = text;
    }

    public boolean isDraw() {
        return draw;
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    public boolean isSinglePhoto() {
        return singlePhoto;
    }

    public void setSinglePhoto(boolean singlePhoto) {
        this.singlePhoto = singlePhoto;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    /**
     * Returns the live list that loadSettings appends to directly, so a caller that changes it
     * changes the singleton's state.
     */
    public ArrayList<String> getAspects() {
        return aspects;
    }

    public void setAspects(ArrayList<String> aspects) {
        this.aspects = aspects;
    }

    public ArrayList<Font> getFonts() {
        return fonts;
    }

    public void setFonts(ArrayList<Font> fonts) {
        this.fonts = fonts;
    }

    public ArrayList<String> getColors() {
        return colors;
    }

    public boolean isBlender() {
        return blender;
    }

    public void setBlender(boolean blender) {
        this.blender = blender;
    }

    public boolean isFreeEdit() {
        return freeEdit;
    }

    public void setFreeEdit(boolean freeEdit) {
        this.freeEdit = freeEdit;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isPip() {
        return pip;
    }

    public void setPip(boolean pip) {
        this.pip = pip;
    }

    public boolean isFaceSwap() {
        return faceSwap;
    }

    public void setFaceSwap(boolean faceSwap) {
        this.faceSwap = faceSwap;
    }

    public boolean isSplash() {
        return splash;
    }

    public void setSplash(boolean splash) {
        this.splash = splash;
    }

    public boolean isCollage() {
        return collage;
    }

    public void setCollage(boolean collage) {
        this.collage = collage;
    }

    public boolean isBackgroundEraser() {
        return backgroundEraser;
    }

    public void setBackgroundEraser(boolean backgroundEraser) {
        this.backgroundEraser = backgroundEraser;
    }

    /**
     * Runs only from getInstance, while ourInstance is already set, so each getInstance(context)
     * here returns the object being filled. Each feature reads its resource boolean twice: once to
     * decide whether to add toolbar pairs and once for its setter.
     */
    private static void loadSettings(Context context) {
        getInstance(context).setBlender(context.getResources().getBoolean(R.bool.blender));
        getInstance(context).setMirror(context.getResources().getBoolean(R.bool.mirror));
        // freeEdit takes its value from the collage resource, while collage below reads
        // collageNEW.
        getInstance(context).setFreeEdit(context.getResources().getBoolean(R.bool.collage));
        getInstance(context).setPip(context.getResources().getBoolean(R.bool.pip));
        getInstance(context).setFaceSwap(context.getResources().getBoolean(R.bool.faceSwap));
        getInstance(context).setSplash(context.getResources().getBoolean(R.bool.splash));
        getInstance(context).setCollage(context.getResources().getBoolean(R.bool.collageNEW));
        getInstance(context).setBackgroundEraser(context.getResources().getBoolean(R.bool.backgroundEraser));

        if (context.getResources().getBoolean(R.bool.background)) {
            getInstance(context).formatCount++;
            // getIdentifier finds the drawable by name in this package and yields 0 when no such
            // resource exists. The second value of each pair is the key used by the later sort.
            formatResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_bgd", "drawable", context.getPackageName()),
                    PhotoStudio.BACKGROUND));
        }
        getInstance(context).setBackground(context.getResources().getBoolean(R.bool.background));

        if (context.getResources().getBoolean(R.bool.frame)) {
            getInstance(context).formatCount++;
            formatResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_frame", "drawable", context.getPackageName()),
                    PhotoStudio.FRAME));
        }
        getInstance(context).setFrame(context.getResources().getBoolean(R.bool.frame));

        if (context.getResources().getBoolean(R.bool.photo)) {
            getInstance(context).mainCount++;
            mainResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_photo", "drawable", context.getPackageName()),
                    PhotoStudio.PHOTO));
        }
        getInstance(context).setPhoto(context.getResources().getBoolean(R.bool.photo));

        if (context.getResources().getBoolean(R.bool.stickers)) {
            getInstance(context).mainCount++;
            mainResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_sticker", "drawable", context.getPackageName()),
                    PhotoStudio.STICKERS));
        }
        getInstance(context).setStickers(context.getResources().getBoolean(R.bool.stickers));

        if (context.getResources().getBoolean(R.bool.text)) {
            getInstance(context).mainCount++;
            mainResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_text", "drawable", context.getPackageName()),
                    PhotoStudio.TEXT));
        }
        getInstance(context).setText(context.getResources().getBoolean(R.bool.text));

        if (context.getResources().getBoolean(R.bool.draw)) {
            getInstance(context).mainCount++;
            // Draw adds one item to the main toolbar and fills the draw toolbar with six tools;
            // with draw off, drawResIDs stays empty.
            mainResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_draw", "drawable", context.getPackageName()),
                    PhotoStudio.DRAW));
            drawResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_draw", "drawable", context.getPackageName()),
                    PhotoStudio.BRUSH));
            drawResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_pick_color", "drawable", context.getPackageName()),
                    PhotoStudio.DRAW_COLOR));
            drawResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_eraser", "drawable", context.getPackageName()),
                    PhotoStudio.ERASE));
            // Undo and redo start out with their disabled icons.
            drawResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_undo_button_disabled", "drawable", context.getPackageName()),
                    PhotoStudio.UNDO));
            drawResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_redo_button_disabled", "drawable", context.getPackageName()),
                    PhotoStudio.REDO));
            drawResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_trash", "drawable", context.getPackageName()),
                    PhotoStudio.CLEAR));
        }
        getInstance(context).setDraw(context.getResources().getBoolean(R.bool.draw));

        // If a NumberFormatException escapes this block, singlePhoto is forced to true, and any
        // pairs added before the throw stay in the lists.
        try {
            getInstance(context).setSinglePhoto(context.getResources().getBoolean(R.bool.singlePhoto));
            // When more than one photo is allowed, the photo toolbar gets add and trash
            // (photoCount +2), trash is also put on the sticker toolbar, and the guard is set so
            // the later check skips it. Example: singlePhoto false gives photo [ADD, TRASH] and
            // stickers [TRASH, ADD, EDIT] before sorting; singlePhoto true gives stickers [ADD,
            // EDIT, TRASH].
            if (!context.getResources().getBoolean(R.bool.singlePhoto)) {
                photoResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_add", "drawable", context.getPackageName()),
                        PhotoStudio.ADD));
                getInstance(context).photoCount++;
                if (!isTrashAlredyHere) {
                    photoResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_trash", "drawable", context.getPackageName()),
                            PhotoStudio.TRASH));
                    stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_trash", "drawable", context.getPackageName()),
                            PhotoStudio.TRASH));
                    getInstance(context).photoCount++;
                    isTrashAlredyHere = true;
                }
            }

            if (context.getResources().getBoolean(R.bool.filter)) {
                photoResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_filter", "drawable", context.getPackageName()),
                        PhotoStudio.FILTER));
                getInstance(context).photoCount++;
            }

            // The sticker toolbar always gets add and edit, whatever the flags say.
            stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_add", "drawable", context.getPackageName()), PhotoStudio.ADD));
            stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_edit", "drawable", context.getPackageName()),
                    PhotoStudio.EDIT));

            if (!isTrashAlredyHere) {
                stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_trash", "drawable", context.getPackageName()),
                        PhotoStudio.TRASH));
                isTrashAlredyHere = true;
            }
        } catch (NumberFormatException e) {
            getInstance(context).setSinglePhoto(true);
        }

        if (context.getResources().getBoolean(R.bool.flip)) {
            // Flip adds two pairs to each of the photo and sticker toolbars, hence the +2. The
            // flip_y icon is paired with FLIPX and the flip_x icon with FLIPY.
            getInstance(context).photoCount += 2;
            photoResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_flip_y", "drawable", context.getPackageName()),
                    PhotoStudio.FLIPX));
            photoResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_flip_x", "drawable", context.getPackageName()),
                    PhotoStudio.FLIPY));
            stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_flip_y", "drawable", context.getPackageName()),
                    PhotoStudio.FLIPX));
            stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_flip_x", "drawable", context.getPackageName()),
                    PhotoStudio.FLIPY));
        }
        getInstance(context).setFlip(context.getResources().getBoolean(R.bool.flip));

        if (context.getResources().getBoolean(R.bool.duplicate)) {
            // isSinglePhoto reads the value set in the try block above, or true if its catch ran,
            // so this check must stay after that block. Duplicate reaches the photo toolbar only
            // when several photos are allowed, but it always reaches the sticker toolbar.
            if (!getInstance(context).isSinglePhoto()) {
                getInstance(context).photoCount++;
                photoResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_duplicate", "drawable", context.getPackageName()),
                        PhotoStudio.DUPLICATE));
            }
            stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_duplicate", "drawable", context.getPackageName()),
                    PhotoStudio.DUPLICATE));
        }
        getInstance(context).setDuplicate(context.getResources().getBoolean(R.bool.duplicate));

        String[] aspectsAsset = context.getResources().getStringArray(R.array.aspect);
        for (String aspect : aspectsAsset) {
            getInstance(context).getAspects().add(aspect);

            // Every aspect string is stored, and the ASPECT item is added once the list holds two
            // entries. Example: with three aspects it is added after the second, and the static
            // guard skips it on the third; a single aspect never adds it.
            if (!isAspectIn && getInstance(context).getAspects().size() >= 2) {
                formatResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_aspect_1_1", "drawable", context.getPackageName()),
                        PhotoStudio.ASPECT));
                isAspectIn = true;
                getInstance(context).formatCount++;
            }
        }

        // Each font file name becomes a Font in array order; any exception here ends loading
        // before parseSuccess is set.
        String[] fontAsset = context.getResources().getStringArray(R.array.fontFile);
        for (String fontFile : fontAsset) {
            getInstance(context).getFonts().add(new Font(fontFile));
        }

        parseSuccess = true;
    }
}
