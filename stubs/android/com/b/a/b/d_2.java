// Stand-in for the image library's loader under its hidden name: hands on to Universal Image Loader.
package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yw.utils.App;
import com.yw.utils.ImageLoadOptions;

public class d_2 {

	private static d_2 instance;
	private final ImageLoader loader = ImageLoader.getInstance();

	public static synchronized d_2 a() {
		if (instance == null)
			instance = new d_2();
		if (!instance.loader.isInited())
			instance.loader.init(ImageLoaderConfiguration.createDefault(App.getInstance()));
		return instance;
	}

	public void a(String uri, ImageView view, ImageLoadOptions options) {
		loader.displayImage(uri, view, options.build());
	}

	public MemoryCache b() {
		return loader.getMemoryCache();
	}

	public DiskCache c() {
		return loader.getDiskCache();
	}
}
