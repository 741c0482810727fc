/*
 * Drives the camera module across the React Native bridge through the example host and checks the
 * results against the StubCamera's recorded fields. Each call is a JSON array of module name,
 * method name and arguments. The call returns an outcome string such as "resolved null" or
 * "rejected 1: …". Every move is followed by a target read that shows where the camera landed.
 * Speed setters are checked field by field. Malformed arguments must come back as code-1
 * rejections that leave the camera unmoved.
 */
package com.renvavan.sdk.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvavan.sdk.api.FollowMode;
import com.renvavan.sdk.stub.StubCamera;

import org.json.JSONObject;
import org.junit.Test;

public class CameraModuleTest extends HostTest {

    /**
     * An unclosed JSON array prefix: each call appends the method name, its arguments and the
     * closing bracket.
     */
    private static final String CAMERA = "[\"RenvavanSDKCameraModule\",";
    /**
     * Corners 46–47 latitude and 7–8 longitude, so a camera centred on these bounds looks at 46.5,
     * 7.5.
     */
    private static final String BOUNDS = "{\"sw_latitude\":46.0,\"sw_longitude\":7.0,\"ne_latitude\":47.0,\"ne_longitude\":8.0}";

    /**
     * Runs a no-argument getter and digs the look-at point out of the resolved result object.
     */
    private JSONObject lookAt(String getter) throws Exception {
        return object(CAMERA + "\"" + getter + "\"]").getJSONObject("result").getJSONObject("lookAtPoint");
    }

    @Test
    public void movesLandOnTheirTarget() throws Exception {
        // Latitude, longitude and distance come first, and the trailing null is the camera margins
        // argument, whose bad form is rejected in the last test.
        host.call(CAMERA + "\"flyTo\",46.55,7.98,2000,1,null]");
        JSONObject target = object(CAMERA + "\"getTarget\"]").getJSONObject("result");
        assertEquals(46.55, target.getJSONObject("lookAtPoint").getDouble("latitude"), 0);
        assertEquals(2000, target.getDouble("distance"), 0);

        host.call(CAMERA + "\"flyToTarget\",{\"lookAtPoint\":{\"latitude\":46.6,\"longitude\":8.1,\"elevation\":3000},"
                + "\"pan\":30,\"tilt\":45,\"distance\":700},1,true,{\"top\":0,\"right\":0,\"bottom\":100,\"left\":0}]");
        // The synchronous getter gives the same target shape as getTarget, including pan and tilt.
        target = object(CAMERA + "\"getTargetSynchronously\"]").getJSONObject("result");
        assertEquals(8.1, target.getJSONObject("lookAtPoint").getDouble("longitude"), 0);
        assertEquals(45, target.getDouble("tilt"), 0);

        host.call(CAMERA + "\"flyToBounds\"," + BOUNDS + ",1,null]");
        // Midpoint of longitudes 7 and 8.
        assertEquals(7.5, lookAt("getTarget").getDouble("longitude"), 0);
        host.call(CAMERA + "\"focus\",{\"latitude\":45.9,\"longitude\":6.8},500,1,null]");
        assertEquals(45.9, lookAt("getTarget").getDouble("latitude"), 0);
        host.call(CAMERA + "\"focusBounds\"," + BOUNDS + ",1,null]");
        assertEquals(46.5, lookAt("getTarget").getDouble("latitude"), 0);
        // Path points are [longitude, latitude, elevation], so the target's elevation of 1300
        // comes from the last point's third value.
        host.call(CAMERA + "\"flyThrough\",[[7.5,46.0,1200],[7.6,46.1,1300]],\"0,10\",\"model.glb\"]");
        assertEquals(1300, lookAt("getTarget").getDouble("elevation"), 0);
        host.call(CAMERA + "\"enterFirstPersonView\",46.2,7.7,1500]");
        assertEquals(7.7, lookAt("getTarget").getDouble("longitude"), 0);
        host.call(CAMERA + "\"followTarget\",{\"latitude\":46.3,\"longitude\":7.4},45,1,null]");
        assertEquals(46.3, lookAt("getTarget").getDouble("latitude"), 0);
        StubCamera camera = engine().mCamera;
        // followTarget also switches the StubCamera to position-following mode.
        assertEquals(FollowMode.POSITION, camera.mFollowMode);
        host.call(CAMERA + "\"setDirection\",90,1]");
        assertEquals(90, camera.mTarget.getPan(), 0);
    }

    @Test
    public void speedsReachTheCamera() throws Exception {
        host.call(CAMERA + "\"setZoomSpeed\",2]");
        // The second value lands in the up speed, and for translation in the forward speed.
        host.call(CAMERA + "\"setRotationSpeed\",3,4]");
        host.call(CAMERA + "\"setTranslationSpeed\",5,6]");
        StubCamera camera = engine().mCamera;
        assertEquals(2, camera.mZoomSpeed, 0);
        assertEquals(4, camera.mRotationSpeedUp, 0);
        assertEquals(6, camera.mTranslationSpeedForward, 0);
    }

    @Test
    public void badArgumentsAreRejectedWithCode1() throws Exception {
        // Only "top" is given, and "right" is the key named even though "bottom" and "left" are
        // missing too.
        assertEquals("rejected 1: Invalid 'cameraMargins'. Details: Key 'right' not found.",
                host.call(CAMERA + "\"flyTo\",46.55,7.98,2000,1,{\"top\":10}]"));
        assertEquals("rejected 1: Invalid 'location'. Details: Key 'latitude' value is NULL",
                host.call(CAMERA + "\"focus\",{\"latitude\":null,\"longitude\":7},500,1,null]"));
        assertEquals("rejected 1: Invalid 'bounds'. Details: Key 'ne_longitude' not found.",
                host.call(CAMERA + "\"flyToBounds\",{\"sw_latitude\":46,\"sw_longitude\":7,\"ne_latitude\":47},1,null]"));
        // Compared by prefix because the message goes on to give the array sizes.
        assertTrue(host.call(CAMERA + "\"flyThrough\",[[7.5,46.0]],\"0\",\"model.glb\"]")
                .startsWith("rejected 1: Invalid 'path'. Details: Failed to deserialize WorldPoint3 from array."));
        // None of the four rejected calls reached the camera.
        assertEquals(false, engine().mCamera.mHasMoved);
    }
}
