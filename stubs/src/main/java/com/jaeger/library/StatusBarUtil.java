/*
 * Stand-in for StatusBarUtil (com.jaeger.library), which no registry here serves.
 * It holds only setColor, the one call the screens make.
 */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Colours the activity's status bar with color, darkened by statusBarAlpha (0 to 255; 0 keeps it as it is).
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        // The library checks the API level first; this always uses the Lollipop-only window calls.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        float kept = 1 - statusBarAlpha / 255f;
        window.setStatusBarColor(Color.rgb(Math.round(Color.red(color) * kept),
                Math.round(Color.green(color) * kept), Math.round(Color.blue(color) * kept)));
    }
}
