/*
 * Stand-in for the native game engine (libworld-conqueror-3.so is not here): a Robolectric shadow
 * of ecRender, listed in robolectric.properties, that records the renderer's native calls in
 * ShadowWC3Activity.calls.
 */
package com.lanmerix.wc3;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ecRender.class)
public class ShadowEcRender {

    @Implementation
    protected static void nativeInit() {
        ShadowWC3Activity.record("nativeInit");
    }

    @Implementation
    protected static void nativeResize(int width, int height) {
        ShadowWC3Activity.record("nativeResize", width, height);
    }

    @Implementation
    protected static void nativeRender() {
        ShadowWC3Activity.record("nativeRender");
    }

    @Implementation
    protected static void nativeTouch(int action, float x, float y, int first) {
        ShadowWC3Activity.record("nativeTouch", action, x, y, first);
    }
}
