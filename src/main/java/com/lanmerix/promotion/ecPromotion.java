/*
 * Sends the game, zone, store, version and package name as a query over HTTPS on a background
 * thread, and parses the reply as JSON holding a message and a link. When both are present, it
 * posts an alert dialog to the activity's UI thread, and the dialog's OK button opens the link. A
 * network or parse failure only prints a stack trace.
 */
package com.lanmerix.promotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.lib.ecUPAds;
import com.lanmerix.wc3.WC3Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the studio's server whether a promotion runs for this game and shows it to the player.
 */
public class ecPromotion {
    private static final String TAG = ecPromotion.class.getSimpleName();

    private ApplicationInfo mAppInfo;
    private String mGame, mZone, mStore;
    /**
     * Sent as the version query parameter.
     */
    private int mVersion;

    public ecPromotion(ApplicationInfo appInfo, String game, String zone, String store, int version) {
        mAppInfo = appInfo;
        mGame = game;
        mZone = zone;
        mStore = store;
        mVersion = version;
    }

    /**
     * The request runs on its own thread. On any failure nothing is shown.
     */
    public void CheckPromotionFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doCheckPromotion();
            }
        }).start();
    }

    private void doCheckPromotion() {
        InputStream urlStream = null;
        HttpsURLConnection httpsURLConnection = null;
        try {
            // The fixed locale keeps the %d formatting of the version independent of the device's
            // locale; the string values are inserted as given, without URL encoding.
            URL url = new URL(String.format(Locale.CHINA, "https://www.studio.example/Games/Promotion/?game=%s&zone=%s&store=%s&version=%d&package=%s", mGame, mZone, mStore, mVersion, mAppInfo.packageName));
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setRequestMethod("GET");
            // Both timeouts are 5000 ms, so an unreachable server ends the attempt within seconds
            // instead of holding the thread.
            httpsURLConnection.setConnectTimeout(5000);
            httpsURLConnection.setReadTimeout(5000);
            httpsURLConnection.connect();
            urlStream = httpsURLConnection.getInputStream();
            String webContent = ecUPAds.convertStreamToString(urlStream);
            ecLogUtil.ecLogInfo(TAG, "webContent:" + webContent);

            JSONObject jsonObject = new JSONObject(webContent);
            // getString throws JSONException when either key is missing, which lands in the catch
            // below, so an incomplete reply shows no dialog.
            ShowPromotion(jsonObject.getString("message"), jsonObject.getString("url"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs after success and failure alike, releasing the connection and then the stream.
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


    /**
     * A dialog with the promotion's message; its button opens the promotion's link.
     */
    private void ShowPromotion(final String message, final String link) {
        final Activity activity = WC3Activity.GetActivity();
        // The request runs off the main thread, so the dialog has to be built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The link is parsed as given, and ACTION_VIEW lets the system
                                // choose the app that opens it.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
    }
}
