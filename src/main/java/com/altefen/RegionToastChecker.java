/*
 * Shows a long toast only when two boolean flags in the private "check" preferences are both set;
 * otherwise each call sets the first unset flag. The message is a Base64 string picked by the
 * default locale's country and decoded before display.
 */
package com.altefen;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import java.util.Locale;

public class RegionToastChecker {

    public static String decodeBase64(String text) {
        // Decodes with Base64.DEFAULT, then builds the string with the platform default charset;
        // malformed input makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(text.getBytes(), Base64.DEFAULT));
    }


    // The first two calls only set their flags; the toast appears from the third call on.
    public static void showNotice(Context ctx) {
        boolean namedFirst  = ctx.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checke_xqcwyBqyFpwWtKDaeNGBNXnBzACBXjmUIlLNGGUvfYxxsivAykQ1", false);
        if (namedFirst) {
            boolean namedSecond = ctx.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checke_xqcwyBqyFpwWtKDaeNGBNXnBzACBXjmUIlLNGGUvfYxxsivAykQ2", false);
            if (namedSecond) {
                String base64Text;
                // Country "RU" or "UA", in any case, picks the second string; an empty country
                // picks the first.
                if (!isRuOrUaLocale()) {
                    base64Text = "RG93bmxvYWRlZCBmcm9tINCwbmRy0L7QtdC1ZC5zdG9yZQ";
                } else {
                    base64Text = "0KHQumHRh9Cw0L3QviDRgSDQsG5kctC+0LXQtWQucnUu";
                }
                String toastMessage = decodeBase64(base64Text);
                Toast.makeText(ctx, toastMessage, Toast.LENGTH_LONG).show();
            } else {
                // apply() updates memory at once but writes to disk asynchronously.
                ctx.getSharedPreferences("check", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("checke_xqcwyBqyFpwWtKDaeNGBNXnBzACBXjmUIlLNGGUvfYxxsivAykQ2", true)
                        .apply();
            }
        } else {
            ctx.getSharedPreferences("check", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("checke_xqcwyBqyFpwWtKDaeNGBNXnBzACBXjmUIlLNGGUvfYxxsivAykQ1", true)
                    .apply();
        }
    }

    private static boolean isRuOrUaLocale() {
        String countryCode = Locale.getDefault().getCountry();
        // Calling equalsIgnoreCase on the constant makes a null country yield false.
        return "ru".equalsIgnoreCase(countryCode) || "ua".equalsIgnoreCase(countryCode);
    }
}
