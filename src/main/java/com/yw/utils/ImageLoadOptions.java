/*
 * Gives image loading calls a fresh Universal Image Loader DisplayImageOptions on each build call,
 * with nothing kept between calls.
 */
package com.yw.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yw.ocwl.R;

/** How an image is loaded into a view: kept in the memory and disk caches; the user placeholder stands for none or a failed one. */
public class ImageLoadOptions {

	public DisplayImageOptions build() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.ic_user).showImageOnFail(R.drawable.ic_user).build();
	}
}
