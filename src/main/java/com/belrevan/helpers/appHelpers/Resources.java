/*
 * Builds the item lists the editor's picker dialogs show, mostly by scanning R.drawable field
 * names for a prefix and looking up their ids by name. It then decodes one thumbnail per item.
 * listRaw replaces the shared resources and names lists, which getSourcePhotos and addDrawables
 * read right after each call, so the lists only hold the latest scan. getSourcePhotos stores the
 * context the other methods use, so it has to run before populateBitmapArrayByTypeForAdapter.
 * checkSettingsConfiguration stands apart and reads only the context it is given.
 */
package com.belrevan.helpers.appHelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.belrevan.R;
import com.belrevan.customComponents.CustomGridInfo;
import com.belrevan.gpuimage.GPUImage;
import com.belrevan.gpuimage.GPUImageBoxBlurFilter;
import com.belrevan.gpuimage.GPUImageFilter;
import com.belrevan.gpuimage.GPUImageGrayscaleFilter;
import com.belrevan.gpuimage.GPUImageMonochromeFilter;
import com.belrevan.gpuimage.GPUImagePosterizeFilter;
import com.belrevan.gpuimage.GPUImageRGBFilter;
import com.belrevan.gpuimage.GPUImageSepiaFilter;
import com.belrevan.gpuimage.GPUImageVibranceFilter;
import com.belrevan.helpers.ImageHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The items the editor's dialogs show (colours, patterns, stickers, frames, aspects, mirror layouts, blend masks, filters, stroke sizes),
 * read from the app's resources, and the check of the feature settings.
 */
public class Resources {

    public static boolean isMultiDerivats = false;

    /**
     * Thumbnails are sampled by powers of two while both sides stay at least 256. A 1200×900
     * drawable halves once to 600×450, because halving again would give 225 < 256.
     */
    private static final int THUMB_SIZE = 256;

    /**
     * Null until setContext or getSourcePhotos runs, and every lookup below goes through it.
     */
    private Context context;

    /**
     * resources and names are parallel: entry i of one belongs with entry i of the other.
     */
    public ArrayList<Integer> resources = new ArrayList<>();
    public ArrayList<String> names = new ArrayList<>();

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns "" when the feature settings (bools and arrays) hang together, otherwise what is wrong with them.
     */
    public String checkSettingsConfiguration(Context context) {
        android.content.res.Resources res = context.getResources();
        StringBuilder message = new StringBuilder();
        // At least one editing mode must be switched on.
        if (!(res.getBoolean(R.bool.collage) || res.getBoolean(R.bool.collageNEW) || res.getBoolean(R.bool.blender)
                || res.getBoolean(R.bool.mirror) || res.getBoolean(R.bool.pip) || res.getBoolean(R.bool.splash)
                || res.getBoolean(R.bool.faceSwap) || res.getBoolean(R.bool.backgroundEraser))) {
            message.append(res.getString(R.string.settings_no_mode)).append("\n");
        }
        // Collage mode needs at least one of its tools.
        if (res.getBoolean(R.bool.collage) && !(res.getBoolean(R.bool.background) || res.getBoolean(R.bool.frame)
                || res.getBoolean(R.bool.photo) || res.getBoolean(R.bool.stickers) || res.getBoolean(R.bool.text)
                || res.getBoolean(R.bool.draw))) {
            message.append(res.getString(R.string.settings_no_tool)).append("\n");
        }
        for (String aspect : res.getStringArray(R.array.aspect)) {
            // Each aspect must be two positive whole numbers around a colon: "16:9" passes, while
            // "0:1" and "4/3" are reported.
            if (!aspect.matches("[1-9][0-9]*:[1-9][0-9]*")) {
                message.append(res.getString(R.string.settings_bad_aspect, aspect)).append("\n");
            }
        }
        if (res.getBoolean(R.bool.text) && res.getStringArray(R.array.fontFile).length == 0) {
            message.append(res.getString(R.string.settings_no_font)).append("\n");
        }
        if (res.getBoolean(R.bool.background) && !(res.getBoolean(R.bool.dialog_background_transparent)
                || res.getBoolean(R.bool.dialog_background_pattern) || res.getBoolean(R.bool.dialog_background_color)
                || res.getBoolean(R.bool.dialog_background_category))) {
            message.append(res.getString(R.string.settings_no_background)).append("\n");
        }
        // Each problem ends with a newline, and trim drops the last one, so an empty result means
        // nothing was found.
        return message.toString().trim();
    }

