package com.lanmerix.wc3;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of ecGLSurfaceView. Runs on the GL thread and hands the surface, the frames and the
 * touches to the native engine.
 */
public class ecRender implements GLSurfaceView.Renderer {

    /**
     * Frames are drawn only while the app is in the foreground; the activity flips this on pause
     * and resume.
     */
    public static boolean isAppRunning = false;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeResize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (isAppRunning)
            nativeRender();
    }

    /**
     * action is 0 for down, 1 for up and 2 for move; first is 1 only for the first finger down.
     */
    public void onTouch(int action, float x, float y, int first) {
        nativeTouch(action, x, y, first);
    }

    private static native void nativeInit();

    private static native void nativeResize(int width, int height);

    private static native void nativeRender();

    private static native void nativeTouch(int action, float x, float y, int first);
}
