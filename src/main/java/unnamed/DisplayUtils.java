/*
 * Converts dip values to pixels and derives a density scale from the default display.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtils {
    private static float cachedDensity = -1;
    private static float defaultDensity = 0;

    ////////////////////////////////////////////////////////////////////////

    //根据手机的分辨率，从dip的单位转成为px(像素) android手机的分辨率为160dpi
    public static int dipToPx(float dipValue) {
        // Uses the system density and adds 0.5 before truncating, which rounds the result. With
        // density 2.0, 10.3 dip gives 20.6 + 0.5 = 21.1, so 21.
        return (int)(Resources.getSystem().getDisplayMetrics().density * dipValue + 0.5f);
    }

    @SuppressWarnings("deprecation")
    public static int getScreenScale(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // Density in tenths of 160 dpi: for example, 480 dpi gives round(10*480/160) = 30.
        int screenScale = Math.round(10*dm.densityDpi/160f);

        return screenScale;
    }

    public static int dipToPixels(Context context, int dipValue) {
        if (context == null) {
            context = AppContext.getInstance();
        }

        // The density is read once and reused for every later call, whatever context is passed; a
        // null context falls back to AppContext.
        if (cachedDensity < 0) {
            cachedDensity = context.getResources().getDisplayMetrics().density;
        }


        int result = Math.round(dipValue*cachedDensity);
        return result;
    }

}
