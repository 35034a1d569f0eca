package com.yw.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** How an image is loaded into a view: kept in the memory and disk caches. */
public class ImageLoadOptions {

	public DisplayImageOptions build() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
}
