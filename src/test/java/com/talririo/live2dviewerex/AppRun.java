package com.talririo.live2dviewerex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talririo.live2dviewerex.activity.MainActivity;
import com.talririo.workshop.WorkshopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: opens the launcher page as a user does, with the Unity and ad
 * stand-ins and the workshop server replacement, and writes target/main-page.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void start() throws Exception {
        WorkshopServer server = WorkshopServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-page.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main page written to target/main-page.png; workshop server at " + server.getUrl());
        server.stop();
    }
}
