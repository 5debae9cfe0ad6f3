/*
 * Checks on screen that the start tiles and the editor's buttons draw visible, distinct art. Each
 * check renders a view through Modes.draw and compares the colour at its centre, or at a corner,
 * across views and states. The start-screen test reads the tiles the grid has laid out after the
 * main looper has idled. The editor test selects the draw tool, collects the colours of the
 * visible main buttons, and then compares the undo button before and after a stroke.
 */
package com.belrevan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevan.helpers.appHelpers.PhotoStudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in art as a user sees it: the start tiles and the editor's buttons show, apart from each other and in their states. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandInArtTest {

    /**
     * Samples only the centre of the bitmap Modes.draw returns, so a 100 by 50 view is read at
     * (50, 25); views whose art differs only near the edges count as equal.
     */
    private static int middle(View v) {
        Bitmap shown = Modes.draw(v);
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void eachStartTileShowsAColourOfItsOwnUnderItsModesName() {
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        // Advances the main looper two simulated seconds so posted work runs and the grid lays out
        // its children before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView tiles = begin.findViewById(R.id.optionsGridView);
        Set<Integer> colours = new HashSet<>();
        Set<String> names = new HashSet<>();
        // getChildCount counts only laid-out children, so seven names and colours are found only
        // if all seven tiles are on screen.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            colours.add(middle(tiles.getChildAt(i).findViewById(R.id.itemLogo)));
            names.add(((TextView) tiles.getChildAt(i).findViewById(R.id.itemName)).getText().toString());
        }
        assertEquals(Set.of("Free edit", "Blender", "Mirror", "Picture in picture", "Color splash", "Collage", "Eraser"), names);
        // The set drops repeats, so seven entries means no two tiles share a centre colour.
        assertEquals(7, colours.size());
        assertFalse(colours.contains(Color.TRANSPARENT));
    }

    @Test
    public void theEditorsButtonsShowApartAndTheirStatesLookDifferent() throws Exception {
        Modes.prepare();
        Modes.only(m -> m.setFreeEdit(true));
        EditorActivity editor = Modes.openEditor(Modes.photo(400, 300, Color.RED, Color.GREEN, true)).get();
        assertEquals("Back", ((Button) editor.findViewById(R.id.buttonBack)).getText().toString());
        assertEquals("Finish", ((Button) editor.findViewById(R.id.buttonFinish)).getText().toString());

        Modes.click(editor, PhotoStudio.DRAW);
        Set<Integer> colours = new HashSet<>();
        // Slots 0 to 6 are probed, and hidden buttons are skipped, so five colours must come from
        // the visible ones alone.
        for (int i = 0; i <= 6; i++) {
            View main = editor.getImageViewByNumber(i, true);
            if (main.getVisibility() == View.VISIBLE) colours.add(middle(main));
        }
        assertEquals(5, colours.size()); // format, photo, sticker, text, draw
        assertFalse(colours.contains(Color.WHITE)); // nothing left as the bare footer

        View draw = editor.getImageViewByTypeInTag(PhotoStudio.DRAW, true), photo = editor.getImageViewByTypeInTag(PhotoStudio.PHOTO, true);
        assertNotEquals(Modes.draw(draw).getPixel(1, 1), Modes.draw(photo).getPixel(1, 1)); // selected, not selected
        View undo = editor.getImageViewByTypeInTag(PhotoStudio.UNDO, false);
        int disabled = middle(undo);
        // The stroke is drawn at half the height of the static centre container, after which the
        // idle lets the undo button's new state reach the screen.
        Modes.stroke(EditorActivity.centerContainer.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(disabled, middle(undo));
    }
}
