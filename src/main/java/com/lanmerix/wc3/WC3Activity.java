/*
 * Hosts a game whose logic runs in a native library. The activity measures its layout, turns the
 * size into landscape form, passes the asset manager and a language folder to native code and then
 * attaches a GL surface view, but only when both Google Play packages are installed. Key, scroll,
 * lifecycle, store and keyboard events are forwarded to native methods, most of them queued onto
 * the GL thread through mGLView.queueEvent. The activity, the native bridge, the game service and
 * the view size live in static fields, so other classes reach them through static getters. Google
 * sign-in runs through an activity result: GoogleGameLogin shows a waiting dialog,
 * onActivityResult builds the games clients and fetches the player, and both outcomes close that
 * dialog.
 */
package com.lanmerix.wc3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanmerix.lib.SensorManagerHelper;
import com.lanmerix.lib.ecApk;
import com.lanmerix.lib.ecBitmap;
import com.lanmerix.lib.ecDevice;
import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.lib.ecNative;
import com.lanmerix.lib.ecUPAds;
import com.lanmerix.promotion.ecPromotion;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.up.ads.UPAdsSdk;

import java.util.Locale;

public class WC3Activity extends Activity {

    private static String TAG = "WC3Activity";
    /**
     * Static so other classes can reach the native bridge; it is null until onCreate runs.
     */
    protected static ecNative mNative;
    /**
     * Both this field and objectActivity hold the same activity once onCreate has run, and both
     * are null before then. Each static getter below casts one of them, so its callers must not
     * run before onCreate.
     */
    protected static Object objectContext;
    private static Object objectActivity;
    /**
     * Zero until a layout pass records them. After that the width is always the longer side and
     * the height the shorter, whatever the orientation. Show_Game_View may replace both with the
     * display size on Android P and later.
     */
    private static int mGameViewWidth, mGameViewHeight;
    /**
     * Filled in by setAsset, so these stay at their defaults when the Google package check fails.
     */
    public static int AppVersionCode;
    public static String AppVersionName;
    ecApk mApkInfo;

    static ecGoogleGame mGameService;
    /**
     * Private and assigned only in the player-fetch success listener in onConnected, where it is
     * set to true. ReportScore reads it through isSignedIn before it touches mLeaderBoardsClient.
     */
    private static boolean mIsGooglePlaySignIn;
    public ecGoogleService mGoogleService;
    ecDevice deviceInfo;
    /**
     * True only when both the Play services package and the Play Store package are installed.
     * onCreate uses it to decide whether to start the game, and onDestroy uses it to decide
     * whether to clean up the Google service.
     */
    private boolean mIsGoogle;

    public GoogleSignInClient mGoogleSignInClient;
    /**
     * Both clients stay null until onConnected builds them from a signed-in account.
     */
    public AchievementsClient mAchievementsClient;
    public LeaderboardsClient mLeaderBoardsClient;

    /**
     * Starts true and is cleared only by Show_Game_View when the measured size differs from the
     * real display size. hideSystemUI reads it to choose between full immersive flags and the
     * fullscreen flag alone.
     */
    boolean mTransNav = true;
    /**
     * Set while the language dialog is open, so repeated shakes do not stack more dialogs.
     */
    private boolean isLangDialog = false;
    /**
     * Starts false. It gates both the shake listener in Show_Game_View and the saved-language
     * override in setAsset.
     */
    boolean isDebugLanguage = false;
    public boolean mSignInClicked = false;
    public boolean mResolvingConnectionFailure = false;
    public boolean mAutoStartSignInFlow = true;
    /**
     * GoogleGameLogin and getLoginError both start activities with this code, and onActivityResult
     * uses it to route the result.
     */
    final static int RC_SIGN_IN = 9001;
    /**
     * onActivityResult hands only RC_PURCHASE results to the billing helper.
     */
    final static int RC_RESOLVE = 5000, RC_UNUSED = 5001, RC_PURCHASE = 10001;

    private View mDecorView;

    private ecUPAds mUPAds;

    /**
     * Holds the dialog most recently shown by LoggingDialog(true), so that LoggingDialog(false)
     * can dismiss it later.
     */
    private AlertDialog loginDialog = null;
    private AlertDialog queryDialog = null;