    public void listRaw(String filter) {
        // Class.getFields promises no order, so the lists follow whatever order the runtime
        // returns.
        Field[] fields = R.drawable.class.getFields();
        resources = new ArrayList<Integer>();
        names = new ArrayList<String>();
        for (Field field : fields) {
            if (field.getName().startsWith(filter)) {
                // getIdentifier resolves the name to its id at run time, returning 0 if none
                // matches.
                int currentResourceID = context.getResources().getIdentifier(field.getName(), "drawable", context.getPackageName());
                names.add(field.getName());
                resources.add(currentResourceID);
            }
        }
    }

    /**
     * The items of one dialog type. category is the sticker or frame category (0 or less: all of them).
     */
    public ArrayList<CustomGridInfo> getSourcePhotos(int type, Context context, boolean isPalleteSelected, int category) {
        // Kept for drawableId, listRaw, categoryPrefixes and the later thumbnail pass.
        setContext(context);
        ArrayList<CustomGridInfo> list = new ArrayList<>();
        // A selected palette takes precedence over type, and every colour item is tagged COLOR
        // even for DRAW_COLOR. Color.parseColor throws on an entry it cannot parse.
        if (isPalleteSelected || type == PhotoStudio.COLOR || type == PhotoStudio.DRAW_COLOR) {
            for (String color : context.getResources().getStringArray(R.array.palette)) {
                CustomGridInfo info = new CustomGridInfo(PhotoStudio.COLOR, null);
                info.color = Color.parseColor(color);
                info.hasColor = true;
                list.add(info);
            }
        } else if (type == PhotoStudio.COLLAGE_BACKGROUND) {
            addDrawables(list, type, "frame_texture_");
        } else if (type == PhotoStudio.ADD || type == PhotoStudio.EDIT) {
            for (String prefix : categoryPrefixes("sticker_", R.array.sticker_categories, category)) {
                addDrawables(list, type, prefix);
            }
        } else if (type == PhotoStudio.FRAME) {
            CustomGridInfo noFrame = new CustomGridInfo(PhotoStudio.FRAME, null);
            noFrame.resource = drawableId("no_bgd");
            list.add(noFrame);
            // An aspect such as 4:5 becomes 4_5_, so only frames drawn for the current aspect are
            // listed.
            String aspect = PhotoStudio.CURRENT_ASPECT.replace(":", "_") + "_";
            for (String prefix : categoryPrefixes("frame_", R.array.frames_categories, category)) {
                listRaw(prefix + aspect);
                for (int i = 0; i < resources.size(); i++) {
                    CustomGridInfo info = new CustomGridInfo(PhotoStudio.FRAME, null);
                    // Here id holds the frame's drawable id, whereas addDrawables stores the
                    // item's list position in it.
                    info.id = resources.get(i);
                    info.resourceName = names.get(i);
                    info.value = prefix;
                    // For frame_2_4_5_7 with prefix frame_2_ and aspect 4_5_, the rest, 7, is the
                    // number. A name with anything but an integer there makes parseInt throw.
                    info.redniBroj = Integer.parseInt(names.get(i).substring(prefix.length() + aspect.length()));
                    info.resource = drawableId("icon_" + prefix + info.redniBroj);
                    // No icon_ drawable for this frame, so the frame itself serves as its
                    // thumbnail.
                    if (info.resource == 0) {
                        info.resource = info.id;
                    }
                    list.add(info);
                }
            }
        } else if (type == PhotoStudio.ASPECT) {
            for (String aspect : context.getResources().getStringArray(R.array.aspect)) {
                CustomGridInfo info = new CustomGridInfo(PhotoStudio.ASPECT, null);
                info.value = aspect;
                info.resource = drawableId("icon_aspect_" + aspect.replace(":", "_"));
                list.add(info);
            }
        } else if (type == PhotoStudio.MIRROR_CHOSE) {
            // Layouts are numbered from 1 to numOfMirrors, and all share one icon.
            for (int i = 1; i <= Integer.parseInt(context.getString(R.string.numOfMirrors)); i++) {
                CustomGridInfo info = new CustomGridInfo(type, null);
                info.redniBroj = i;
                info.resource = drawableId("icon_mirror_layout");
                list.add(info);
            }
        } else if (type == PhotoStudio.FILTER) {
            // the GPUImage filters of FilterHelper, after "no filter"
            GPUImageFilter[] filters = {new GPUImageFilter(),
                    new GPUImageMonochromeFilter(1, new float[]{0.42f, 0.52f, 0.45f, 1.0f}),
                    new GPUImageMonochromeFilter(1, new float[]{0.30f, 0.30f, 0.45f, 1.0f}),
                    new GPUImageGrayscaleFilter(), new GPUImageRGBFilter(0.6f, 0.6f, 1f), new GPUImageSepiaFilter(),
                    new GPUImageVibranceFilter(0.6f), new GPUImagePosterizeFilter(5), new GPUImageBoxBlurFilter()};
            // redniBroj is the array position, so 0 always means the plain, unfiltered
            // GPUImageFilter.
            for (int i = 0; i < filters.length; i++) {
                CustomGridInfo info = new CustomGridInfo(PhotoStudio.FILTER, filters[i]);
                info.redniBroj = i;
                list.add(info);
            }
        } else if (type == PhotoStudio.BRUSH || type == PhotoStudio.ERASE) {
            // the editor's default stroke is a fiftieth of the screen width: sizes from half of it to 2.5 times it
            float defaultStroke = (int) (context.getResources().getDisplayMetrics().widthPixels / 50f);
            for (int i = 1; i <= 5; i++) {
                CustomGridInfo info = new CustomGridInfo(type, null);
                // On a 1080-pixel-wide screen the stroke is 1080 / 50 = 21.6, cut to 21 by the int
                // cast. The five sizes are then 10.5, 21.0, 31.5, 42.0 and 52.5.
                info.value = String.valueOf(defaultStroke * i / 2);
                info.resource = drawableId("brush_size_" + i);
                list.add(info);
            }
        } else if (type == PhotoStudio.BLENDER_CHOSE) {
            addDrawables(list, type, "blend_mask_");
        }
        return list;
    }

