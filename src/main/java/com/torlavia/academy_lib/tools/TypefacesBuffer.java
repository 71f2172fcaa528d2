package com.torlavia.academy_lib.tools;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font of the assets once and keeps it for later calls.
 */
public class TypefacesBuffer {

    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface get(Context c, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath))
                cache.put(assetPath, Typeface.createFromAsset(c.getAssets(), assetPath));
            return cache.get(assetPath);
        }
    }
}
