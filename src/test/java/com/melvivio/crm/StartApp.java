package com.melvivio.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvivio.crm.classes.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The README's start command, not one of the tests (Surefire's default includes do not match its
 * name): {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * With the stand-in server started on its data as for the tests (CrmTestRunner), it launches
 * SplashActivity as the launcher does, follows it to the screen it opens, writes that screen as a
 * PNG (target/start-screen.png, or -Dpng=file) and prints the texts it shows. The app's own output
 * goes to target/start-app.log.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends CrmTest {
    @Test
    public void start() throws IOException, ClassNotFoundException {
        PrintStream console = System.out;
        Activity screen;
        try (PrintStream log = new PrintStream(new FileOutputStream("target/start-app.log"), true)) {
            System.setOut(log);
            SplashActivity splash = Crm.start(SplashActivity.class);
            Intent next = shadowOf(splash).peekNextStartedActivity();
            screen = next == null ? splash
                    : Crm.follow(splash, Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class));
            Crm.pass(1000);
        } finally {
            System.setOut(console);
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File png = new File(System.getProperty("png", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        console.println("Screen: " + screen.getClass().getSimpleName() + " (" + decor.getWidth() + "x" + decor.getHeight() + " px)");
        printTexts(decor, console);
        console.println("Picture: " + png.getAbsolutePath());
    }

    /** Each text shown on the screen, a field's hint where it is empty. */
    private static void printTexts(View view, PrintStream out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
