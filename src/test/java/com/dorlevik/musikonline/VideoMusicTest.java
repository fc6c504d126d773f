/*
 * Checks the video music page. A ViewPager of category tabs holds child fragments that each list
 * channels in a RecyclerView, loading more pages as it scrolls. Tapping a channel stores its id in
 * the static ApiUrls.channelId and starts VideoMusicActivity, whose video grid opens the YouTube
 * app only once that package is installed. Both activities are driven by hand through their
 * Robolectric controllers, so their lifecycle order matches a real switch between screens. A
 * second test gives both grid adapters forty items and counts their load-more calls.
 */
package com.dorlevik.musikonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.activity.VideoMusicActivity;
import com.dorlevik.musikonline.adapter.ArtistGridAdapter;
import com.dorlevik.musikonline.adapter.VideoGridAdapter;
import com.dorlevik.musikonline.fragmentChild.IndonesiaMusikFragment;
import com.dorlevik.musikonline.fragmentChild.KoreaFragment;
import com.dorlevik.musikonline.model.Album;
import com.dorlevik.musikonline.model.TrackMeta;
import com.dorlevik.musikonline.ui.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Category tabs list channels page by page; a channel lists its videos page by page; a
 * video opens in the YouTube app, or asks to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMusicTest extends AppHost {

    /**
     * Returns the first child fragment of the given class under the videomusic page. The test
     * fails if the pager hasn't created one.
     */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : fragment(main, "videomusic").getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void channelsThenVideosThenThePlayer() throws Exception {
        MainActivity main = launch();
        choose(main, R.id.nav_videomusic);
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(5, strip.getChildCount());
        assertEquals("Korea", ((TextView) strip.getChildAt(2)).getText().toString());

        // The first tab's list reaching 12 rows shows a second page was fetched and appended.
        RecyclerView channels = page(main, IndonesiaMusikFragment.class).getView().findViewById(R.id.lv_indonesia_musik);
        waitForRows(channels, 12);
        assertEquals("the second page joins the first", 12, count(channels));

        // Clicking the third tab moves the pager to index 2. KoreaFragment uses the same list id
        // inside its own view.
        strip.getChildAt(2).performClick();
        idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        RecyclerView korea = page(main, KoreaFragment.class).getView().findViewById(R.id.lv_indonesia_musik);
        waitForRows(korea, 4);

        // The tap sets the static ApiUrls.channelId before the started activity is built, and the
        // video screen reads that value.
        tapItem(channels, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoMusicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("UC_demo_1", ApiUrls.channelId);

        // The main screen is paused and stopped before the video screen is set up, in the order a
        // covering activity causes.
        mainScreen.pause().stop();
        ActivityController<VideoMusicActivity> videoScreen = Robolectric.buildActivity(VideoMusicActivity.class, open).setup();
        VideoMusicActivity videos = videoScreen.get();
        RecyclerView list = videos.findViewById(R.id.lv_album);
        waitForRows(list, 15);
        assertEquals(15, count(list));
        // Laying out at the last item reaches the end of the list. The sleep-and-idle loop gives
        // any further request time to land, and the count staying at 15 shows none is made.
        layOutAt(list, 14);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("the last page is not asked for again", 15, count(list));

        // Without the YouTube package installed, the tap only shows the install_youtube toast.
        tapItem(list, 0);
        assertEquals(app.getString(R.string.install_youtube), ShadowToast.getTextOfLatestToast());

        // Once a package with that name is installed through the shadow package manager, the tap
        // starts an intent aimed at it. The intent's data ends in the video id.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(app.getPackageManager()).installPackage(youtube);
        tapItem(list, 0);
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals("com.google.android.youtube", player.getPackage());
        assertTrue(player.getDataString().endsWith("vid0101"));

        // Back to the channels: a channel tap opens its videos again, each channel listed once.
        videoScreen.pause();
        // The video screen pauses first, then the main screen restarts and resumes, and only then
        // is the video screen stopped and destroyed.
        mainScreen.restart().resume();
        videoScreen.stop().destroy();
        tapItem(channels, 1);
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoMusicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("UC_demo_2", ApiUrls.channelId);
        list = Robolectric.buildActivity(VideoMusicActivity.class, open).setup().get().findViewById(R.id.lv_album);
        waitForRows(list, 5);
        // Coming back must not append the channels again, so the count stays at 12.
        assertEquals("each channel once after coming back", 12, count(channels));

        // Another page: the tabs go with the video page, and come back with it.
        choose(main, R.id.nav_home);
        // Moving to home must drop the tab fragments from the activity's fragment manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f + " outlives the video page", f instanceof IndonesiaMusikFragment);
        }
        choose(main, R.id.nav_videomusic);
        channels = page(main, IndonesiaMusikFragment.class).getView().findViewById(R.id.lv_indonesia_musik);
        waitForRows(channels, 12);
    }

    @Test
    public void gridsAskForTheNextPageOnlyNearTheEnd() {
        MainActivity main = launch();
        ArrayList<TrackMeta> videos = new ArrayList<>();
        ArrayList<Album> singers = new ArrayList<>();
        // Forty items each, so a layout at the top is far from the end.
        for (int i = 0; i < 40; i++) {
            videos.add(new TrackMeta());
            singers.add(new Album("" + i, "Singer " + i, "", ""));
        }
        // asked[0] counts video load requests and asked[1] counts singer requests.
        final int[] asked = new int[2];
        RecyclerView videoGrid = grid(main);
        VideoGridAdapter videoAdapter = new VideoGridAdapter(main, videos, videoGrid);
        videoAdapter.setLoadMoreListener(() -> asked[0]++);
        videoGrid.setAdapter(videoAdapter);
        RecyclerView singerGrid = grid(main);
        ArtistGridAdapter singerAdapter = new ArtistGridAdapter(main, singers, singerGrid, null);
        singerAdapter.setLoadMoreListener(() -> asked[1]++);
        singerGrid.setAdapter(singerAdapter);
        // A layout at the top plus a 10-pixel scroll must not ask for more.
        for (RecyclerView list : new RecyclerView[]{videoGrid, singerGrid}) {
            layOutAt(list, 0);
            list.scrollBy(0, 10);
        }
        assertEquals("far from the end", "[0, 0]", Arrays.toString(asked));
        // Laying out at item 39 brings the end into view, and each grid asks exactly once.
        layOutAt(videoGrid, 39);
        layOutAt(singerGrid, 39);
        assertEquals("near the end", "[1, 1]", Arrays.toString(asked));
    }

    /**
     * A list not attached to any layout, with a vertical LinearLayoutManager so it can lay out
     * items.
     */
    private static RecyclerView grid(MainActivity main) {
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        return list;
    }

    /** Lays the list out with the given item in view. */
    private static void layOutAt(RecyclerView list, int position) {
        // Scrolling comes before layout so the layout pass puts the given item on screen. idle
        // then runs anything the adapters posted.
        list.scrollToPosition(position);
        layOut(list);
        idle();
    }
}
