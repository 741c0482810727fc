package com.renvavan.sdk.stub;

import com.renvavan.sdk.api.OsmFilter;

/** Stand-in for the native OpenStreetMap filter: keeps whether OSM content shows. */
public class StubOsmFilter extends OsmFilter {
    public boolean mShow = true;

    @Override
    public void setShow(boolean show) {
        mShow = show;
    }
}
