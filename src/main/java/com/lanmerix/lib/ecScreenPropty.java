/*
 * Reads the default display's real pixel size and density on construction and stores width,
 * height, PPI and rounded diagonal in static fields, so the getters of every instance return the
 * values from the most recent construction.
 */
package com.lanmerix.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ecScreenPropty {
	private static final String TAG="ecScreenPropty";
	
	static int screen_width;
	static int screen_height;
	static int screen_ppi;

	static float screen_size;

	private Activity mContext;
	
	
	@SuppressLint("NewApi")
	public ecScreenPropty(Activity context) {
		mContext = context;
		android.view.Display display = mContext.getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int realwidth, realheight;
		android.graphics.Point size = new android.graphics.Point();
		display.getRealSize(size);
		realwidth = size.x;
		realheight = size.y;
		int widthPix = realwidth;
		int heightPix = realheight;
		// In portrait the real width and height are swapped; in landscape or any other orientation
		// they are kept as read.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ecLogUtil.ecLogInfo(TAG, "screen orient is landscape");
			widthPix = realwidth;
			heightPix = realheight;
		}
		else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ecLogUtil.ecLogInfo(TAG, "screen orient is portrait");
			widthPix = realheight;
			heightPix = realwidth;
		}

		// PPI averages the truncated x and y densities, and the diagonal in inches is rounded to
		// one decimal, e.g. 2340×1080 at 400 ppi gives sqrt(5.85²+2.7²) ≈ 6.44, stored as 6.4.
		screen_ppi = ((int) metrics.xdpi + (int) metrics.ydpi) / 2;
		double x = (double) widthPix / screen_ppi;
		double y = (double) heightPix / screen_ppi;
		screen_size = (float) Math.sqrt(Math.pow(x, 2)
				+ Math.pow(y, 2));
		screen_size = (float) Math.round(screen_size * 10) / 10;
		screen_width = widthPix;
		screen_height = heightPix;
	}
	
	public int getScreenWidth()
	{
		return screen_width;
	}
	
	public int getScreenheigth()
	{
		return screen_height;
	}
	
	public float getScreenSize()
	{
		return screen_size;
	}
	
	public int getScreenPPI()
	{
		return screen_ppi;
	}
	
}
