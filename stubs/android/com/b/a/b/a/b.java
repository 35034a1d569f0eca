// Stand-in for the image library's disk-cache helper under its hidden name: hands on to Universal Image Loader.
package com.b.a.b.a;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

public class b {

	public static boolean a(String uri, DiskCache cache) {
		return DiskCacheUtils.removeFromCache(uri, cache);
	}
}
