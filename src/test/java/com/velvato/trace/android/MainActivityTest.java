/*
 * Checks the state MainActivity reaches after Robolectric's full setup: the drawing view in solid
 * mode and laid out, each of five tool buttons showing its own drawable, and a StartNewDialog as
 * the latest dialog.
 */
package com.velvato.trace.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithDrawingViewToolsAndPenSelected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawingView drawing = (DrawingView) activity.findViewById(R.id.drawing);
        assertEquals(DrawingView.Mode.solid, drawing.getMode());
        // A positive width shows that layout has run, which setup() drives by taking the activity
        // through create, start, resume and visible.
        assertTrue(drawing.getWidth() > 0);
        int[] tools = {R.id.pen_btn, R.id.spray_btn, R.id.fill_btn, R.id.eraser_btn, R.id.zoom_btn};
        int[] art = {R.drawable.pens, R.drawable.spray, R.drawable.fill, R.drawable.eraser, R.drawable.move};
        for (int i = 0; i < tools.length; i++) {
            ImageButton tool = (ImageButton) activity.findViewById(tools[i]);
            // tools and art are parallel arrays, so the shadow's source resource id must match the
            // drawable at the same index.
            assertEquals(art[i], shadowOf(tool.getDrawable()).getCreatedFromResId());
        }
        // With no picture yet, the new-drawing choices open at once.
        assertTrue(ShadowDialog.getLatestDialog() instanceof StartNewDialog);
    }
}
