/*
 * Loads drawables by resource id and keeps each bitmap under a weak reference, so later calls
 * reuse a bitmap still in memory instead of decoding it again.
 */
package org.soltelin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 有回收能力的Drawable工厂。回收重复Drawable以避免内存浪费。
 */
public class DrawableFactory {
	private static ConcurrentHashMap<Integer, WeakReference<Bitmap>> map = new ConcurrentHashMap<Integer, WeakReference<Bitmap>>();  
	public static Drawable getDrawable(Context context, int resid) {  
		Drawable drawable = null; 
		// Id 0 returns null without touching the cache.
		if(resid == 0) return null;
		WeakReference<Bitmap> ref = map.get(resid);  
        if (ref == null) {  
            drawable = null;  
        } else {  
            Bitmap cached = ref.get();
            // the weakly cached bitmap may already be collected
            drawable = cached == null ? null : new BitmapDrawable(cached);  
        }   
        // Each hit gets a fresh BitmapDrawable over the shared bitmap; only BitmapDrawable results
        // are cached, others load every time.
        if (drawable == null){  
            drawable = context.getResources().getDrawable(resid); 
            if(drawable instanceof BitmapDrawable){
            	Bitmap b = ((BitmapDrawable)drawable).getBitmap();
            	map.put(resid, new WeakReference<Bitmap>(b));
            }
        }
		return drawable;	            
    }  
}