    /**
     * Null until Show_Game_View creates it. The lifecycle and input handlers check for null before
     * queueing events.
     */
    public static ecGLSurfaceView mGLView;
    private static int mDeviceHeight;
    /**
     * An EditText that stays hidden until three seconds after the game view appears. OpenKeyboard
     * and CloseKeyboard use it for text entry.
     */
    EditText input;

    /**
     * Wraps the purchase data and signature, concatenated as given, in a small XML envelope. The
     * native call is queued on the GL thread. It receives the item id as text second and the
     * envelope third.
     */
    public void GooglePurchaseFinished(final int resultCode, final int itemId, final String PurchaseData, final String Signature) {
        final String mStoreData = "<root><PurchaseData>" + PurchaseData + "</PurchaseData><SignatureData>" + Signature + "</SignatureData></root>";
        // No null check is made here, so this assumes Show_Game_View has already created mGLView.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativePurchaseFinish(resultCode, String.valueOf(itemId), mStoreData);
            }
        });
    }

    /**
     * Builds the same XML envelope as GooglePurchaseFinished and queues it to native code on the
     * GL thread. It chooses the target by index: idx 1, 2 or 3 goes to nativeQueryGeneral, and any
     * other value, including 0, negative numbers or 4, goes to nativeQueryMedal.
     */
    public void GoogleQueryInventoryFinished(final int idx, final String PurchaseData, final String Signature, final String Payload) {
        final String mStoreData = "<root><PurchaseData>" + PurchaseData + "</PurchaseData><SignatureData>" + Signature + "</SignatureData></root>";

        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (idx >= 1 && idx <= 3) {
                    nativeQueryGeneral(idx, Payload, mStoreData);
                } else {
                    nativeQueryMedal(idx, Payload, mStoreData);
                }
            }
        });
    }

    /**
     * Returns the same activity object as GetActivity, typed as a plain Object.
     */
    public static Object rtnActivity() {
        return objectContext;
    }

    public static Activity GetActivity() {
        return (Activity) objectActivity;
    }

    public static Context GetContext() {
        return (Context) objectContext;
    }

    public static WC3Activity GetGameActivity() {
        return (WC3Activity) objectActivity;
    }

    public static int GetGameViewWidth() {
        return mGameViewWidth;
    }

    public static int GetGameViewHeight() {
        return mGameViewHeight;
    }

    static {
        // Runs once, when the class is initialized, so the native library is linked before any
        // native method on this class can be called. If the load fails, class initialization
        // throws.
        System.loadLibrary("world-conqueror-3");
    }

    /**
     * The order matters here. The layout is set and a size listener is registered, then the
     * helpers are built. Only if both Google packages exist does it create the sign-in client, set
     * native asset paths and show the game view. Otherwise an error dialog ends the process.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Three identical long toasts are queued and shown one after another.
        Toast.makeText(this, "www.sample-portal.example", Toast.LENGTH_LONG).show();
        Toast.makeText(this, "www.sample-portal.example", Toast.LENGTH_LONG).show();
        Toast.makeText(this, "www.sample-portal.example", Toast.LENGTH_LONG).show();

        super.onCreate(savedInstanceState);
        ecLogUtil.SetDebugMode(false);

        ecLogUtil.ecLogDebug("LifeCycle", "onCreate");
        setContentView(R.layout.background);
        // Records the view size at the first layout pass without creating the game view. This lets
        // GetViewSize use the size right away if the layout is already done.
        PrepareViewSize(false);

        input = findViewById(R.id.editText1);
        input.setVisibility(View.INVISIBLE);

        // Game Native API
        mNative = new ecNative(this);
        mNative.CheckInit();

        // From here on, GetActivity, GetContext and GetGameActivity return this instance.
        objectContext = this;
        objectActivity = this;

        ecBitmap.setContext(this);

        mGoogleService = new ecGoogleService(this);
        mGameService = new ecGoogleGame(this);
        deviceInfo = new ecDevice(this);
        mApkInfo = new ecApk(this);

        // Ad SDK initialization
        mUPAds = new ecUPAds(WC3Activity.this, this);
        mUPAds.UPAdsInit(UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);

        // Translucent navigation is requested on KitKat and later. Show_Game_View may clear it
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        mDecorView = getWindow().getDecorView();

        // Each time the system bars change visibility, for example after a swipe reveals them, a
        // new runnable is posted that hides them again after 3000 ms.
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSystemUI();
                    }
                }, 3000);
            }
        });

        mIsGoogle = false;

        // Both packages must be present for mIsGoogle to be set.
        boolean hasGooglePlayGamesPackage = deviceInfo.isInstall(this, "com.google.android.gms");
        boolean hasGooglePlayStorePackage = deviceInfo.isInstall(this, "com.android.vending");

        if (hasGooglePlayGamesPackage && hasGooglePlayStorePackage)
            mIsGoogle = true;

        if (mIsGoogle) {

            mGoogleService.GoogleService();

            // This client provides the sign-in intent that GoogleGameLogin launches.
            mGoogleSignInClient = GoogleSignIn.getClient(this,
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

            // setAsset gives native code its asset manager and language folder before GetViewSize
            // can create the GL view.
            setAsset(this);
            GetViewSize();

        } else {
            // On this path neither setAsset nor GetViewSize runs, so mGLView stays null and the
            // dialog's OK button ends the process.
            ComplainDialog("Error", "Google Play Not install!");
        }

    }

    /**
     * The dialog cannot be cancelled, and its only button calls System.exit(0). It is used for
     * conditions the game cannot start under.
     */
    private void ComplainDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Registers a listener that runs once, at the next global layout. It records the measured size
     * of mainLayout and, when showGameView is true, creates the game view.
     */
    private void PrepareViewSize(final boolean showGameView) {

        final RelativeLayout relativeLayout = findViewById(R.id.mainLayout);
        ViewTreeObserver vto = relativeLayout.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so it fires only once. Versions before Jelly Bean
                // only have the deprecated removal method.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                final int width = relativeLayout.getMeasuredWidth();
                final int height = relativeLayout.getMeasuredHeight();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // check landscape /portrait
                        int gameViewWidth, gameViewHeight;

                        // Makes the longer side the width. For example, a portrait layout measured
                        // as 1080 wide and 2340 high is stored as width 2340 and height 1080.
                        if (height > width) {
                            gameViewHeight = width;
                            gameViewWidth = height;
                        } else {
                            gameViewHeight = height;
                            gameViewWidth = width;
                        }

                        mGameViewWidth = gameViewWidth;
                        mGameViewHeight = gameViewHeight;

                        // Only the call from GetViewSize passes true. The call from onCreate just
                        // records the size.
                        if (showGameView)
                            Show_Game_View(mGameViewWidth, mGameViewHeight);
                    }
                });
            }

        });
    }

    /**
     * If the listener registered in onCreate has already stored both sizes, the game view is shown
     * at once. Otherwise a second one-shot listener is registered, and it shows the view after the
     * next layout pass.
     */
    private void GetViewSize() {
        if (mGameViewWidth != 0 && mGameViewHeight != 0) {
            Show_Game_View(mGameViewWidth, mGameViewHeight);
        } else {
            PrepareViewSize(true);
        }
    }

    public void Show_Game_View(int gameViewWidth, int gameViewHeight) {

        // getSignNumber must return exactly this fixed string. Any other value shows a dialog that
        // exits the process, and the method returns before the GL view is created.
        String signNumber = mApkInfo.getSignNumber();
        if (!signNumber.equals("723610542")) {
            ComplainDialog(getString(R.string.error_title), "APK had been modified!");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // If the real screen is larger than the measured view, use the visible display size instead
            Display display = getWindowManager().getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);

            // Compares the stored landscape size with the real display size. Example: a stored
            // 2200 x 1080 against a real 2340 x 1080 takes this branch. Translucent navigation is
            // dropped, only the fullscreen flag is set, and the size becomes the display's usable
            // size from getSize.
            if (mGameViewWidth != realSize.x || mGameViewHeight != realSize.y) {
                mTransNav = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                Point pt = new Point();
                display.getSize(pt);
                mGameViewWidth = pt.x;
                mGameViewHeight = pt.y;
            }
        }

        // Set before the renderer exists. onPause and onResume toggle this same flag afterwards.
        ecRender.isAppRunning = true;

        // The surface view is added to mainLayout, the same layout whose size was measured.
        mGLView = new ecGLSurfaceView(this);
        RelativeLayout root = findViewById(R.id.mainLayout);
        root.addView(mGLView);

        // Keep screen on all the time while in game.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The EditText is revealed and focused only three seconds after the game view is added.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                input.setVisibility(View.VISIBLE);
                input.requestFocus();
            }
        }, 3000);

        // Shake the device to select game language.
        if (isDebugLanguage) {
            // The shake listener is only created in debug-language mode, and it opens the language
            // dialog unless one is already open.
            SensorManagerHelper mSensorHelper = new SensorManagerHelper(this);
            mSensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                @Override
                public void onShake() {
                    if (!isLangDialog)
                        LangDialog();
                }
            });
        }

        // If the app cannot find its own package, a RuntimeException is thrown, which stops the
        // game from starting.
        PackageManager m = getApplication().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = m.getApplicationInfo(getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

        // Starts the promotion check with fixed arguments for this game.
        ecPromotion mPromotion = new ecPromotion(ai, "wc3", "all", "google", 1);
        mPromotion.CheckPromotionFromServer();
    }

    /**
     * Shows a non-cancellable single-choice dialog. Picking an entry saves that entry's folder
     * name under "lang" in this activity's preferences. setAsset reads the value only in onCreate
     * and only in debug-language mode, so a new choice takes effect on the next start.
     */
    private void LangDialog() {
        isLangDialog = true;

        final String[] langList = new String[]{"en.lproj", "zh_TW.lproj", "ja.lproj", "ko.lproj"};

        final String WC3LangList[] = new String[]{"英文", "繁体中文", "日文", "韩语"};

        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(
                WC3Activity.this);
        singleChoiceDialog.setTitle("单选框");
        singleChoiceDialog.setIcon(android.R.drawable.ic_dialog_info);
        singleChoiceDialog.setCancelable(false);
        // 第二个参数是默认选项，此处设置为0
        singleChoiceDialog.setSingleChoiceItems(WC3LangList, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = WC3Activity.this.getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The index chosen in WC3LangList selects the folder from langList. For
                        // example, index 1 stores "zh_TW.lproj". The two arrays must keep the same
                        // length and order.
                        editor.putString("lang", langList[which]);
                        editor.apply();
                        dialog.dismiss();
                        isLangDialog = false;
                    }
                });
        singleChoiceDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isLangDialog = false;
            }
        });
        singleChoiceDialog.create().show();
    }

    /**
     * Fetches product prices on a new background thread so the caller is not blocked. The
     * game-service login handler then runs on the calling thread.
     */
    public void MainMenuLoaded() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                mGoogleService.GetProductPrice();
            }
        }).start();

        mGameService.GoogleGameLoginHandler();
    }

    /**
     * Shows the non-cancellable waiting dialog, then launches the Google sign-in screen. The
     * result comes back to onActivityResult with RC_SIGN_IN, and both success and failure end in
     * handleLoginResult, which closes the dialog.
     */
    public void GoogleGameLogin() {
        LoggingDialog(true);
        startActivityForResult(
                mGoogleSignInClient.getSignInIntent(),
                RC_SIGN_IN);
    }

    public void QueryInventory() {
        mGoogleService.queryInventory();
    }

    /**
     * Chooses flags by API level. From 14 to 18 it dims the bars with low profile. From 19 on it
     * uses sticky immersive mode, or the fullscreen flag alone when mTransNav has been cleared.
     * Below 14 it does nothing.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void hideSystemUI() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mTransNav) {
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            } else {
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        if (event.isLongPress()) {
            return true;
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mGLView != null) {
                        mGLView.queueEvent(new Runnable() {
                            public void run() {
                                nativeDeviceBackKey();
                            }
                        });
                    }
                    return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only scroll actions from pointer-class sources are handled here. The vertical scroll
        // axis value is forwarded unchanged, and every other motion event falls through to the
        // default handling.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                final float event_scroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (mGLView != null) {
                    mGLView.queueEvent(new Runnable() {
                        public void run() {
                            nativeMouseScrollWheel(event_scroll);
                        }
                    });
                }
                return true;
            }

        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ecLogUtil.ecLogDebug("LifeCycle", "onStart");
    }

    /**
     * Ads are paused on every pause. The native pause, the cleared run flag and the paused music
     * apply only after the game view exists.
     */
    protected void onPause() {
        super.onPause();
        ecLogUtil.ecLogDebug("LifeCycle", "onPause");

        //广告lifecycley生命周期
        mUPAds.UPAdsOnPause();

        if (mGLView != null) {
            mGLView.queueEvent(new Runnable() {
                public void run() {
                    nativePause();
                }
            });
            ecRender.isAppRunning = false;
            ecNative.pauseBackgroundMusic();
        }
    }

    /**
     * This mirrors onPause: the run flag is set back to true before nativeResume is queued.
     */
    protected void onResume() {
        super.onResume();

        ecLogUtil.ecLogDebug("LifeCycle", "onResume");

        //广告lifecycley生命周期
        mUPAds.UPAdsOnResume();

        if (mGLView != null) {
            ecRender.isAppRunning = true;
            mGLView.queueEvent(new Runnable() {
                public void run() {
                    nativeResume();
                }
            });
            ecNative.resumeBackgroundMusic();
        }

    }

    protected void onStop() {
        super.onStop();
        ecLogUtil.ecLogDebug("LifeCycle", "onStop");
    }

    /**
     * Cleans up the Google service only when the package check passed in onCreate. System.exit(0)
     * then ends the process, so none of the static fields carry over to a new activity instance.
     */
    protected void onDestroy() {
        super.onDestroy();

        if (IsGoogleChecked()) {
            mGoogleService.onDestroy();
        }

        ecLogUtil.ecLogDebug("LifeCycle", "onDestroy");

        System.exit(0);

    }

    /**
     * Only logs the new orientation and changes no state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ecLogUtil.ecLogDebug(TAG, "Screen Orientation: Landscape");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ecLogUtil.ecLogDebug(TAG, "Screen Orientation: Portrait");
        }
    }

    /**
     * The UI runnable focuses the field and replaces its text with getTxt only when the field
     * already holds text. When this is called off the UI thread, that runnable is posted, so the
     * length check at the next step reads the text as it was before the replacement.
     */
    private void OpenKeyboard(final String getTxt) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                input.requestFocus();
                if (input.getText().toString().length() > 0) {
                    input.setText(getTxt);
                }
            }

        });

        if (input.getText().toString().length() > 0) {
            mGLView.queueEvent(new Runnable() {
                public void run() {
                    nativeEditBoxChanged(input.getText().toString());
                }
            });
        }

        InputMethodManager localInputMethodManager = ((InputMethodManager) input
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
        if (localInputMethodManager != null && localInputMethodManager.isActive())
            localInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // Each call registers one more watcher. After three calls, for example, a single edit
        // queues three native updates.
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // The text is read when the runnable runs on the GL thread, not when the change
                // happened.
                mGLView.queueEvent(new Runnable() {
                    public void run() {
                        nativeEditBoxChanged(input.getText().toString());
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {

            }

        });

    }

    /**
     * Acts only when the input method manager is active. It hides the keyboard on the UI thread,
     * using the EditText's window token.
     */
    public void CloseKeyboard() {
        final InputMethodManager localInputMethodManager = ((InputMethodManager) input
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE));

        if (localInputMethodManager != null && localInputMethodManager.isActive()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    input.requestFocus();
                    localInputMethodManager.hideSoftInputFromWindow(
                            input.getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * These are implemented in the library loaded by the static initializer. This class queues its
     * store, input, lifecycle and text calls onto the GL thread, while setAsset calls
     * nativeSetPaths directly on the UI thread.
     */
    public static native void nativeQueryMedal(int index, String payload, String storeData);

    public static native void nativeQueryGeneral(int index, String payload, String storeData);

    /**
     * The item id reaches native code as text, converted from the int in GooglePurchaseFinished.
     */
    public static native void nativePurchaseFinish(int status, String itemId, String storeData);

    public static native void nativeDeviceBackKey();

    public static native void nativeMouseScrollWheel(float event_scroll);

    public static native void nativePause();

    public static native void nativeResume();

    public static native void nativeEditBoxChanged(String text);

    public static native String nativeGetDeviceID();

    public static native void nativeDone();

    public static native void nativeSetPaths(Context context, AssetManager assetManager, String strLang);

    public static native void nativeSetProductPrice(int index, String price);

    //外部渠道SDK广告
    public static native void nativeSetRewardedVideoSupport(boolean result);
    /**
     * Two overloads share this name: one takes a single count, the other takes two limits and a
     * cooldown value.
     */
    public static native void nativeSetRewardedTimes(int times);
    public static native void nativeSetRewardedTimes(int limitTimes, int limitTimesToMission, int cd);
    public static native void nativeRewardedVideoLoaded();
    public static native void naticeRewardedVedeoDontRewarded();
    public static native void nativeRewardedVideoRewarded();
    public static native void nativeRewardedVideoClosed();
    public static native void nativeRewardedVideoOpened();
    public static native void nativeRewardedVideoAdShowFailed();


    public boolean IsGoogleChecked() {
        return mIsGoogle;
    }

    // ----------------------------------google buy-----------------------------------------------------

    public void StartPurchase(String SKU, int ItemType) {
        mGoogleService.GooglePurchaseTask(ItemType, SKU);
    }

    // ------------------------------------------mail----------------------------------------------------

    public void OpenMail(String UserID) {

        String mailInfo = "\n\n------" + GetActivity().getString(R.string.app_info)
                + "------\n",
                DisplayInfo = "Display Info: " + GetGameViewWidth() + " x "
                + GetGameViewHeight(),
                AndroidVersion = GetActivity().getString(R.string.android_version)
                + ": " + Build.VERSION.RELEASE,
                SystemLang = GetActivity().getString(R.string.device_lang)
                        + ": " + Locale.getDefault().getDisplayLanguage()
                        + " (" + Locale.getDefault().getLanguage() + ")",
                PhoneModel = GetActivity().getString(R.string.device_model)
                        + ": " + Build.MODEL.trim(),
                AppName = GetActivity().getString(R.string.app_name_mail) + ": "
                        + GetActivity().getString(R.string.app_name),
                AppID = "App ID: " + GetActivity().getApplication().getPackageName(),
                ExtraInfo = "Extra: " + UserID;

        mailInfo += DisplayInfo
                + "\n"
                + AndroidVersion + "\n"
                + SystemLang + "\n"
                + PhoneModel + "\n"
                + AppName + "\n"
                + AppID + "\n"
                + ExtraInfo;

        final Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:support@gamestudio.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, "");
        data.putExtra(Intent.EXTRA_TEXT, mailInfo);

        // Any exception from startActivity, such as when no app handles mailto, shows a toast. The
        // toast is posted to the UI thread whatever thread called this method.
        try {
            GetActivity().startActivity(data);
        } catch (Exception e) {
            GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GetContext(), "Mail App not Found",
                            Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }

    }

    // ----------------------------------------------------------------------------------------------------

    private void setAsset(Context context) {

        String strLang = "";
        AssetManager am;

        String SystemLang = this.getResources().getConfiguration().locale.getCountry();

        switch (SystemLang) {
            case "CN":
                strLang = "zh_CN.lproj";
                break;
            case "TW":
                strLang = "zh_TW.lproj";
                break;
            case "JA":
            case "JP":
                strLang = "ja.lproj";
                break;
            case "KO":
            case "KR":
                strLang = "ko.lproj";
                break;
            default:
                strLang = "en.lproj";
                break;
        }

        // In debug-language mode a language saved from the shake dialog overrides the system one
        if (isDebugLanguage) {
            SharedPreferences prefs = this
                    .getPreferences(Context.MODE_PRIVATE);
            strLang = prefs.getString("lang", strLang);
        }

        am = this.getResources().getAssets();
        // The version fields are stored before native code receives the paths.
        AppVersionCode = mApkInfo.getVersionCode();
        AppVersionName = mApkInfo.getVersionName();
        nativeSetPaths(context, am, strLang);
    }

    // Accessors for the signed-in user.
    static boolean isSignedIn() {
        // Package-private and static, so other classes in the package can check sign-in without
        // holding the activity.
        return mIsGooglePlaySignIn;
    }

    public void ShowLeaderBoard() {
        mGameService.ShowLeaderBoardHandler();
    }

    public void ShowAchievements() {
        mGameService.ShowAchievementsHandler();
    }

    public void ReportAchievement(String strAchieve, float percent) {
    }

    /**
     * mLeaderBoardsClient is assigned in onConnected before the player fetch can set the signed-in
     * flag, so it is non-null whenever this check passes. The leaderboard id comes from a string
     * resource.
     */
    public void ReportScore(int intScore) {
        if (isSignedIn()) {
            mLeaderBoardsClient.submitScore(getString(R.string.leaderboard_leaderboard), intScore);
        }
    }

    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == RC_PURCHASE) {
            if (mGoogleService.getIabHelper() == null) {
                // Already dead
                return;
            }
            // Pass on the activity result to the helper for handling
            if (!mGoogleService.getIabHelper().handleActivityResult(requestCode,
                    responseCode, intent)) {
                // Not handled by the helper, fall back to the default handling
                super.onActivityResult(requestCode, responseCode, intent);
            }
        } else if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException, carrying a status code, when sign-in failed or was
            // cancelled. That path shows an error and then reports the login as failed.
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                getLoginError(apiException.getStatusCode());
                onDisconnected();
            }
        } else {
            super.onActivityResult(requestCode, responseCode, intent);
        }
    }

    /**
     * First checks whether Play services are usable. If they are not, it shows Google's own
     * resolution dialog when the error can be resolved, or a plain dialog with the library's error
     * text when it cannot. If they are usable, it shows the sign-in status code as a message
     * instead.
     */
    private void getLoginError(int statusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        ecLogUtil.ecLogInfo(TAG, "getLoginError->resultCode: " + resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // The resolution dialog is opened with RC_SIGN_IN, so its result also returns to
                // onActivityResult. Its cancel listener does nothing.
                apiAvailability.getErrorDialog(this, resultCode, RC_SIGN_IN,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        }).show();
            } else {
                String msg_error = apiAvailability.getErrorString(resultCode);
                AlertDialog.Builder builder_error = new AlertDialog.Builder(this);
                builder_error.setMessage(msg_error);
                builder_error.setTitle(getString(R.string.error_title));
                builder_error.setCancelable(false);
                builder_error.setPositiveButton(getString(R.string.btn_positive),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder_error.create();
                builder_error.show();
            }
        } else {
            ecLogUtil.ecLogInfo(TAG, "getLoginError->statusCode: " + statusCode);
            // SIGN_IN_REQUIRED is shown as a generic message, and other codes use the library's
            // text.
            String msg = statusCode == CommonStatusCodes.SIGN_IN_REQUIRED ? "Login Error" : GoogleSignInStatusCodes.getStatusCodeString(statusCode);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg);
            builder.setTitle(getString(R.string.error_title));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.btn_positive),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create();
            builder.show();
        }
    }

    /**
     * The availability check result is not used. Sign-in counts as complete only once the current
     * player arrives, and a failure to fetch the player shows a dialog through handleException and
     * reports the login as failed.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        apiAvailability.isGooglePlayServicesAvailable(this);
        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
        mLeaderBoardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);

        // Fetch the current player to complete the sign-in
        Games.getPlayersClient(this, googleSignInAccount)
                .getCurrentPlayer()
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        mIsGooglePlaySignIn = true;
                        String playerId = player.getPlayerId();
                        handleLoginResult(true, playerId);
                    }
                })
                .addOnFailureListener(createFailureListener("There was a problem getting the player!"))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        onDisconnected();
                    }
                });
    }

    /**
     * Reports a failed login using the fixed player id "failed".
     */
    private void onDisconnected() {
        handleLoginResult(false, "failed");
    }

    /**
     * Either outcome ends by closing the waiting dialog opened in GoogleGameLogin.
     */
    private void handleLoginResult(boolean isSuccess, String playerId) {
        LoggingDialog(false); // hide logging dialog
    }

    /**
     * Captures the details text, so the dialog can say which operation failed.
     */
    private OnFailureListener createFailureListener(final String string) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                handleException(e, string);
            }
        };
    }

    /**
     * The status stays 0 unless the exception is an ApiException. Example: an ApiException with
     * status 26506 makes checkStatusCode show its mapped warning and return false, so the method
     * stops. A plain RuntimeException keeps status 0, so a formatted dialog with the details, 0
     * and the exception is shown.
     */
    public void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        // Known non-zero status codes get a fixed warning; unlisted ones fall to the default case.
        if (!checkStatusCode(status)) {
            return;
        }

        String message = getString(R.string.status_exception_error, details, status, e);
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(getString(R.string.btn_positive), null).show();
    }

    /**
     * Returns true only for 0, which tells the caller to show its own message. Every other code
     * shows a non-cancellable Warning dialog with its mapped string and returns false.
     */
    private boolean checkStatusCode(int statusCode) {
        int stringId;
        switch (statusCode) {
            case 0:
                return true;
            case 26506:
                stringId = R.string.network_error_operation_failed;
                break;
            case CommonStatusCodes.INTERNAL_ERROR:
                stringId = R.string.internal_error;
                break;
            case 26591:
                stringId = R.string.match_error_inactive_match;
                break;
            case 26597:
                stringId = R.string.match_error_locally_modified;
                break;
            case 26595:
                stringId = R.string.match_error_already_rematched;
                break;
            case 26581:
                stringId = R.string.status_multiplayer_error_not_trusted_tester;
                break;
            default:
                stringId = R.string.unexpected_status;
        }

        showErrorMessage(stringId);

        return false;
    }

    /**
     * The OK listener is empty. The dialog still closes on the button, because AlertDialog buttons
     * dismiss by default.
     */
    public void showErrorMessage(int stringId) {
        AlertDialog.Builder builder_error = new AlertDialog.Builder(this);
        builder_error.setTitle("Warning").setMessage(getResources().getString(stringId));
        builder_error.setCancelable(false).setPositiveButton(R.string.btn_positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert_error = builder_error.create();
        alert_error.show();
    }

    /**
     * Shows or hides the non-cancellable waiting dialog. Only the most recent dialog is kept in
     * loginDialog, and hiding it does not clear the field.
     */
    private void LoggingDialog(boolean isVisible) {
        if (isVisible) {
            String title = getString(R.string.waiting);
            String message = "\n" + getString(R.string.logging) + "\n";
            AlertDialog.Builder builder = new AlertDialog.Builder(GetContext());
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setCancelable(false);
            builder.create();
            loginDialog = builder.show();
        } else {
            if (null != loginDialog)
                loginDialog.dismiss();
        }
    }

    /**
     * Unlike ComplainDialog, the OK button here only dismisses the dialog, and the process keeps
     * running.
     */
    public void complain(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the dialog at once, but hides it only after a 2000 ms delay. new Handler() binds to
     * the calling thread's Looper, so hiding must be requested from a thread that has one, such as
     * the UI thread.
     */
    public void QueryDialog(boolean isVisible) {
        if (isVisible) {
            String title = getString(R.string.waiting);
            AlertDialog.Builder builder_logging = new AlertDialog.Builder(
                    this);
            builder_logging.setMessage("\nQuerying items...\n");
            builder_logging.setTitle(title);
            builder_logging.setCancelable(false);

            builder_logging.create();
            queryDialog = builder_logging.show();
        } else {

            if (queryDialog != null) {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The field is read when the delay ends, so this dismisses
                                // whichever dialog queryDialog holds at that moment.
                                if (queryDialog != null) {
                                    queryDialog.dismiss();
                                }
                            }
                        });
                    }
                }, 2000);

            }
        }
    }

    /**
     * Posted to the UI thread, so any thread may call it. With needExit, OK also finishes the
     * activity, and onDestroy then ends the process.
     */
    public void ShowDialog(final String Title, final String Message, final boolean needExit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        GetContext());
                dialog.setMessage(Message);
                dialog.setTitle(Title);
                dialog.setCancelable(false);
                dialog.setPositiveButton(getString(R.string.btn_positive),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                if (needExit) {
                                    finish();
                                }
                            }
                        });
                dialog.create().show();
            }
        });

    }

    //看视频广告示例
    private void loadRewardedVideo() {
        mUPAds.doLoadRewardedVideo();
    }

    private void showRewardedVideo() {
        mUPAds.doShowRewardedVideo();
    }
}
