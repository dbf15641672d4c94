package com.callator.fybook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the server stand-in and the app in its host, Robolectric, and saves what the screen shows
 * (the login, on a first start) as target/app-start.png. Not part of the test run: the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Fy.Start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity shown = Fy.Next(main, com.callator.fybook.ui.login.LoginActivity.class);
        Fy.Answer(android.content.DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        Screenshot(shown, new File("target/app-start.png"));
    }

    static void Screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }
}
