/*
 * Highlights are kept as "group:id" strings, so a repeated highlight is one entry. Custom lines
 * and mock icons share one id counter, so their ids never clash; styles, colors, the altitude flag
 * and icon positions and images are ignored.
 */
package com.renvavan.sdk.stub;

import com.renvavan.sdk.api.Color;
import com.renvavan.sdk.api.Content;
import com.renvavan.sdk.api.ContentGroup;
import com.renvavan.sdk.api.CuratedContentFilter;
import com.renvavan.sdk.api.CustomLineStyle;
import com.renvavan.sdk.api.OsmFilter;
import com.renvavan.sdk.api.WorldLine2;
import com.renvavan.sdk.api.WorldPoint2;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native content layer: keeps highlights, custom lines and mock icons (ids from
 * 1 up) and the filters, and draws none of them.
 */
public class StubContent extends Content {
    public final Set<String> mHighlighted = new HashSet<>();
    public final Map<Long, WorldLine2> mCustomLines = new LinkedHashMap<>();
    public final Map<Long, String> mMockIcons = new LinkedHashMap<>();
    public final StubCuratedContentFilter mCuratedContentFilter = new StubCuratedContentFilter();
    public final StubOsmFilter mOsmFilter = new StubOsmFilter();
    public boolean mIsLiveStatusEnabled;
    private long mLastId = 0;

    @Override
    public void dehighlight(long id, ContentGroup group) {
        mHighlighted.remove(group + ":" + id);
    }

    @Override
    public void dehighlightAll() {
        mHighlighted.clear();
    }

    @Override
    public void highlight(long id, ContentGroup group) {
        mHighlighted.add(group + ":" + id);
    }

    @Override
    public long addCustomLine(WorldLine2 line, CustomLineStyle style, boolean zeroAltitude, String color) {
        mCustomLines.put(++mLastId, line);
        return mLastId;
    }

    @Override
    public boolean removeCustomLine(long handle) {
        return mCustomLines.remove(handle) != null;
    }

    @Override
    public void addPointToCustomLine(long handle, WorldPoint2 point) {
        mCustomLines.get(handle).getPoints().add(point);
    }

    /** Parses lineColor, such as "#ff8000", into channels from 0 to 1. */
    @Override
    public Color getLineColor(String viewType, String lineColor) {
        int color = android.graphics.Color.parseColor(lineColor);
        return new Color(android.graphics.Color.red(color) / 255.0, android.graphics.Color.green(color) / 255.0,
                android.graphics.Color.blue(color) / 255.0, android.graphics.Color.alpha(color) / 255.0);
    }

    @Override
    public CuratedContentFilter getCuratedContentFilter() {
        return mCuratedContentFilter;
    }

    @Override
    public OsmFilter getOsmFilter() {
        return mOsmFilter;
    }

    @Override
    public void setEnableLiveStatus(boolean enabled) {
        mIsLiveStatusEnabled = enabled;
    }

    @Override
    public void addMockIcon(WorldPoint2 coordinates, String name, String imageResourceLocalUri) {
        mMockIcons.put(++mLastId, name);
    }

    @Override
    public void removeMockIcon(long id) {
        mMockIcons.remove(id);
    }
}
