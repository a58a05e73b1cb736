// Stand-in for the Sina Weibo SDK (share): an image, as PNG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}
}
