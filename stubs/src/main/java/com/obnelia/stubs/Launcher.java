/*
 * The host's part of starting an app, played here by Robolectric as a phone's launcher would: the
 * application comes from the app's manifest, then each activity that the PackageManager resolves for
 * MAIN/LAUNCHER in its package is started. Prints what each screen shows and saves a picture of it to
 * target/<Activity>.png. Started by ./run through org.junit.runner.JUnitCore.
 */
package com.obnelia.stubs;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        String label = application.getPackageManager().getApplicationLabel(application.getApplicationInfo()).toString();
        System.out.println(label + ": " + application.getClass().getName() + " started");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        List<ResolveInfo> screens = application.getPackageManager().queryIntentActivities(main, 0);
        if (screens.isEmpty()) {
            System.out.println(label + ": no launcher screen; the application started");
        }
        for (ResolveInfo screen : screens) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(screen.activityInfo.name).asSubclass(Activity.class)).setup().get();
            ShadowWebView web = shadowOf((android.webkit.WebView) ((WebView) activity.findViewById(id(activity, "main_wv"))).getView());
            for (int i = 0; i < 100 && web.getLastLoadedUrl() == null; i++) {
                Thread.sleep(100);
                shadowMainLooper().idle();
            }
            String name = activity.getClass().getSimpleName();
            System.out.println(label + " " + name + ": title \"" + text(activity, "title_tv") + "\", title1 \""
                    + text(activity, "title1_tv") + "\", loaded " + web.getLastLoadedUrl());

            View decor = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static String text(Activity activity, String name) {
        TextView view = activity.findViewById(id(activity, name));
        return view == null ? "-" : view.getText().toString();
    }
}
