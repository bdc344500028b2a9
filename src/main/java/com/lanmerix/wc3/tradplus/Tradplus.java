/*
 * Fetches a rewarded-video configuration from a remote HTTPS endpoint on a background thread and
 * passes the results to native code. Each native call is posted through
 * WC3Activity.mGLView.queueEvent so it runs on the GL thread. CheckRewardedVideoSupport starts the
 * fetch: the response body is read into a string, parsed as JSON, and the support flag plus three
 * limits are forwarded, with defaults whenever the request or parsing fails. RewardedCount sends a
 * separate fire-and-forget GET for a given video id. Two static helpers show and hide one shared,
 * non-cancelable progress dialog held in mProgressDialog.
 */
package com.lanmerix.wc3.tradplus;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.wc3.WC3Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Tradplus extends AppCompatActivity {

    private static final String TAG = Tradplus.class.getSimpleName();
    private static ProgressDialog  mProgressDialog = null;
    /**
     * Gate checked by CheckRewardedVideoSupport; it is private and never assigned after its
     * initializer, so the check goes ahead on every call.
     */
    private static boolean isAdSupport=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns at once; each call starts its own network thread, so repeated calls run parallel
     * requests.
     */
    public static void CheckRewardedVideoSupport(){
        if(!isAdSupport)
            return;
        new Thread(new Runnable() {
            public void run() {
                doCheckRewardedVideoSupport();
            }
        }).start();
    }
    private static void doCheckRewardedVideoSupport() {
         // Placeholders are filled in order with the app version code, ANDROID_ID, the native
         // device id and SDK_INT; the fixed Locale.CHINA makes the %d formatting independent of
         // the device locale.
         String url ="https://www.gameserver.example/Games/WC3/AdVideoSupport/?version=%d&id=%s&uid=%s&os=%d";
        InputStream in = null;
        String result = "";
        HttpsURLConnection urlConnection = null;
        String android_id = Settings.Secure.getString(WC3Activity.GetContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        ecLogUtil.ecLogInfo(TAG,"uid:"+ WC3Activity.nativeGetDeviceID());
        try {
            URL destUrl =new URL(String.format(Locale.CHINA, url,WC3Activity.AppVersionCode,android_id, WC3Activity.nativeGetDeviceID(),android.os.Build.VERSION.SDK_INT));
            urlConnection = (HttpsURLConnection) destUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            // Both timeouts are 5000 ms; a slow or unreachable server ends in the catch block with
            // result still empty.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.connect();

            in = urlConnection.getInputStream();
            result = convertStreamToString(in);

            // The raw body is passed here first, and any text other than exactly "false" reports
            // support, so a JSON body reports true until getJSON sends the parsed value.
            SetRewardedVideoSupport(result);
            ecLogUtil.ecLogInfo(TAG,"webContent:"+result);
        } catch (Exception t) {
            t.printStackTrace();

        } finally {
            // Runs even after a failure: with result still "" the JSONObject constructor throws,
            // and getJSON then forwards its defaults, so native code still receives limits.
            getJSON(result);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Joins lines without separators, so line breaks in the body are dropped; a read error returns
     * whatever was read so far. The stream is closed here, so the caller's later close is a second
     * close.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    /**
     * Starts from the defaults support "true", limit 5, mission limit 5 and cd 0, and overwrites
     * them in order. A missing or mistyped key throws and leaves that key and every later one at
     * its default. Example: {"support":"false","limit":3} sets support to false and limit to 3,
     * then missionlimit throws, so native code gets support false with (3, 5, 0).
     */
    private static void getJSON(String data) {
        String isSupport="true";
        int limitTimes=5;
        int limitTimesToMission=5;
        int cd=0;
        try{
            JSONObject jsonObj=new JSONObject(data);
            isSupport = jsonObj.getString("support");
            limitTimes = jsonObj.getInt("limit");
            limitTimesToMission = jsonObj.getInt("missionlimit");
            cd=jsonObj.getInt("cd");
            ecLogUtil.ecLogInfo(TAG,"isSupport:" + isSupport+"  limitTimes:"+limitTimes+"   limitTimesToMission:"+limitTimesToMission);

        }catch (JSONException e){
            e.printStackTrace();

        }finally {
            SetRewardedVideoSupport(isSupport);
            SetRewardedTimes(limitTimes,limitTimesToMission,cd);

        }
    }
    private static void SetRewardedVideoSupport(String isSupport)
    {
        // Only the exact lowercase string "false" disables support; "False", "0" or an empty
        // string all count as supported.
        final boolean bSupport= !isSupport.equals("false");
        // The native call is queued onto the GL view's thread instead of being made from the
        // network thread.
        WC3Activity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                WC3Activity.nativeSetRewardedVideoSupport(bSupport);
            }
        });
    }
    private static void SetRewardedTimes(final int limitTimes,final int limitTimesToMission,final int cd){
        WC3Activity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                WC3Activity.nativeSetRewardedTimes(limitTimes,limitTimesToMission,cd);
            }
        });
    }
    private static void SetRewardedTimesToShop(final int limitTimes){
        WC3Activity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    public static void LoadingDialog(){
        // The dialog is created lazily and reused until HideLoadingDialog clears it; show is
        // skipped while it is already visible, so repeated calls do not stack dialogs.
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(WC3Activity.GetContext());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Waiting");
        }

        if(!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
    public static void HideLoadingDialog(){
        // Dismissal is posted to the UI thread, so it can be called from any thread; nulling the
        // field makes the next LoadingDialog build a fresh dialog.
        WC3Activity.GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }
    /**
     * Each call starts its own thread for a single GET that reports the given video id.
     */
    public static void RewardedCount(final int id){
        new Thread(new Runnable() {
            public void run() {
                Count(id);
            }
        }).start();
    }
    private static void Count(int id){
        InputStream in = null;
        HttpsURLConnection urlConnection = null;
        // Filled with ANDROID_ID, the version name, the video id, the native device id and
        // SDK_INT; %s on the int id prints its decimal value.
        String url="https://www.gameserver.example/Games/WC3/AdVideo/?id=%s&version=%s&video=%s&gid=%s&os=%d";
        String android_id = Settings.Secure.getString(WC3Activity.GetContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            URL destUrl =new URL(String.format(Locale.CHINA,url, android_id, WC3Activity.AppVersionName, id, WC3Activity.nativeGetDeviceID(),android.os.Build.VERSION.SDK_INT));
            urlConnection = (HttpsURLConnection) destUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            // connect() sends the request; the response stream is then opened but never read, so
            // the server's reply has no effect.
            urlConnection.connect();

            in = urlConnection.getInputStream();

        } catch (Exception t) {
            t.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
