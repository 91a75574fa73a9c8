/*
 * Callback for the color dialog: one method for a chosen color, one for command buttons.
 */
package com.velvato.trace.android;

abstract class OnSelectColorListener {
    public abstract void colorSelected(int color);

    public abstract void commandSelected(int commandId);
}
