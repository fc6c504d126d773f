package com.dorlevik.musikonline;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevik.musikonline.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README: mvn -B test -Dtest=StartApp): the launcher opens the app, the home page
 * fills from the stand-in server, its items are printed and the window is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        ListView songs = main.findViewById(R.id.lv_hotmusic);
        RecyclerView albums = main.findViewById(R.id.lv_hot_album);
        RecyclerView singers = main.findViewById(R.id.lv_hot_singer);
        waitForRows(songs, 1);
        waitForRows(albums, 1);
        waitForRows(singers, 1);
        System.out.println("Home page songs:");
        for (int i = 0; i < count(songs); i++) {
            View row = songs.getAdapter().getView(i, null, songs);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tv_title)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.tv_artist)).getText());
        }
        print("Hot albums:", albums);
        print("Hot singers:", singers);

        // Lets the covers arrive from the server before the picture is taken.
        for (int i = 0; i < 100; i++) {
            idleFor(20);
            Thread.sleep(20);
        }
        View window = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The covers fade in from their placeholders from the first drawing on.
        window.draw(new Canvas(shot));
        idleFor(1000);
        window.draw(new Canvas(shot));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        assertTrue(file.length() > 0);
    }

    private static void print(String heading, RecyclerView list) {
        System.out.println(heading);
        for (int i = 0; i < count(list); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            System.out.println("  " + ((TextView) holder.itemView.findViewById(R.id.txt_title)).getText());
        }
    }
}
