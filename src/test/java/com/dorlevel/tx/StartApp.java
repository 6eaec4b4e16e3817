/*
 * Runs the manifest's launcher activity under Robolectric, prints the visible text on its screen
 * and saves a 480x800 PNG screenshot to target/screen.png. Unless web.domain is already set,
 * TestServer.start brings up the local app server and sets that property before any activity is
 * built. The launcher class comes from the package manager's launch intent and is built through
 * setup and visible. Its window's decor view is then walked for text and drawn into a bitmap.
 */
package com.dorlevel.tx;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the manifest's launcher activity under Robolectric against
 * the app server stand-in (or the server that -Dweb.domain names), prints what the screen shows
 * and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test public void start() throws Exception {
    // TestServer must start before anything loads Const, so this comes ahead of building the
    // activity.
    if (System.getProperty("web.domain") == null) {
      TestServer.start();
    }
    System.out.println("server: " + System.getProperty("web.domain"));
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
    System.out.println("screen: " + launcher.getSimpleName());
    View root = activity.getWindow().getDecorView();
    print(root, "  ");
    Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    // Measuring and laying out at exactly 480x800 gives the view tree the bitmap's size before it
    // is drawn.
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    root.draw(new Canvas(shot));
    File file = new File("target/screen.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument has no effect.
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: " + file.getAbsolutePath());
  }

  /**
   * Prints each visible TextView, subclasses such as buttons included, with its text, or its hint
   * in parentheses when the text is empty. A view that is not VISIBLE skips its whole subtree.
   * Children keep the same indent, so the output is a flat list in tree order.
   */
  private static void print(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      TextView text = (TextView) view;
      String shown = text.getText().length() > 0 ? text.getText().toString()
          : text.getHint() == null ? "" : "(" + text.getHint() + ")";
      System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent);
      }
    }
  }
}
