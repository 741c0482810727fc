/*
 * Sends content-module calls through the host and checks the StubContent and its filter objects.
 * Highlights are tracked as a set of group:id strings, and filter setters take JSON arrays that
 * arrive as Java lists. Custom lines and mock icons get numeric ids from the add calls, and later
 * calls use those ids to change or remove them. A malformed line must be rejected before anything
 * is stored.
 */
package com.renvavan.sdk.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvavan.sdk.stub.StubContent;
import com.renvavan.sdk.stub.StubCuratedContentFilter;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ContentModuleTest extends HostTest {

    private static final String CONTENT = "[\"RenvavanSDKContentModule\",";
    /**
     * A two-point line in the shape addCustomLine expects.
     */
    private static final String LINE = "{\"points\":[{\"latitude\":46.5,\"longitude\":7.9},{\"latitude\":46.6,\"longitude\":8.0}]}";

    @Test
    public void highlightsReachTheContent() throws Exception {
        StubContent content = engine().mContent;
        // Arguments are id then content group; group 2 is recorded as CUSTOMLINE, while group 0
        // for id 5 is removed again by the matching dehighlight.
        host.call(CONTENT + "\"highlight\",5,0]");
        host.call(CONTENT + "\"highlight\",6,2]");
        host.call(CONTENT + "\"dehighlight\",5,0]");
        assertEquals(Collections.singleton("CUSTOMLINE:6"), content.mHighlighted);
        host.call(CONTENT + "\"dehighlightAll\"]");
        assertTrue(content.mHighlighted.isEmpty());
    }

    @Test
    public void lineColorsComeAsBytes() throws Exception {
        // "#ff8000" comes back as 0–255 integers: ff is 255, 80 is 128, 00 is 0, and alpha is 255
        // because the string gives none.
        JSONObject color = object(CONTENT + "\"getLineColor\",\"{}\",\"#ff8000\"]");
        assertEquals(255, color.getInt("r"));
        assertEquals(128, color.getInt("g"));
        assertEquals(0, color.getInt("b"));
        assertEquals(255, color.getInt("a"));
    }

    @Test
    public void filtersReachTheContent() throws Exception {
        host.call(CONTENT + "\"setAdventureFilterByDifficulty\",[1,3]]");
        // A one-item array wraps the boolean so that it can also be null.
        host.call(CONTENT + "\"setAdventureFilterByRenvavanSelect\",[true]]");
        host.call(CONTENT + "\"setActivityFilter\",[\"hiking\"]]");
        host.call(CONTENT + "\"setLineAdventureFilter\",[11]]");
        host.call(CONTENT + "\"setPointAdventureFilter\",[12]]");
        // A null filter clears the list and does not leave an empty one.
        host.call(CONTENT + "\"setPisteFilter\",null]");
        host.call(CONTENT + "\"setShowOSM\",false]");
        StubCuratedContentFilter filter = engine().mContent.mCuratedContentFilter;
        assertEquals(Arrays.asList(1, 3), filter.mAdventureDifficulties);
        assertEquals(true, filter.mRenvavanSelect);
        assertEquals(Arrays.asList("hiking"), filter.mActivities);
        // Adventure ids become Longs while difficulties stay Integers.
        assertEquals(Arrays.asList(11L), filter.mLineAdventures);
        assertEquals(Arrays.asList(12L), filter.mPointAdventures);
        assertEquals(null, filter.mPistes);
        assertFalse(engine().mContent.mOsmFilter.mShow);
    }

    @Test
    public void customLinesAndMockIconsComeAndGo() throws Exception {
        StubContent content = engine().mContent;
        // The first custom line gets id 1, and the StubContent stores it under that key.
        assertEquals(1, object(CONTENT + "\"addCustomLine\"," + LINE + ",0,false,\"#ff0000\"]").getLong("result"));
        assertEquals(2, content.mCustomLines.get(1L).getPoints().size());
        assertTrue(object(CONTENT + "\"removeCustomLine\",1]").getBoolean("result"));
        // A second removal of the same id reports false because the line is already gone.
        assertFalse(object(CONTENT + "\"removeCustomLine\",1]").getBoolean("result"));

        host.call(CONTENT + "\"setEnableLiveStatus\",true]");
        host.call(CONTENT + "\"addMockIcon\",46.5,7.9,\"Hut\",\"icons/hut.png\"]");
        assertTrue(content.mIsLiveStatusEnabled);
        // The icon is keyed 2, after the line's 1, even though that line has been removed.
        assertEquals("Hut", content.mMockIcons.get(2L));
        host.call(CONTENT + "\"removeMockIcon\",2]");
        assertTrue(content.mMockIcons.isEmpty());
    }

    @Test
    public void aBadLineIsRejected() throws Exception {
        // The message names the failing point's index, 1 here, which is the null entry.
        assertEquals("rejected 1: Error parsing line. Details: Error parsing line point. Point index: 1. Details: Point is NULL.",
                host.call(CONTENT + "\"addCustomLine\",{\"points\":[{\"latitude\":46.5,\"longitude\":7.9},null]},0,false,\"#ff0000\"]"));
        // Rejection leaves no partial line behind.
        assertTrue(engine().mContent.mCustomLines.isEmpty());
    }
}
