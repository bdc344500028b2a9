/*
 * Wraps the rewarded-video ad SDK for the game. A device check in the constructor gates every ad
 * call, and SDK initialization waits behind an EU privacy-consent step. Activity resume and pause
 * are forwarded to the SDK. Loading and showing a video run on the UI thread, and each outcome
 * (loaded, opened, closed, rewarded, failed) reaches native code through
 * WC3Activity.mGLView.queueEvent. Two HTTPS GET requests run on background threads: one fetches a
 * JSON support flag and limit, and the other reports a finished reward with the Android ID. A load
 * must come before a show, because show needs the ad object that load stores.
 */
package com.lanmerix.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.lanmerix.wc3.WC3Activity;
import com.up.ads.UPAdsSdk;
import com.up.ads.UPRewardVideoAd;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ecUPAds {
    private static final String TAG = ecUPAds.class.getSimpleName();

    private Activity mActivity;
    private Context mContext;
    private JSONObject jo;
    /**
     * Static so the static support check can read it. It starts true and only the constructor
     * clears it, so once any instance sees an x86_64 ABI or an SDK below Jelly Bean, every later
     * call on every instance returns early.
     */
    private static boolean isAdSupport = true;

    /**
     * Assigned only inside loadRewardedVideo on the UI thread and read by showRewardedVideo there,
     * so both touch it from one thread; stays null until a load has run.
     */
    private UPRewardVideoAd mVideoAd;

    public ecUPAds(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        // Example: an x86_64 emulator or an API 15 device clears the flag, which turns every SDK
        // wrapper below into a no-op.
        if(ecDevice.GetCpuAbi().equals("x86_64") || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            isAdSupport = false;
        }
        ecLogUtil.ecLogInfo(TAG,"CpuAbi:" + ecDevice.GetCpuAbi() + "isAdSupport:" + isAdSupport + " Build.VERSION:" + Build.VERSION.SDK_INT );
    }

    public void UPAdsSetCustomerId() {
        if(isAdSupport == false){
            return;
        }

        //设置CustomerId 此处用于目前唯一设备号：androidid
        UPAdsSdk.setCustomerId(getAndroidId(mContext.getApplicationContext()));
    }

    public void UPAdsInit(UPAdsSdk.UPAdsGlobalZone globalZone) {

        if (isAdSupport == false) {
            return;
        }

        // Unknown and Defined statuses need the EU check before init; any other status goes
        // straight to doUPAdsSdkInit.
        AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum status = UPAdsSdk.getAccessPrivacyInfoStatus(mContext);
        if (status == AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown || status == AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined) {
            ecLogUtil.ecLogInfo(TAG, "UPAccessPrivacyInfoStatusEnum:" + status);
            // The check answers asynchronously, so init happens inside this callback rather than
            // after UPAdsInit returns.
            UPAdsSdk.isEuropeanUnionUser(mContext, new UPAdsSdk.UPEuropeanUnionUserCheckCallBack() {
                @Override
                public void isEuropeanUnionUser(boolean isEuropeanUnionAddress) {
                    ecLogUtil.ecLogInfo(TAG, "isEuropean:" + isEuropeanUnionAddress);

                    if (isEuropeanUnionAddress) {
                        // 展示auth alert
                        UPAdsSdk.notifyAccessPrivacyInfoStatus(mContext, new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
                            @Override
                            public void onAccessPrivacyInfoAccepted() {
                                // 用户同意权限信息
                                ecLogUtil.ecLogInfo(TAG, "onAccessPrivacyInfoAccepted:");
                                doUPAdsSdkInit(mContext, globalZone);
                            }

                            @Override
                            public void onAccessPrivacyInfoDefined() {
                                //已在Works with Up Ads后台设定过隐私协议
                                ecLogUtil.ecLogInfo(TAG, "onAccessPrivacyInfoDefined:");
                                doUPAdsSdkInit(mContext, globalZone);
                            }

                        });
                    } else {
                        doUPAdsSdkInit(mContext, globalZone);
                    }
                }
            });
        } else {
            doUPAdsSdkInit(mContext, globalZone);
        }

    }

    /**
     * Catches any exception from SDK init so a failing init does not propagate into the consent
     * callbacks that call it; the failure is only printed.
     */
    private void doUPAdsSdkInit(Context context, UPAdsSdk.UPAdsGlobalZone globalZone) {
        try {
            UPAdsSdk.init(context, globalZone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards the activity lifecycle to the SDK, gated like every other entry point.
     */
    public void UPAdsOnResume() {
        if(isAdSupport == false){
            return;
        }

        UPAdsSdk.onApplicationResume();
    }

    public void UPAdsOnPause() {
        if(isAdSupport == false){
            return;
        }

        UPAdsSdk.onApplicationPause();
    }

    @SuppressLint("HardwareIds")
    private String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Only exceptions thrown while posting the work are caught here. The Runnable built by
     * showRewardedVideo runs later on the UI thread, outside this try, so its errors never reach
     * this toast.
     */
    public void doShowRewardedVideo() {
        try {
            showRewardedVideo();
        } catch (Exception e) {
            e.printStackTrace();
            // The toast is posted to the UI thread because this catch runs on whichever thread
            // called in.
            mActivity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    Toast.makeText(mContext, "Play video exception", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void doLoadRewardedVideo() {
        try {
            loadRewardedVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRewardedVideo() {
        // Logged before the support check, so this line appears even when loading is skipped.
        ecLogUtil.ecLogInfo(TAG, "loadRewardedVideo:isLoading");
        if(isAdSupport == false){
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null instance ends the load silently, and native code gets neither a loaded
                // nor a failed event.
                mVideoAd = UPRewardVideoAd.getInstance(mActivity);
                if (mVideoAd == null) {
                    return;
                }

                mVideoAd.load(new UPRewardVideoLoadCallback() {
                    @Override
                    public void onLoadSuccessed() {
                        ecLogUtil.ecLogInfo(TAG, "loadRewardedVideo:Success");
                        // Native callbacks are queued on mGLView rather than called directly from
                        // the SDK's callback thread.
                        WC3Activity.mGLView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                WC3Activity.nativeRewardedVideoLoaded();
                            }
                        });
                    }
                    @Override
                    public void onLoadFailed() {
                        ecLogUtil.ecLogInfo(TAG, "loadRewardedVideo:Failed");
                        // A load failure reuses the show-failed path. Native code then gets
                        // nativeRewardedVideoAdShowFailed, and the user sees the same toast in
                        // both cases.
                        onRewardedVideoAdShowFailed();
                    }
                });
            }
        });
    }

    private void showRewardedVideo() {
        if(isAdSupport == false){
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null means no load has run on this instance yet; the call then does nothing and
                // shows no message.
                if (mVideoAd == null) {
                    return;
                }

                // isReady is false while a load is still pending or after it failed; the user then
                // gets a long toast instead of a video.
                if (mVideoAd.isReady()) {
                    mVideoAd.show("lanmerix");

                    //设置广告监听
                    mVideoAd.setUpVideoAdListener(new UPRewardVideoAdListener() {
                        @Override
                        public void onVideoAdClicked() {
                            //视频点击回调
                            ecLogUtil.ecLogInfo(TAG, "openVideo");

                            WC3Activity.mGLView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    WC3Activity.nativeRewardedVideoOpened();
                                }
                            });
                        }

                        @Override
                        public void onVideoAdClosed() {
                            //视频关闭回调
                            ecLogUtil.ecLogInfo(TAG, "closeVideo");

                            WC3Activity.mGLView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    WC3Activity.nativeRewardedVideoClosed();
                                }
                            });
                        }

                        @Override
                        public void onVideoAdReward() {
                            //视频奖励回调
                            ecLogUtil.ecLogInfo(TAG, "finishVideo");
                            // new Handler() uses the looper of the thread that delivers the reward
                            // callback. The native reward waits 600 ms, so any event queued in
                            // that window, such as the close, reaches native code first.
                            new Handler().postDelayed(new Runnable(){

                                @Override
                                public void run() {
                                    WC3Activity.mGLView.queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            WC3Activity.nativeRewardedVideoRewarded();
                                        }
                                    });
                                }
                            }, 600);

                            // The report is sent at once, without the 600 ms delay; the 1 becomes
                            // video=1 in the Count request.
                            RewardedCount(1);
                        }

                        @Override
                        public void onVideoAdDontReward(String errorMsg) {
                            //视频中断不奖励回调
                            ecLogUtil.ecLogInfo(TAG, "interruptVideo");
                        }

                        @Override
                        public void onVideoAdDisplayed() {
                            //视频开始展示回调
                        }
                    });

                } else {
                    Toast.makeText(mContext, "The video has not been loaded yet!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows a short toast and queues the native failure event; the load-failed callback calls it.
     */
    private void onRewardedVideoAdShowFailed() {
        ShowToast("Video Load Failed");
        WC3Activity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                WC3Activity.nativeRewardedVideoAdShowFailed();
            }
        });
    }

    private void ShowToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns at once; the network check runs on a new thread. Its result arrives later through
     * the native setters, and a failed request falls back to unsupported with a limit of 5.
     */
    public static void CheckRewardedVideoSupport() {
        if (isAdSupport == false) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                doCheckRewardedVideoSupport();
            }
        }).start();
    }

    @SuppressLint("HardwareIds")
    private static void doCheckRewardedVideoSupport() {
        // Takes the context from WC3Activity because this static path has no instance fields to
        // use.
        String androidId = Settings.Secure.getString(WC3Activity.GetContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        InputStream     urlStream   = null;
        String          webContent  = "";
        HttpsURLConnection httpsURLConnection = null;

        ecLogUtil.ecLogInfo(TAG, "uid:" + WC3Activity.nativeGetDeviceID());
        try {
            int version = WC3Activity.AppVersionCode;
            int osVersion = Build.VERSION.SDK_INT;
            // Example: version code 12 on OS 29 gives version=12 and os=29 in the query, with the
            // Android ID and native device ID as id and uid.
            URL url = new URL(String.format(Locale.CHINA, "https://www.studio.example/Games/WC3/AdVideoSupport/?version=%d&id=%s&uid=%s&os=%d", version, androidId, WC3Activity.nativeGetDeviceID(), osVersion));
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setRequestMethod("GET");
            // The 5000 ms connect timeout and 5000 ms read timeout bound how long this background
            // thread can block.
            httpsURLConnection.setConnectTimeout(5000);
            httpsURLConnection.setReadTimeout(5000);
            httpsURLConnection.connect();
            urlStream = httpsURLConnection.getInputStream();
            webContent = convertStreamToString(urlStream);
            ecLogUtil.ecLogInfo(TAG, "webContent:" + webContent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // getJSON runs in finally, so native code always gets a support flag and a limit, even
            // when the request threw and webContent is still the empty string.
            getJSON(webContent);
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            if (urlStream != null) {
                try {
                    // convertStreamToString has already closed this stream on the success path;
                    // this close covers failures after getInputStream returned.
                    urlStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void getJSON(String jsonString) {
        // Defaults used whenever parsing fails: unsupported and a limit of 5.
        String isSupport = "false";
        int limitTimes = 5;

        try {
            // An empty or non-JSON body throws here and keeps both defaults. If support parses but
            // limit is missing or not a number, the parsed support value is kept with limit 5.
            JSONObject jsonObject = new JSONObject(jsonString);
            isSupport = jsonObject.getString("support");
            limitTimes = jsonObject.getInt("limit");
            ecLogUtil.ecLogInfo(TAG, "isSupport:" + isSupport + "  limitTimes:" + limitTimes);

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Both setters run in finally, so each check queues one support event and one limit
            // event for native code.
            SetRewardedVideoSupport(isSupport);
            SetRewardedTimes(limitTimes);
        }
    }

    public static String convertStreamToString(InputStream is) {
        // Decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            // Lines are joined with no separator. Example: a body split over the lines { and
            // "limit":5} comes back as {"limit":5}.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the caller's stream itself, whether or not reading failed.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns whatever was read before any IOException, which may be an empty string.
        return sb.toString();
    }

    private static void SetRewardedVideoSupport(final String isSupport) {
        // Only the exact lowercase string true enables support; True or 1 leave it disabled.
        final boolean isRewardedVideoSupport = isSupport.equals("true");
        WC3Activity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                WC3Activity.nativeSetRewardedVideoSupport(isRewardedVideoSupport);
            }
        });
    }

    private static void SetRewardedTimes(final int times) {
        WC3Activity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                WC3Activity.nativeSetRewardedTimes(times);
            }
        });
    }

    /**
     * Sends the report on its own thread because Count blocks on network I/O.
     */
    private void RewardedCount(final int finished) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Count(finished);
            }
        }).start();
    }

    @SuppressLint("HardwareIds")
    private void Count(int finished) {
        // Unlike the static support check, this reads the instance's mContext, so it needs an
        // object built by the constructor.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        InputStream urlStream = null;
        HttpsURLConnection httpsURLConnection = null;

        try {
            String version = WC3Activity.AppVersionName;
            int osVersion = Build.VERSION.SDK_INT;
            // Example: finished 1, version name 1.2 and OS 29 give version=1.2&video=1 and os=29.
            // Here version is the name, while the support check sends the code.
            URL url = new URL(String.format(Locale.CHINA, "https://www.studio.example/Games/WC3/AdVideo/?id=%s&version=%s&video=%s&gid=%s&os=%d", androidId, version, finished, WC3Activity.nativeGetDeviceID(), osVersion));
            httpsURLConnection = (HttpsURLConnection)url.openConnection();
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setConnectTimeout(5000);
            httpsURLConnection.setReadTimeout(5000);
            httpsURLConnection.connect();
            // Opening the input stream completes the GET; the response body is not read.
            urlStream = httpsURLConnection.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            if (urlStream != null) {
                try {
                    urlStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
