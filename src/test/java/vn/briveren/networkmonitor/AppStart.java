/*
 * Boots the app under Robolectric with native graphics, so views really draw. It finds the
 * launcher activity through the package manager and runs it through create, start and resume.
 * start then walks the view tree printing every visible text. It lays the window's decor view out
 * at exactly 480 by 800 pixels and draws it onto a white bitmap saved as a PNG.
 */
package vn.briveren.networkmonitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import replacement.ReplacementServer;

/**
 * The start: brings up the replacement server, then starts the app as Android does (Robolectric
 * creates the Application from the manifest) with the activity that the manifest's MAIN/LAUNCHER
 * filter names; prints the texts the screen shows and writes target/start.png.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The launcher activity resolved from the manifest, created, started and resumed. */
    @SuppressWarnings("unchecked")
    static Activity launch() throws ClassNotFoundException {
        // getLaunchIntentForPackage returns null when no activity carries MAIN/LAUNCHER, and the
        // next line then throws NullPointerException.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Loading the class by name means the test follows whichever activity the manifest marks
        // as launcher.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible. The launcher intent is
        // passed in, so getIntent() inside the activity returns it.
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    @Test
    public void start() throws Exception {
        // The server starts before launch(), so it is already running while the Application and
        // the activity are created.
        ReplacementServer.start();
        Activity activity = launch();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
        printTexts(root);
        // EXACTLY specs force the size whatever the layout parameters ask for, so the image is 480
        // by 800 on any configuration.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first, so areas the views leave transparent are saved as white
        // rather than transparent pixels.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The relative path resolves against the working directory. FileOutputStream does not
        // create folders, so target must already exist.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    private static void printTexts(View view) {
        // The check comes before the recursion, so an invisible or gone view hides its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint. When there is no hint either, String.valueOf
            // prints "null".
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
