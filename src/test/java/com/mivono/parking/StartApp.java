/*
 * Starts the app the way a device launcher would, against the stub server set up by
 * ServerTestBase, and saves a picture of the home screen. It asks the package manager which
 * activity answers the launcher intent and builds it. It then follows the intent that activity
 * starts to MainActivity, and steps the looper's clock until the banner's first page holds a
 * decoded bitmap. Native graphics mode and the fixed screen qualifiers give the window a real size
 * and real pixels to draw.
 */
package com.mivono.parking;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mivono.parking.activitys.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire's patterns skip it): starts the replacement server,
 * points the app's setting at it, launches the manifest's launcher and writes the home screen to
 * target/start.png once its banner shows the server's adverts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("[start] server at " + server.url() + ", app setting baseurl=" + server.url() + stubserver.StubServer.SVC);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The entry activity comes from the merged manifest rather than a fixed class; if nothing
        // answers, launcher is null and the next line throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // The class is only known by name, hence the unchecked cast. setup takes the activity
        // through create, start and resume.
        Activity welcome = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), launch).setup().get();
        // Robolectric records the started intent instead of launching it, so the next screen is
        // built by hand from that intent.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager banner = main.findViewById(R.id.advert_viewpager);
        // the screen is drawn on frames, which come as the looper's clock goes on
        for (int i = 0; !(banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() instanceof BitmapDrawable); i++) {
            if (i == 500) {
                throw new AssertionError("the home banner did not load the server's adverts");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A further 100 ms of looper time lets pending frames finish before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View decor = main.getWindow().getDecorView();
        // The decor view's size follows the qualifiers: 360 by 640 dp at xhdpi's density of 2
        // gives about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream cannot open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] " + launcher.activityInfo.name + " -> " + main.getClass().getName() + ", wrote target/start.png");
    }
}
