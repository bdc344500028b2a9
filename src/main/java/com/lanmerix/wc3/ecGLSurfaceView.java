/*
 * Hosts the game's OpenGL ES 2.0 surface and turns touch input into renderer calls. Construction
 * configures EGL, creates an ecRender and installs it. onTouchEvent then reduces each MotionEvent
 * to onTouch(kind, x, y, flag) calls, queued through queueEvent so they run on the rendering
 * thread.
 */
package com.lanmerix.wc3;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ecGLSurfaceView extends GLSurfaceView {

    /**
     * Static, so each new view replaces the renderer for every instance; queued runnables read
     * this field when they run, not when queued.
     */
    static ecRender mRenderer;

	public ecGLSurfaceView(Context context) {
        this(context, null);
	}

	public ecGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();

	}


/**
 * GLSurfaceView requires the config chooser and client version to be set before setRenderer, and
 * rejects them afterwards with IllegalStateException, so this order must be kept.
 */
private void init() {
            if (isAndroidEmulator()) {
            // 模拟器上显式指定 RGBA8888、16位深度、无模板缓冲
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
        //使用OpenGL ES 2.0.
		setEGLContextClientVersion(2);
        //Set the Renderer for drawing on the GLSurfaceView
		mRenderer = new ecRender();
		setRenderer( mRenderer );

	}

    /**
     * Matches when Build.PRODUCT equals "sdk" or contains "_sdk" or "sdk_", e.g. "sdk_gphone_x86";
     * a null product yields false.
     */
    private static boolean isAndroidEmulator() {
        String product = Build.PRODUCT;
        boolean isEmulator = false;
        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        return isEmulator;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

	/**
	 * Kinds passed to onTouch: 0 press, 1 release, 2 move; the last argument is 1 only for the
	 * first finger down. Coordinates are copied into final locals so the later runnable never
	 * reads the event.
	 */
	@Override
	public boolean onTouchEvent( final MotionEvent event )
	{
        int action = event.getAction();
        final float point_x;
        final float point_y;
        int actionMasked = action & MotionEvent.ACTION_MASK;
        int touchCount = event.getPointerCount();
        // For POINTER_DOWN/UP the upper bits hold the pointer index: action 0x0105 gives
        // actionMasked 5 and pointerIndex 1. For DOWN, UP and MOVE they are zero.
        int pointerIndex = (event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:	// 一根手指按下
                performClick();
				point_x = event.getX(0);
				point_y = event.getY(0);
				queueEvent(new Runnable(){
				public void run(){
					mRenderer.onTouch(0, point_x, point_y,1);
				}});
                break;
            case MotionEvent.ACTION_POINTER_DOWN:  //多根手指按下
                performClick();
				point_x = event.getX(pointerIndex);
				point_y = event.getY(pointerIndex);
				queueEvent(new Runnable(){
					@Override
					public void run() {
						mRenderer.onTouch(0, point_x, point_y,0);
					}});
                break;
            case MotionEvent.ACTION_MOVE: //移动
                performClick();
                // One move per pointer, in index order; no pointer index is passed, only the
                // position.
                for (int i = 0; i<touchCount; i++) {
					final float move_x = event.getX(i);
					final float move_y = event.getY(i);
				queueEvent(new Runnable(){
				public void run(){
					mRenderer.onTouch(2, move_x, move_y, 0);
				}});
                }
                break;
            case MotionEvent.ACTION_UP:  //一根手指抬起
                performClick();
                point_x = event.getX(0);
                point_y = event.getY(0);
                queueEvent(new Runnable(){
                    public void run(){
                        mRenderer.onTouch(1, point_x, point_y,0);
                    }});
                break;
            case MotionEvent.ACTION_OUTSIDE: //触摸移出区域，按抬起处理
                performClick();
                point_x = event.getX(pointerIndex);
                point_y = event.getY(pointerIndex);
                queueEvent(new Runnable(){
                    public void run(){
                        mRenderer.onTouch(1, point_x, point_y,0);
                    }});
                break;
            case MotionEvent.ACTION_POINTER_UP: //多根手指抬起
                performClick();
				point_x = event.getX(pointerIndex);
				point_y = event.getY(pointerIndex);
				queueEvent(new Runnable(){
				public void run(){
					mRenderer.onTouch(1, point_x, point_y,0);
				}});
                break;
        }
        // Returning true for every action, including unhandled ones such as CANCEL, keeps this
        // view receiving the rest of each gesture.
        return true;
	}

}
