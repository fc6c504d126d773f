package com.dorlevik.musikonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.activity.VideoMusicActivity;
import com.dorlevik.musikonline.fragmentChild.IndonesiaMusikFragment;
import com.dorlevik.musikonline.fragmentChild.KoreaFragment;
import com.dorlevik.musikonline.ui.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 3: category tabs list channels page by page; a channel lists its videos page by page; a
 * video opens in the YouTube app, or asks to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMusicTest extends AppHost {

    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void channelsThenVideosThenThePlayer() {
        MainActivity main = launch();
        choose(main, R.id.nav_videomusic);
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(5, strip.getChildCount());
        assertEquals("Korea", ((TextView) strip.getChildAt(2)).getText().toString());

        RecyclerView channels = page(main, IndonesiaMusikFragment.class).getView().findViewById(R.id.lv_indonesia_musik);
        waitForRows(channels, 12);
        assertEquals("the second page joins the first", 12, count(channels));

        strip.getChildAt(2).performClick();
        idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        RecyclerView korea = page(main, KoreaFragment.class).getView().findViewById(R.id.lv_indonesia_musik);
        waitForRows(korea, 4);

        tapItem(channels, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoMusicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("UC_demo_1", ApiUrls.channelId);

        mainScreen.pause().stop();
        ActivityController<VideoMusicActivity> videoScreen = Robolectric.buildActivity(VideoMusicActivity.class, open).setup();
        VideoMusicActivity videos = videoScreen.get();
        RecyclerView list = videos.findViewById(R.id.lv_album);
        waitForRows(list, 15);
        assertEquals(15, count(list));

        tapItem(list, 0);
        assertEquals(app.getString(R.string.install_youtube), ShadowToast.getTextOfLatestToast());

        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(app.getPackageManager()).installPackage(youtube);
        tapItem(list, 0);
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals("com.google.android.youtube", player.getPackage());
        assertTrue(player.getDataString().endsWith("vid0101"));

        // Back to the channels: a channel tap opens its videos again, each channel listed once.
        videoScreen.pause();
        mainScreen.restart().resume();
        videoScreen.stop().destroy();
        tapItem(channels, 1);
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoMusicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("UC_demo_2", ApiUrls.channelId);
        list = Robolectric.buildActivity(VideoMusicActivity.class, open).setup().get().findViewById(R.id.lv_album);
        waitForRows(list, 5);
        assertEquals("each channel once after coming back", 12, count(channels));
    }
}
