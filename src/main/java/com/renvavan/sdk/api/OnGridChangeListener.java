package com.renvavan.sdk.api;

/** Listens for grid size changes. */
public abstract class OnGridChangeListener {
    /** Called when the grid size changes. */
    public abstract void onGridSizeChange(UnitsInfo unitsInfo);
}
