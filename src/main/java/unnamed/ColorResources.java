/*
 * Resolves ColorStateList resources. On API 23 and up it uses the platform's
 * Context.getColorStateList; below that it uses a per-Context cache filled by inflating the XML
 * directly. getColorStateList reads the cache first, inflates on a miss and stores the result with
 * a snapshot of the current Configuration. When inflation yields null it falls back to
 * ContextCompat. cacheLock guards every read and write of cacheMap, while the TypedValue used for
 * lookups is kept per thread. getDrawable delegates straight to AppCompatDrawableManager.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class ColorResources {
    /**
     * Each thread reuses its own TypedValue across inflateColorStateList calls, so lookups don't
     * allocate every time and the mutable object is never shared between threads.
     */
    private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();
    /**
     * Weak keys let a Context be garbage-collected while its cache entries are still present; each
     * Context maps resource ids to cached entries.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateCacheEntry>> cacheMap = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    public static ColorStateList getColorStateList(Context context, int resId) {
        ColorStateList colorStateList;
        if (Build.VERSION.SDK_INT >= 23) {
            colorStateList = context.getColorStateList(resId);
        } else {
            colorStateList = getCachedColorStateList(context, resId);
            if (colorStateList == null) {
                colorStateList = inflateColorStateList(context, resId);
                if (colorStateList != null) {
                    synchronized (cacheLock) {
                        SparseArray<ColorStateCacheEntry> entries = cacheMap.get(context);
                        if (entries == null) {
                            entries = new SparseArray<>();
                            cacheMap.put(context, entries);
                        }
                        // The Configuration is copied so that later changes to the live
                        // configuration don't alter the stored snapshot, which
                        // getCachedColorStateList compares against to detect stale entries.
                        entries.append(resId, new ColorStateCacheEntry(colorStateList, new Configuration(context.getResources().getConfiguration())));
                    }
                } else {
                    // Inflation gave null (a literal color value or a failed parse), so the
                    // framework-backed lookup is used instead, and its result is not cached.
                    colorStateList = ContextCompat.getColorStateList(context, resId);
                }
            }
        }
        return colorStateList;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return android.support.v7.widget.AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        ColorStateList colorStateList;
        Resources resources = context.getResources();
        TypedValue tv = typedValueHolder.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueHolder.set(tv);
        }
        resources.getValue(resId, tv, true);
        // TypedValue types 28 through 31 are the color-int range; such a resource has no XML to
        // parse, so this branch returns null and the caller falls back to ContextCompat.
        boolean inflatable = tv.type >= 28 && tv.type <= 31;
        if (inflatable) {
            colorStateList = null;
        } else {
            Resources res = context.getResources();
            XmlResourceParser parser = res.getXml(resId);
            try {
                colorStateList = ColorStateListInflater.inflate(res, parser, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                colorStateList = null;
            } finally {
                // The parser is closed on success and on failure alike.
                parser.close();
            }
        }
        return colorStateList;
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<ColorStateCacheEntry> entries = cacheMap.get(context);
            if (entries != null && entries.size() > 0) {
                ColorStateCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // An entry is used only if it was built under a configuration equal to the
                    // current one; after, say, an orientation change it is removed and null is
                    // returned, which triggers a fresh inflation.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }
                    entries.remove(resId);
                }
            }
            return null;
        }
    }

    /**
     * Cache value that pairs an inflated list with the configuration snapshot it was built under.
     */
    private static final class ColorStateCacheEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorStateCacheEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
