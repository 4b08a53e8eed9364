/*
 * Looks up app resources either by numeric id or by name. A name is turned into an id through
 * Resources.getIdentifier against the context's own package, and the id-based getter is then
 * called. Most failures are caught and printed, and a fallback is returned instead: -1 for colors
 * and dimensions, null for drawables and styled attributes. String lookup by id catches nothing,
 * so its errors reach the caller.
 */
package com.calrevel.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Field;

public class ResourceUtil {

    /**
     * getIdentifier reports an unknown name as 0, so callers see 0 for a missing resource. The
     * value -1 appears only when the lookup itself throws, for example on a null context.
     */
    private static int resolveId(Context c, String name, String type) {
        int id = -1;
        try {
            id = getResources(c).getIdentifier(name, type, c.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    private static Resources getResources(Context context) {
        return context.getResources();
    }

    /// COLOR

    @ColorInt
    public static int getColor(Context context, int colorId) {
        // As a color int, the -1 fallback equals 0xFFFFFFFF, opaque white, so a failed lookup
        // returns the same value as a real white.
        int color = -1;
        try {
            color = ContextCompat.getColor(context, colorId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    @ColorInt
    public static int getColor(Context c, String name) {
        // An unknown name resolves to id 0. The color lookup then throws for that id, and the
        // catch in the id overload turns it into -1.
        return getColor(c, getColorId(c, name));
    }

    @ColorRes
    public static int getColorId(Context c, String name) {
        return resolveId(c, name, "color");
    }

    /// DIMEN

    public static float getDimen(Context c, int id) {
        // Only Resources.NotFoundException is caught here; any other exception reaches the caller.
        float dimen = -1;
        try {
            // getDimension returns the value already scaled to pixels for the current display, as
            // an unrounded float.
            dimen = getResources(c).getDimension(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return dimen;
    }

    public static float getDimen(Context c, String name) {
        return getDimen(c, getDimenId(c, name));
    }

    @DimenRes
    public static int getDimenId(Context c, String name) {
        return resolveId(c, name, "dimen");
    }

    /// DRAWABLE

    public static Drawable getDrawable(Context c, int drawableId) {
        // Stays null when the id is 0 or unknown, so callers of either overload must check for
        // null.
        Drawable drawable = null;
        try {
            drawable = ContextCompat.getDrawable(c, drawableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static Drawable getDrawable(Context c, String name) {
        return getDrawable(c, getDrawableId(c, name));
    }

    @DrawableRes
    public static int getDrawableId(Context c, String name) {
        return resolveId(c, name, "drawable");
    }

    /// ID

    @IdRes
    public static int getId(Context c, String name) {
        return resolveId(c, name, "id");
    }

    /// LAYOUT

    @LayoutRes
    public static int getLayoutId(Context c, String name) {
        return resolveId(c, name, "layout");
    }

    /// STRING

    public static String getString(Context c, int id) {
        // There is no try/catch here. An unknown id, including 0 from the name path, throws
        // Resources.NotFoundException instead of returning a fallback.
        return getResources(c).getString(id);
    }

    public static String getString(Context c, String name) {
        return getString(c, getStringId(c, name));
    }

    @StringRes
    public static int getStringId(Context c, String name) {
        return resolveId(c, name, "string");
    }

    // UTIL

    public static TypedArray getTypeArray(Context c, String name, AttributeSet attrs, int defStyleAttr) {
        try {
            // R$styleable is the generated nested class that holds each declare-styleable array as
            // a static int[] field. It is located by the package name, so if R lives in another
            // package the lookup lands in the catch and returns null.
            Field[] fields = Class.forName(c.getPackageName() + ".R$styleable")
                    .getFields();
            for (Field f : fields) {
                if (f.getName().equals(name)) {
                    int[] ints = (int[]) f.get(null);
                    // A positive defStyleAttr is passed as the default style attribute, with
                    // defStyleRes 0. Zero or a negative value uses the two-argument overload,
                    // which has no default style.
                    if (defStyleAttr > 0) {
                        return c.obtainStyledAttributes(attrs, ints, defStyleAttr, 0);
                    } else {
                        return c.obtainStyledAttributes(attrs, ints);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached when no field matches the name or when any step throws. A non-null result is a
        // TypedArray that the caller owns and recycles.
        return null;
    }

}
