package com.velvato.trace.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithDrawingViewAndPenSelected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.drawing));
        assertEquals(DrawingView.Mode.solid, ((DrawingView) activity.findViewById(R.id.drawing)).getMode());
        ImageButton pen = (ImageButton) activity.findViewById(R.id.pen_btn);
        assertNotNull(pen.getDrawable());
    }
}
