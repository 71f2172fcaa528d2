package com.torlavia.academy_lib;

import static com.torlavia.academy_lib.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tasks.DownloadFileVideoTask;
import com.torlavia.academy_lib.tools.DownloadUtils;
import com.torlavia.academy_lib.tools.JSONParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest extends AppTestSupport {

    private static int icon(View screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailPlaysDownloadsDeletesFavouritesAndOpensRelatedVideos() throws Exception {
        ActivityHome home = home("anna@example.com", "anna123");
        clickRow(BrowseAndDownloadTest.openBasics(home), R.id.latest_videos_listview, 0);
        View detail = shown(home).getView();
        File file = new File(new DownloadUtils(context()).getPathVideos("10.mp4"));

        // Not on disk: streams the low quality.
        detail.findViewById(R.id.icona_play_video).performClick();
        Intent play = next(home);
        assertEquals(ExoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://localhost:8765/files/clip_green_low.mp4", play.getStringExtra("url_video"));
        start(ExoPlayerActivity.class, play).destroy();

        assertEquals(R.drawable.icn_download_black2x, icon(detail, R.id.icona_download_delete));
        detail.findViewById(R.id.icona_download_delete).performClick();
        waitFor(() -> file.exists() && shown(home) instanceof FragmentDetailVideo);
        detail = shown(home).getView();
        assertEquals(R.drawable.icn_delete_black2x, icon(detail, R.id.icona_download_delete));

        // On disk: plays the file.
        detail.findViewById(R.id.icona_play_video).performClick();
        assertEquals("file://" + file.getPath(), next(home).getStringExtra("url_video"));

        detail.findViewById(R.id.icona_download_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(home);
        assertFalse(file.exists());
        assertEquals(R.drawable.icn_download_black2x, icon(detail, R.id.icona_download_delete));

        detail.findViewById(R.id.button_preferito).performClick();
        DataSource DS = database();
        assertEquals(1, DS.getVideo(10).getFavorite());
        assertEquals(R.drawable.icn_pref, icon(detail, R.id.button_preferito));

        ListView related = detail.findViewById(R.id.ListView_video_correlati);
        assertEquals(1, related.getAdapter().getCount());
        clickRow(detail, R.id.ListView_video_correlati, 0);
        assertEquals(11, ((FragmentDetailVideo) shown(home)).getArguments().getLong("nodeid"));

        // A redirect that is not followed is an error, not a finished file.
        HttpServer moved = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        moved.createContext("/", ex -> { ex.getResponseHeaders().add("Location", "https://localhost/clip.mp4"); ex.sendResponseHeaders(302, -1); ex.close(); });
        moved.start();
        com.torlavia.academy_lib.classes.video ten = DS.getVideo(10);
        ten.setVideohigh("http://localhost:" + moved.getAddress().getPort() + "/clip.mp4");
        DownloadFileVideoTask task = new DownloadFileVideoTask(home, new ArrayList<>(List.of(ten)));
        task.execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        moved.stop(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: Server returned HTTP 302"));
        assertFalse(file.exists());
    }

    @Test
    public void thePreviewIsSavedOnceAndTheStarsSendTheVote() throws Exception {
        // Picasso keeps one instance, with its memory cache, for the whole run: a new one sees this test's files.
        java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        ActivityHome home = home("anna@example.com", "anna123");
        clickRow(BrowseAndDownloadTest.openBasics(home), R.id.latest_videos_listview, 0);
        File preview = new File(new DownloadUtils(context()).getPathImages("10-big.png"));
        waitFor(preview::exists);
        long saved = preview.lastModified();
        home.onBackPressed();
        clickRow(shown(home).getView(), R.id.latest_videos_listview, 0);
        Thread.sleep(1000);
        shown(home);
        assertEquals(saved, preview.lastModified());

        View detail = shown(home).getView();
        detail.findViewById(R.id.container_stelle).performClick();
        Dialog vote = ShadowDialog.getLatestDialog();
        vote.findViewById(R.id.star_3).performClick();
        waitFor(() -> !vote.isShowing());
        assertEquals(1, new JSONParser().getJSONFromUrl("http://localhost:8765/vote?nodeid=10").getInt("votes"));
    }
}
