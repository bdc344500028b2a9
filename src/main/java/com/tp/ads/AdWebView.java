/*
 * Configures a WebView for showing ad markup and turns its events into callbacks on the inherited
 * listener. Touch handling turns a down/up pair into onClick. HTML loaded through loadHtmlResponse
 * produces one onPageLoaded once its page loads settle. Every navigation the page attempts goes to
 * onUrlLoading instead of being followed. Detaching from the window calls onDetached, and destroy
 * drops the listener so later events produce no callbacks.
 */
package com.tp.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

public final class AdWebView extends BaseAdWebView {
    private int downX = 0;
    private int downY = 0;
    private boolean isDestroyed = this.isDestroyed;
    private boolean isFullscreen;
    private boolean isTapping = false;
    private boolean pageFinished = false;

    @Override
    public final void destroy() {
        super.destroy();
        // Cleared after the base teardown, so WebView callbacks that arrive later find no listener
        // and do nothing.
        this.listener = null;
    }

    @Override
    public final void loadHtmlResponse(String html) {
        // Reset so the WebViewClient can report onPageLoaded again for the new content; without it
        // only the first load would notify.
        this.pageFinished = false;
        // With a null base URL the markup loads under about:blank, and the null history URL gives
        // it no history entry of its own.
        this.loadDataWithBaseURL((String)null, html, "text/html", "utf-8", (String)null);
    }

    public final void loadUrl(String url) {
        // A null URL is ignored instead of being passed to the WebView.
        if(url == null) {
            return;
        }

        super.loadUrl(url);
    }

    protected final void onDetachedFromWindow() {
        // The listener hears about the detach before the base class handles it.
        if(this.listener != null) {
            this.listener.onDetached();
        }

        super.onDetachedFromWindow();
    }

    // A click is a down/up pair that never moved more than 100px away from the down point.
    public final boolean onTouchEvent(MotionEvent event) {
        // 0 is ACTION_DOWN: it records the start point and arms the tap.
        if(event.getAction() == 0) {
            this.downX = (int)event.getX();
            this.downY = (int)event.getY();
            this.isTapping = true;
        }

        // 2 is ACTION_MOVE; drifting more than 100px on either axis cancels the tap for the rest
        // of the gesture, even if the finger returns. Example: a down at (50,50) and a move to
        // (170,60) give dx 120, so the later up sends no click.
        if(event.getAction() == 2) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            if(Math.abs(x - this.downX) > 100 || Math.abs(y - this.downY) > 100) {
                this.isTapping = false;
            }
        }

        // 1 is ACTION_UP; isTapping is cleared before notifying, so one gesture yields at most one
        // onClick.
        if(event.getAction() == 1 && this.isTapping) {
            this.isTapping = false;
            if(this.listener != null) {
                this.listener.onClick();
            }
        }

        // 3 is ACTION_CANCEL, which ends the gesture without a click.
        if(event.getAction() == 3) {
            this.isTapping = false;
        }

        // The event is always handed on, so the WebView still processes every touch after the tap
        // check.
        return super.onTouchEvent(event);
    }

    public final void stopLoading() {
        // Does nothing once destroyed or without settings; otherwise JavaScript is off only during
        // the stop and then turned back on, leaving the view script-enabled as the constructor set
        // it.
        if(this.mIsDestroyed) {
            return;
        } else {
            WebSettings settings = this.getSettings();
            if(settings == null) {
                return;
            } else {
                settings.setJavaScriptEnabled(false);
                super.stopLoading();
                settings.setJavaScriptEnabled(true);
            }
        }
    }

    public AdWebView(Context context, boolean isFullscreen) {
        super(context);
        this.isFullscreen = isFullscreen;
        this.setHorizontalScrollBarEnabled(false);
        this.setHorizontalScrollbarOverlay(false);
        this.setVerticalScrollBarEnabled(false);
        this.setVerticalScrollbarOverlay(false);
        this.requestFocus();
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        // The app cache setters were removed from WebSettings in API 33, so they are only called
        // below that level; 0x100000 bytes is a 1 MiB cap.
        if(Build.VERSION.SDK_INT < 33) {
            settings.setAppCacheEnabled(true);
            settings.setAppCacheMaxSize(0x100000L);
            settings.setAppCachePath(this.getContext().getCacheDir().getAbsolutePath());
        }

        settings.setDatabasePath(this.getContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setSavePassword(false);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setMediaPlaybackRequiresUserGesture(false);

        try {
            settings.setAllowUniversalAccessFromFileURLs(false);
        } catch(Throwable t) {
            t.printStackTrace();
        }

        try {
            // 0 is MIXED_CONTENT_ALWAYS_ALLOW, which lets HTTPS pages load HTTP resources.
            settings.setMixedContentMode(0);
        } catch(Exception e) {
           e.printStackTrace();
        }

        try {
            // Called by reflection with every exception swallowed, so construction continues if
            // the method cannot be found or invoked.
            Method method = WebSettings.class.getDeclaredMethod("setDisplayZoomControls", new Class[]{Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(settings, new Object[]{Boolean.valueOf(false)});
        } catch(Exception ignored) {

        }

        // 0 is a fully transparent color, so whatever lies behind the view shows through where the
        // page draws nothing.
        this.setBackgroundColor(0);
        this.setWebViewClient(new WebViewClient() {
            // Counts page loads in progress; onPageStarted raises it to at least 1 and each
            // onPageFinished lowers it by one.
            private int pendingLoads = 0;
            public final void onPageFinished(WebView view, String url) {
                // Only the finish that brings the count to exactly 0 can report, and pageFinished
                // limits that to once per loadHtmlResponse. Example: start (1) then finish (0)
                // reports; a stray second finish gives -1 and reports nothing, and the next start
                // resets the count to 1.
                if( --this.pendingLoads == 0) {
                    if (AdWebView.this.pageFinished) {
                        return;
                    }

                    AdWebView.this.pageFinished = true;
                    if (AdWebView.this.listener != null) {
                        AdWebView.this.listener.onPageLoaded();
                    }
                }
                // The scale script runs on every finish, including those that do not report.
                AdWebView.this.setWebViewScaleJS();
            }

            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                this.pendingLoads = Math.max(this.pendingLoads, 1);
            }

            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(AdWebView.this.listener != null) {
                    AdWebView.this.listener.onUrlLoading(url);
                }

                // Returning true keeps the WebView from navigating, so no load is counted; the URL
                // only goes to the listener.
                return true;
            }
        });
    }
}
