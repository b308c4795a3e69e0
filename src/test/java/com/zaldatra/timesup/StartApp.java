/*
 * Builds MainActivity through its whole setup under Robolectric, then measures and lays out its
 * window at a fixed pixel size. It prints the action bar title and every shown, non-empty text
 * found by a depth-first walk of the view tree. It then paints the tree onto a bitmap and saves
 * that as a PNG. Layout has to happen before the draw, or the views would have no sizes to paint.
 */
package com.zaldatra.timesup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: prints the toolbar title and the texts on screen and writes a
 * screenshot to target/screenshot.png. Run it with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // 1080x1920 px is the configured 360x640 dp at xxhdpi, whose density is 3 (360 * 3 = 1080,
        // 640 * 3 = 1920), so the measured size matches the screen the resources were chosen for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A TextView with visible text is printed and not searched further. Hidden or empty
        // TextViews print nothing. Any ViewGroup is searched child by child, so texts come out in
        // tree order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
