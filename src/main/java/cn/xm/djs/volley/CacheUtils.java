/*
 * Resolves the app's cache directory on external storage, preferring the platform call and
 * otherwise building the conventional Android/data/<package>/cache path by hand.
 */
package cn.xm.djs.volley;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * this can also be used in other resources non-only in picture cache;
 */
public class CacheUtils {

	public static File getExternalCacheDir(Context context) {
		File path;
		if (hasExternalCacheDir()) {
			path = context.getExternalCacheDir();
		} else {
			final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
			path = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
		}
		return path;
	}



	public static boolean hasExternalCacheDir() {
		// True on API level 8 and above, where Context.getExternalCacheDir is available.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
