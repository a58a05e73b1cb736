/*
 * Loads images from URLs off the UI thread and caches them by URL. loadImage returns a cached
 * Drawable at once. Otherwise it starts a thread that calls loadImageByUrl, stores the result in
 * imageMap and posts it through a Handler, which passes the Drawable and the caller's id to the
 * ImageCallback.
 */
package info.britenix.hzmtr.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载图片
 */
public class AsyncImageTask {

	/**
	 * 图片缓存,以URL为键
	 */
	private Map<String, Drawable> imageMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
	
	/**
	 * 异步加载图片任务
	 * @param id:图片ID
	 * @param imageUrl:图片的URL
	 * @param callback:回调方法
	 */
	public Drawable loadImage(final int id, final String imageUrl, final ImageCallback callback){
		Drawable drawable = null;
		
		// A failed download caches null under its URL, so containsKey alone is not enough; a null
		// entry falls through and triggers another download.
		if (imageMap.containsKey(imageUrl)) {
			drawable = imageMap.get(imageUrl);
			if(drawable != null){
				return drawable;
			}
		}
		
		// The Handler binds to the calling thread's Looper, so the callback runs on that thread,
		// and calling loadImage from a thread without a Looper throws.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message message){
				callback.imageLoaded((Drawable)message.obj, id);
			}
		};
		
		new Thread(){
			@Override
			public void run(){
				super.run();
				Drawable drawable = loadImageByUrl(imageUrl);
				// The map is synchronized, as it is written from the worker thread while other calls read it.
				imageMap.put(imageUrl, drawable);
				
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		
		// Null means the image is still loading; the result, which may itself be null, arrives
		// later through the callback.
		return null;
	}

	/**
	 * 根据图片的URL获取图片并生成Drawable
	 * @param imageUrl:图片的URL
	 * @return
	 */
	public static Drawable loadImageByUrl(String imageUrl){
		InputStream inputStream = null;
		
		try{
			URL url = new URL(imageUrl);
			try {
				inputStream = (InputStream) url.getContent();
				return Drawable.createFromStream(inputStream, "src");
			} catch (Exception exception){
				exception.printStackTrace();
			} finally {
				if (inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}				
			}
		} catch (Exception exception){
			exception.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 回调接口
	 *
	 */
	public interface ImageCallback{
		public void imageLoaded(Drawable imageDrawable, int id);
	}
	
}
