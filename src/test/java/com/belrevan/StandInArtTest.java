package com.belrevan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import static org.robolectric.Shadows.shadowOf;

/** The stand-in art as a user sees it: the start tiles show, apart from each other. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandInArtTest {

    private static int middle(View v) {
        Bitmap shown = Modes.draw(v);
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void eachStartTileShowsAColourOfItsOwnUnderItsModesName() {
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView tiles = begin.findViewById(R.id.optionsGridView);
        Set<Integer> colours = new HashSet<>();
        Set<String> names = new HashSet<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            colours.add(middle(tiles.getChildAt(i).findViewById(R.id.itemLogo)));
            names.add(((TextView) tiles.getChildAt(i).findViewById(R.id.itemName)).getText().toString());
        }
        assertEquals(Set.of("Free edit", "Blender", "Mirror", "Picture in picture", "Color splash", "Collage", "Eraser"), names);
        assertEquals(7, colours.size());
        assertFalse(colours.contains(Color.TRANSPARENT));
    }
}
