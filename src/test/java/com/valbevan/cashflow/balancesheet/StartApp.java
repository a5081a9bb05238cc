/*
 * Renders the app's real screens under Robolectric: it starts the local server with its default
 * files, waits up to about five seconds for any announcement to be stored, then draws the window
 * into target/main-menu.png and, after tapping the News tab, into target/news.png. The server is
 * closed before drawing, since the screens then come from stored data.
 */
package com.valbevan.cashflow.balancesheet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valbevan.announcements.AnnouncementsUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host, Robolectric, with the stand-in server up, and saves what the screen
 * shows: target/main-menu.png, then target/news.png. Run it with mvn -q test -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        try (StubServer server = new StubServer()) {
            startApp();
            AnnouncementsUtil news = new AnnouncementsUtil(main);
            // Waits for at least one announcement, not a fixed count, so the default data file may
            // change freely.
            for (int i = 0; i < 100 && news.getAnnouncementList().isEmpty(); i++) {
                settle(50);
            }
            settle(100);
        }
        save(main.getWindow().getDecorView(), "target/main-menu.png");
        click(main, R.id.buttonTabBarAnnouncements);
        save(main.getWindow().getDecorView(), "target/news.png");
    }

    private static void save(View view, String path) throws Exception {
        // Under the class's native graphics mode drawing fills the bitmap with the view's pixels;
        // the view must already be laid out, or its zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
