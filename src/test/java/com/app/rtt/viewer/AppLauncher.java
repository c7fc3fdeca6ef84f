/*
 * Runs the app once against a chosen server and saves a PNG of the resulting screen. Preferences
 * for server address, login and password are written before Activity_Main is built, so its setup
 * already sees them. The loop then pumps the main looper until the device list either gets an
 * adapter or the login form appears. Finally the window's decor view is measured, laid out and
 * drawn by hand into a 480x800 bitmap, which is written to the path given by shot.
 */
package com.app.rtt.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android does (App_Application, then the launcher activity),
 * pointed at the server given by -Dserver, signs in with -Dlogin and -Dpassword when given, waits
 * for the device list and writes a picture of the screen to -Dshot. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // commit() writes synchronously, so the values are in place before the activity reads
        // them. When login and password are not given, both are stored as empty strings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_server_address", System.getProperty("server", "http://127.0.0.1:8088"))
                .putString("pref_lgt_login", System.getProperty("login", ""))
                .putString("pref_lgt_passwd", System.getProperty("password", ""))
                .commit();
        Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
        // The loop stops after at most 100 rounds, or as soon as the list is hidden, has an
        // adapter, or the login layout is visible. Each round sleeps 100 ms so background work can
        // finish, then idle() runs what it posted to the main thread.
        for (int i = 0; i < 100 && activity.findViewById(R.id.devices_list).getVisibility() == View.VISIBLE
                && ((android.widget.ListView) activity.findViewById(R.id.devices_list)).getAdapter() == null
                && activity.findViewById(R.id.login_layout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Nothing lays out or draws the window by itself here, so measure and layout are called
        // directly. The EXACTLY specs make the view exactly the size of the bitmap it is drawn
        // into.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String shot = System.getProperty("shot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + shot);
    }
}
