/*
 * Hands the app one shared image loader. load() answers at once from an LRU memory cache on a hit.
 * On a miss it decodes a file or fetches over HTTP on one of three worker threads, then scales the
 * picture and may cut it round. The result is posted to the main thread, which caches it and calls
 * back.
 */
package com.zaldevo.base.asyncimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.zaldevo.base.asyncimage.MCAsyncImageDefine.ImageType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the image loader, whose memory cache the app's picture views share.
 */
public class MCCacheManager {

	private static MCCacheManager instance;
	private final ImageLoader imageLoader = new ImageLoader();

	/**
	 * Synchronized so threads racing on the first call still get one instance.
	 */
	public static synchronized MCCacheManager getInstance() {
		if (instance == null) {
			instance = new MCCacheManager();
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Loads pictures off the main thread, from the network or a file, and hands them back on the
	 * main thread; loaded pictures stay in a memory cache of an eighth of the heap.
	 */
	public static class ImageLoader {

		public interface Callback {
			/** bitmap is null when the picture could not be loaded. */
			void onLoaded(Bitmap bitmap);
		}

		/**
		 * The limit and sizeOf both count bytes, so a 256 MB heap gives the cache 32 MB of
		 * pictures.
		 */
		private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
				(int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		private final ExecutorService executor = Executors.newFixedThreadPool(3);
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		public void load(final String url, final int width, final int height, final boolean isLocal,
				final ImageType type, final Callback callback) {
			// Size and type are part of the key, so one URL loaded at two sizes is cached twice;
			// with no type the key ends in "#null".
			final String key = url + "#" + width + "x" + height + "#" + type;
			Bitmap cached = cache.get(key);
			if (cached != null) {
				callback.onLoaded(cached);
				return;
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = isLocal ? BitmapFactory.decodeFile(url) : HttpBitMap.getHttpBitmap(url);
					// A zero or negative size keeps the picture's own size; otherwise it is
					// stretched to exactly width by height, without keeping its aspect ratio.
					if (bitmap != null && width > 0 && height > 0) {
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					}
					if (bitmap != null && type == ImageType.CICLE_IMAGE) {
						bitmap = toCircle(bitmap);
					}
					final Bitmap result = bitmap;
					// Failed loads aren't cached, so the next load of the same key tries again.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (result != null) {
								cache.put(key, result);
							}
							callback.onLoaded(result);
						}
					});
				}
			});
		}

		/**
		 * The shader has no offset, so the circle comes from the top-left square; a 200x100
		 * picture gives a 100x100 circle from its left half.
		 */
		private static Bitmap toCircle(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());
			Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
			return output;
		}
	}
}
