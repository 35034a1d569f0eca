// Stand-in for the image library's memory-cache helper under its hidden name: hands on to Universal Image Loader.
package com.b.a.b.a;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class j {

	public static void a(String uri, MemoryCache cache) {
		MemoryCacheUtils.removeFromCache(uri, cache);
	}
}