    /**
     * One thumbnail per item, in list order: the item filtered by gpuImage for filters, otherwise its drawable.
     */
    public ArrayList<Bitmap> populateBitmapArrayByTypeForAdapter(ArrayList<CustomGridInfo> list, int type, GPUImage gpuImage) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (CustomGridInfo info : list) {
            if (type == PhotoStudio.FILTER) {
                // A null entry keeps the bitmaps aligned one-to-one with the items.
                if (gpuImage == null) {
                    bitmaps.add(null);
                } else {
                    gpuImage.setFilter((GPUImageFilter) info.objectValue);
                    bitmaps.add(gpuImage.getBitmapWithFilterApplied());
                }
            } else {
                // Needs the context from an earlier getSourcePhotos call.
                bitmaps.add(ImageHelper.decodeSampledBitmapFromResource(context.getResources(), info.resource, THUMB_SIZE, THUMB_SIZE));
            }
        }
        return bitmaps;
    }

    private void addDrawables(ArrayList<CustomGridInfo> list, int type, String prefix) {
        listRaw(prefix);
        for (int i = 0; i < resources.size(); i++) {
            CustomGridInfo info = new CustomGridInfo(type, null);
            // The id counts across prefixes: three stickers of category 1 and then two of category
            // 2 get ids 0 to 4.
            info.id = list.size();
            info.resource = resources.get(i);
            info.resourceName = names.get(i);
            list.add(info);
        }
    }

    /**
     * Drawable names of a category start with base + category number + "_"; category 0 or less means all categories.
     */
    private ArrayList<String> categoryPrefixes(String base, int categoriesArray, int category) {
        ArrayList<String> prefixes = new ArrayList<>();
        // Category 3 gives only "sticker_3_", while 0 with four categories gives "sticker_1_" to
        // "sticker_4_". The trailing underscore keeps category 1 from also matching category 10.
        if (category > 0) {
            prefixes.add(base + category + "_");
        } else {
            for (int i = 1; i <= context.getResources().getStringArray(categoriesArray).length; i++) {
                prefixes.add(base + i + "_");
            }
        }
        return prefixes;
    }

    /**
     * 0 when no drawable has this name.
     */
    private int drawableId(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
