/*
 * Three callbacks: whether undo is available, that the mode changed, and a picked color int.
 */
package com.velvato.trace.android;

public interface DrawViewListener {

    void onUndoAvailable(boolean enable);

    void onModeChanged();

    void onColorPicked(int c);


}
