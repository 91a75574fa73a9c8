package com.madrapps.pikolo.listeners;

/**
 * Stand-in for the pikolo colour picker's listener, which no registry here serves.
 */
public abstract class SimpleColorSelectionListener {

    public abstract void onColorSelected(int color);
}
