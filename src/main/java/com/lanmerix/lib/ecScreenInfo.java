/*
 * Works out the usable screen size and cutout kind for an activity and reports them through
 * OnScreenInfoReadyListener. On API 28 and later, an insets listener on the decor view reads the
 * cutout safe insets, sorts them into CutoutType bit flags, applies brand overrides and stores the
 * insets. Below 28, brand-specific probes (reflection, a package feature and a system property)
 * decide only whether a single notch exists. Both paths then register a one-shot layout listener
 * on the given layout. That listener orders the measured size as long side by short side,
 * subtracts space for cutout kinds the caller did not opt into through SetDisplayCutoutMode, and
 * reports the result. The callbacks share mSafeInset, the support flags, gotScreenCutout,
 * screenWidth and screenHeight.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class ecScreenInfo
{
    public static final int SOLUTION_VERSION = 3;
    private String TAG = "ecScreenInfo";

    private Activity mActivity;
    /**
     * Set true once either path has handed a cutout result on for measurement; the insets listener
     * checks it so that only the first insets dispatch is processed.
     */
    private boolean gotScreenCutout;
    /**
     * Holds the long side of the measured layout after cutout space is removed. It is zero until
     * the first layout callback, and once width and height are both positive, later layout
     * callbacks return without reporting.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Opt-in flags set by SetDisplayCutoutMode; when a flag is false, space for that cutout kind
     * is subtracted from the reported size. They are read in the layout callback, so they must be
     * set before that callback runs.
     */
    private boolean mSupportCutoutSingle;
    private boolean mSupportCutoutDouble;
    private boolean mSupportCutoutWaterFall;
    /**
     * Cutout safe insets in pixels, written only by the API 28+ insets listener; on the earlier
     * path all four stay zero.
     */
    private Rect mSafeInset;

    /**
     * Bit flags for the detected cutout; WaterFall can be combined with Single, giving 5.
     */
    public static class CutoutType
    {
        public static final int Normal = 0x0;
        public static final int Single = 0x1;
        public static final int Double = 0x2;
        public static final int WaterFall = 0x4;
    }


    /**
     * Bit set taken by SetDisplayCutoutMode, separate from the CutoutType values; NONE only
     * produces a log line.
     */
    public static class CUTOUT_MODE{
        public static final int CUTOUT_MODE_NONE = 0x1;
        public static final int CUTOUT_MODE_SINGLE = 0x2;
        public static final int CUTOUT_MODE_DOUBLE = 0x4;
        public static final int CUTOUT_MODE_WATERFALL = 0x8;
    }


    public ecScreenInfo(Activity activity)
    {
        mActivity = activity;
        screenWidth = 0;
        screenHeight = 0;

        gotScreenCutout = false;

        mSupportCutoutSingle = false;
        mSupportCutoutDouble = false;
        mSupportCutoutWaterFall = false;
        mSafeInset = new Rect(0, 0, 0, 0);
    }

    /**
     * Flags are only ever set, never cleared, so repeated calls accumulate. On API 30 and later
     * the window may extend into cutouts on every edge, and on API 28–29 into short-edge cutouts;
     * below 28 the window is left as it is.
     */
    public void SetDisplayCutoutMode(int mode)
    {
        if ((mode & CUTOUT_MODE.CUTOUT_MODE_NONE) > 0){
            ecLogUtil.ecLogDebug(TAG, "SetDisplayCutoutMode: CUTOUT_MODE_NONE");
        }
        if((mode & CUTOUT_MODE.CUTOUT_MODE_SINGLE) > 0){
            mSupportCutoutSingle = true;
            ecLogUtil.ecLogDebug(TAG, "SetDisplayCutoutMode: CUTOUT_MODE_SINGLE");
        }
        if((mode & CUTOUT_MODE.CUTOUT_MODE_DOUBLE) > 0){
            mSupportCutoutDouble = true;
            ecLogUtil.ecLogDebug(TAG, "SetDisplayCutoutMode: CUTOUT_MODE_DOUBLE");
        }
        if((mode & CUTOUT_MODE.CUTOUT_MODE_WATERFALL) > 0){
            mSupportCutoutWaterFall = true;
            ecLogUtil.ecLogDebug(TAG, "SetDisplayCutoutMode: CUTOUT_MODE_WATERFALL");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            }else {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            mActivity.getWindow().setAttributes(lp);
        }

    }


    /**
     * Returns the live Rect rather than a copy, so a caller holding it sees values the insets
     * listener writes later; all four fields are zero until then.
     */
    public Rect GetScreenSafeInset(){
        return this.mSafeInset;
    }

    /**
     * A missing setting reads as 0, so this is true unless the secure setting display_notch_status
     * holds exactly 1.
     */
    private boolean HuaweiUseNotch()
    {
        int isNotchSet = Settings.Secure.getInt(mActivity.getContentResolver(), "display_notch_status",0);
        return isNotchSet != 1;
    }

    /**
     * The named brands fall through to default, so every brand yields true except HONOR and
     * HUAWEI, which defer to the notch setting.
     */
    private boolean UseAndroidPieSolution()
    {
        String deviceBrand = Build.BRAND.toUpperCase(Locale.ROOT);
        switch (deviceBrand)
        {
            case "HONOR":
            case "HUAWEI":
                return HuaweiUseNotch();

            case "SAMSUNG":
            case "XIAOMI":
            case "MEIZU":
            case "REALME":
            case "VIVO":
            case "OPPO":
            case "IQOO":
            case "BLACKSHARK":
            case "NUBIA":
            default:
                return true;
        }
    }




    /**
     * True only for API levels 26 and 27.
     */
    public boolean IsAndroidOreo()
    {
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)
            return true;

        return false;
    }

    /**
     * The listed brands give false and every unlisted brand gives true.
     */
    public boolean OreoMaybeDoubleNotch()
    {
        String deviceBrand = Build.BRAND.toUpperCase(Locale.ROOT);
        switch (deviceBrand)
        {
            case "HONOR":
            case "HUAWEI":
            case "SAMSUNG":
            case "REDMI":
            case "XIAOMI":
            case "MEIZU":
            case "REALME":
            case "VIVO":
            case "OPPO":
            case "IQOO":
            case "BLACKSHARK":
            case "NUBIA":
                return false;
            default:
                return true;
        }
    }

    /**
     * Any exception from the feature query is printed and treated as no feature, giving false.
     */
    private boolean IsOppoNotch()
    {
        boolean oppo = false;
        try {
            oppo = mActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return oppo;
    }

    /**
     * Looks up the platform status_bar_height dimension by name and returns it in pixels, or 0
     * when the resource is not found; the Oppo case uses it as a minimum left inset.
     */
    private int heightForDisplayCutout() {

        Resources res = mActivity.getResources();
        int result = 0;
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * On API 28 and later, the result comes after an insets dispatch and then a layout pass. On
     * earlier versions the probes run at once, but the report still waits for the next layout
     * pass. Either way the listener is called from a later callback, not inside this call.
     */
    public void GetScreenInfo(final ViewGroup layout, final OnScreenInfoReadyListener listener)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            GetScreenInfoPie(layout, listener);
        }
        else
        {
            GetScreenInfoOreo(layout, listener);
        }
    }

    private void GetScreenInfoPie(final ViewGroup layout, final OnScreenInfoReadyListener listener)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // Replaces any insets listener already on the decor view, which still applies the
            // insets itself. Insets can arrive many times, and gotScreenCutout limits processing
            // to the first.
            mActivity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
            {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
                {
                    if(gotScreenCutout)
                    {
                        return v.onApplyWindowInsets(insets);
                    }

                    int cutoutType = CutoutType.Normal;
                    if (insets != null)
                    {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null)
                        {
                            int t = cutout.getSafeInsetTop();
                            int b = cutout.getSafeInsetBottom();

                            int l = cutout.getSafeInsetLeft();
                            int r = cutout.getSafeInsetRight();

                            ecLogUtil.ecLogDebug(TAG, String.format(Locale.CHINA,"Cutout edge:[left:%d, top:%d,right:%d, bottom:%d]", l,t,r,b));

                            // Traced: t=80 alone gives Single; l=80 with r=80 gives Double; t=40
                            // with b=40 and no sides gives WaterFall (4); t=40, b=40 and l=80 give
                            // WaterFall|Single (5). All-zero insets or no cutout leave Normal and
                            // leave mSafeInset untouched.
                            if(t > 0|| b > 0|| l > 0|| r > 0)
                            {
                                if(l > 0 && r > 0)
                                    cutoutType = CutoutType.Double;
                                else
                                    cutoutType = CutoutType.Single;


                                if(t > 0 && b > 0)
                                {
                                    if(l > 0 || r > 0)
                                        cutoutType = CutoutType.WaterFall | CutoutType.Single;
                                    else
                                        cutoutType = CutoutType.WaterFall;
                                }

                                mSafeInset.left = l;
                                mSafeInset.right = r;
                                mSafeInset.top = t;
                                mSafeInset.bottom = b;

                            }
                        }
                    }


                    // This runs after classification, so for HONOR or HUAWEI with the setting at 1
                    // the type becomes Normal while mSafeInset keeps the insets read above.
                    if (!UseAndroidPieSolution())
                    {
                        cutoutType = CutoutType.Normal;
                        ecLogUtil.ecLogDebug(TAG, "Not UseAndroidPieSolution");
                    }

                    // Overrides everything before it: the type is forced to Single and the left
                    // inset is raised to at least the status bar height, e.g. left 0 with a 72 px
                    // status bar becomes 72.
                    if (IsOppoNotch())
                    {
                        cutoutType = CutoutType.Single;
                        mSafeInset.left = Math.max(mSafeInset.left, heightForDisplayCutout());
                        ecLogUtil.ecLogDebug(TAG, "IsOppoNotch, Cutout Height:" + mSafeInset.left);
                    }

                    // Called before returning; it sets gotScreenCutout, so later dispatches go
                    // straight to the default handling.
                    SetScreenCutoutPie(cutoutType, layout, listener);

                    return v.onApplyWindowInsets(insets);
                }
            });
        }

    }



    private void SetScreenCutoutPie(int cutoutType, ViewGroup layout, OnScreenInfoReadyListener listener)
    {
        gotScreenCutout = true;
        GetAvailableViewSize(cutoutType, layout, listener);
    }

    //Oreo start here
    private void GetScreenInfoOreo(final ViewGroup layout, final OnScreenInfoReadyListener listener)
    {
        // Stays Normal for any brand not handled below or when a probe fails; this path only ever
        // yields Normal or Single.
        int cutoutType = CutoutType.Normal;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            final String deviceBrand = Build.BRAND.toUpperCase(Locale.ROOT);
            ecLogUtil.ecLogInfo(TAG, "DeviceBrand:" + deviceBrand);
            switch (deviceBrand)
            {
                case "HONOR":
                case "HUAWEI":
                {
                    try {
                        // Calls a static no-argument hasNotchInScreen through reflection; any
                        // failure, including the class being absent, is printed and leaves Normal.
                        // A notch counts only when the secure setting also allows it.
                        Class cls = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
                        Method get = cls.getMethod("hasNotchInScreen");
                        boolean ret = (boolean) get.invoke(cls);
                        if(ret && HuaweiUseNotch()) cutoutType = CutoutType.Single;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case "OPPO":
                {
                    // Same feature query as IsOppoNotch, but without a try block.
                    boolean ret = mActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                    if(ret) cutoutType = CutoutType.Single;
                }
                    break;
                case "VIVO":
                {
                    try {
                        Class c = Class.forName("android.util.FtFeature");//通过类名获取到类FtFeature
                        Method get = c.getDeclaredMethod("isFeatureSupport", int.class);//获取方法isFeatureSupport
                        // The method is static (null receiver); either queried value returning
                        // true marks a single notch.
                        boolean ret = (boolean) get.invoke(null, 0x00000020);
                        boolean ret2 = (boolean) get.invoke(null, 0x00000008);

                        if(ret || ret2) cutoutType = CutoutType.Single;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;

                case "XIAOMI":
                {
                    BufferedReader reader = null;
                    try {
                        // Runs getprop in a child process and reads only the first output line;
                        // just the exact text "1" counts as a notch, and a read failure is logged
                        // and leaves Normal.
                        Process process = Runtime.getRuntime().exec("getprop ro.miui.notch");
                        reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                        String line = reader.readLine();
                        if (line != null && line.equals("1")) cutoutType = CutoutType.Single;
                        reader.close();
                    } catch (IOException e) {
                        ecLogUtil.ecLogError(TAG,"Unable to read sysprop ro.miui.notch");
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        }

        // Logs true only for Single.
        ecLogUtil.ecLogInfo(TAG, "GetScreenCutoutOreo:" + (cutoutType == CutoutType.Single ? "true" : "false"));

        SetScreenInfoOreo(cutoutType, layout, listener);

    }




    private void SetScreenInfoOreo(int cutoutType, ViewGroup layout, OnScreenInfoReadyListener listener)
    {
        gotScreenCutout = true;
        GetAvailableViewSize(cutoutType, layout, listener);
    }

    /**
     * The listener removes itself on its first run, so each call reports at most once.
     */
    private void GetAvailableViewSize(final int cutoutType, final ViewGroup layout, final OnScreenInfoReadyListener listener)
    {
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Once a size is stored, later registrations remove themselves and return early.
                if(screenWidth > 0 && screenHeight > 0)
                {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }

                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int realWidth, realHeight;
                realWidth = layout.getMeasuredWidth();
                realHeight = layout.getMeasuredHeight();

                int cutoutWidth = 0;
                int cutoutHeight = 0;

                // Long side becomes width and short side height whatever the orientation, e.g. a
                // 1080×2340 measurement gives width 2340 and height 1080.
                screenWidth = Math.max(realWidth, realHeight);
                screenHeight = Math.min(realWidth, realHeight);

                int resultType = cutoutType;
                // Exact equality, so the combined value 5 skips this branch. All four insets are
                // summed as the width loss, e.g. top 80 and the rest 0 give screenWidth 2340−80 =
                // 2260 and cutoutWidth 80; on the pre-28 path the insets are zero, so nothing is
                // subtracted.
                if((cutoutType == CutoutType.Single) && !mSupportCutoutSingle)
                {
                    ecLogUtil.ecLogDebug(TAG, "CutoutType.Single && !mSupportCutoutSingle");
                    cutoutWidth = mSafeInset.left + mSafeInset.top + mSafeInset.right + mSafeInset.bottom;
                    screenWidth -= cutoutWidth;
                    resultType = CutoutType.Single;
                }

                boolean isDoubleScreen = false;
                // Takes the wider side twice, e.g. left 80 and right 60 remove 160 from width and
                // report cutoutWidth 80; isDoubleScreen marks this case for the window change
                // below.
                if((cutoutType == CutoutType.Double) && !mSupportCutoutDouble)
                {
                    cutoutWidth = Math.max(mSafeInset.left, mSafeInset.right);
                    screenWidth -= cutoutWidth * 2;
                    isDoubleScreen = true;
                }

                // With waterfall support off, top 40 and bottom 30 remove 80 from height and
                // report cutoutHeight 40; with it on, nothing is removed. The combined 5 is
                // reported as Single, while WaterFall alone stays 4.
                if((cutoutType & CutoutType.WaterFall) > 0)
                {
                    ecLogUtil.ecLogDebug(TAG, "CutoutType: WaterFall");
                    if(!mSupportCutoutWaterFall)
                    {
                        cutoutHeight = Math.max(mSafeInset.top, mSafeInset.bottom);
                        screenHeight -= cutoutHeight * 2;
                    }

                    if((cutoutType & CutoutType.Single) > 0)
                        resultType = CutoutType.Single;
                }
                else
                {
                    ecLogUtil.ecLogDebug(TAG, "CutoutType: Not WaterFall");
                    //Exit fullscreen
                    if (isDoubleScreen)
                    {
                        // An unsupported double cutout switches the window to never extend into
                        // cutouts on API 28+, and below 28 the attributes are set back unchanged;
                        // every non-waterfall type reports cutoutHeight 0.
                        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        {
                            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        }
                        mActivity.getWindow().setAttributes(lp);
                    }

                    cutoutHeight = 0;
                }

                listener.OnScreenInfoReady(screenWidth, screenHeight, resultType, cutoutWidth, cutoutHeight);
            }
        });
    }

    public interface OnScreenInfoReadyListener
    {
        void OnScreenInfoReady(int screenWidth, int screenHeight, int cutoutType, int cutoutWidth, int cutoutHeight);
    }


}
