/*
 * Walks the app from its launcher screen in the language given by the locale system property,
 * defaulting to ru, and dumps every screen it reaches. It runs AppTestSupport.setUp before
 * launching, so the stub server and the app's statics are ready first. For each activity it lets
 * the main looper run for about two seconds, prints the visible texts and writes a PNG. It then
 * builds the next activity that screen started from the recorded intent. The loop ends at the
 * first screen that started nothing.
 */
package ru.weltedex.spravochnik;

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

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host, Robolectric: starts the server stand-in, launches the launcher
 * activity with the MAIN/LAUNCHER intent in the device language given by -Dlocale (ru, en, es),
 * follows the activities it starts, and for each screen prints its name and visible texts and
 * writes target/screens/<locale>-<n>-<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String locale = System.getProperty("locale", "ru");
        // Resource qualifiers must be set before any activity is built, so strings and layouts
        // resolve in the chosen language from the first screen on.
        RuntimeEnvironment.setQualifiers(locale);
        AppTestSupport.setUp(locale);
        Activity activity = AppTestSupport.launch();
        // n numbers the screens 1, 2, 3 in the order they are reached, and it goes into each file
        // name, for example en-2-MainActivity.png.
        for (int n = 1; activity != null; n++) {
            // The deadline is fixed before waitFor starts, so the condition turns true after two
            // seconds, well inside waitFor's 15-second limit. Until then the main looper is idled
            // every 20 ms, which lets background loads land before the screen is captured.
            long settle = System.currentTimeMillis() + 2000;
            AppTestSupport.waitFor(() -> System.currentTimeMillis() > settle);
            show(activity, locale + "-" + n);
            // getNextStartedActivity takes the intent off the recorded list, so only the first
            // activity a screen started is followed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The class is loaded by the name in the intent's component, and setup() takes the new
            // activity through create, start and resume before it is captured.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /**
     * Prints the activity's simple name and its texts, then draws the decor view into a bitmap of
     * the view's laid-out size and saves it under target/screens.
     */
    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // createBitmap rejects a width or height of zero, so the decor view must already have been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + "-" + activity.getClass().getSimpleName() + ".png");
        // mkdirs returns false when the folder already exists, so its result is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    /**
     * Prints texts depth first in child order. A view that is not shown ends the walk for its
     * whole subtree, since none of its children can be shown either.
     */
    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        // Empty TextViews are skipped, so blank labels and empty fields add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
