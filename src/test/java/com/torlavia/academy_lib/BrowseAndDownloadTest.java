/*
 * Robolectric tests that browse to the Welding > Basics video category and download its videos
 * from the server that AppTestSupport starts on a copy of its data. openBasics walks there from
 * the videos tab. holdTasks swaps the AsyncTask executor for a paused one so the downloading
 * screen can be read before its work runs. The tests cover download all for a signed-in user, the
 * public-only rules for a guest, and cancelling a stalled download.
 */
package com.torlavia.academy_lib;

import static com.torlavia.academy_lib.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlavia.academy_lib.classes.video;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tools.DownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BrowseAndDownloadTest extends AppTestSupport {

    /** From the videos tab: Welding, then Basics. */
    static View openBasics(ActivityHome home) {
        // shown is called again after each click because the click replaces the fragment in
        // fragment_place.
        shown(home).getView().findViewById(R.id.button_categories).performClick();
        // Welding holds its three videos in sub-categories only.
        assertEquals("3 VIDEOS", ((TextView) row(shown(home).getView(), R.id.categories_gridview, 0).findViewById(R.id.numero_video)).getText().toString());
        clickRow(shown(home).getView(), R.id.categories_gridview, 0);
        View welding = shown(home).getView();
        assertEquals("Welding ", ((TextView) welding.findViewById(R.id.sub_category_name)).getText().toString());
        clickRow(welding, R.id.categories_gridview, 0);
        View basics = shown(home).getView();
        assertEquals("Welding > Basics ", ((TextView) basics.findViewById(R.id.sub_category_name)).getText().toString());
        return basics;
    }

    /** Holds the app's background tasks until runAll, so a screen can be read while its task waits. */
    static PausedExecutorService holdTasks() {
        PausedExecutorService tasks = new PausedExecutorService();
        // AsyncTasks started after this call queue on the paused service instead of running.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    static File video(long nodeid) {
        return new File(new DownloadUtils(context()).getPathVideos(nodeid + ".mp4"));
    }

    @Test
    public void downloadAllFetchesEveryVideoNotOnDiskWithProgressAndTimeLeft() throws Exception {
        ActivityHome home = home("anna@example.com", "anna123");
        View basics = openBasics(home);
        assertEquals(View.INVISIBLE, basics.findViewById(R.id.oscura_button).getVisibility());

        PausedExecutorService tasks = holdTasks();
        basics.findViewById(R.id.button_download_all).performClick();
        assertTrue(shown(home) instanceof FragmentDownloadingVideo);
        View downloading = shown(home).getView();
        // The screen is read while the task is held, so the count of 2 covers only the files
        // missing from disk.
        assertTrue(((TextView) downloading.findViewById(R.id.descriptor_dimension_download)).getText().toString().startsWith("Downloading 2 video(s)"));
        tasks.runAll();
        // waitFor idles the main looper, so the task's result callbacks run and the app returns to
        // the category screen.
        waitFor(() -> shown(home) instanceof FragmentDetailCategoryVideo);
        assertTrue(video(10).length() > 1000 && video(11).length() > 1000);
        // downloading still refers to the downloading screen's view, which keeps its last values
        // after the fragment is replaced.
        assertEquals(100, ((ProgressBar) downloading.findViewById(R.id.progressBar_download)).getProgress());
        assertTrue(((TextView) downloading.findViewById(R.id.descriptor_time_download)).getText().toString().startsWith("About"));
        // Every video on disk: nothing is left to download.
        assertEquals(View.VISIBLE, shown(home).getView().findViewById(R.id.oscura_button).getVisibility());
        assertFalse(((FragmentDetailCategoryVideo) shown(home)).canDownloadAll());
    }

    @Test
    public void aGuestDownloadsOnlyThePublicVideosAndSeesTheLocks() throws Exception {
        ActivityHome home = guestHome();
        View basics = openBasics(home);
        // For a guest, row 0 is the public video and row 1 the private one, as the lock icon
        // shows.
        assertEquals(View.INVISIBLE, row(basics, R.id.latest_videos_listview, 0).findViewById(R.id.icona_lock).getVisibility());
        assertEquals(View.VISIBLE, row(basics, R.id.latest_videos_listview, 1).findViewById(R.id.icona_lock).getVisibility());
        // A locked row ignores the tap.
        clickRow(basics, R.id.latest_videos_listview, 1);
        assertTrue(shown(home) instanceof FragmentDetailCategoryVideo);

        PausedExecutorService tasks = holdTasks();
        basics.findViewById(R.id.button_download_all).performClick();
        assertTrue(((TextView) shown(home).getView().findViewById(R.id.descriptor_dimension_download)).getText().toString().startsWith("Downloading 1 video(s)"));
        tasks.runAll();
        waitFor(() -> shown(home) instanceof FragmentDetailCategoryVideo);
        assertTrue(video(10).exists());
        assertFalse(video(11).exists());
        // The private video is not on disk, but a guest may not fetch it.
        assertFalse(((FragmentDetailCategoryVideo) shown(home)).canDownloadAll());
        // A private file on disk does not stand for the missing public one.
        assertTrue(video(10).renameTo(video(11)));
        // After the rename, node 10's public file is missing and node 11's file is present, so
        // download all is offered again.
        assertTrue(((FragmentDetailCategoryVideo) shown(home)).canDownloadAll());
    }

    @Test
    public void cancelStopsTheDownloadAndRemovesThePartialFile() throws Exception {
        ActivityHome home = home("anna@example.com", "anna123");
        // Port 0 binds any free port. This socket takes the download request but sends only part
        // of the file, so the download stalls partway.
        ServerSocket stalling = new ServerSocket(0);
        DataSource DS = database();
        video ten = DS.getVideo(10);
        // Pointing node 10's videohigh url at the local socket and saving it makes the app
        // download from that socket.
        ten.setVideohigh("http://localhost:" + stalling.getLocalPort() + "/slow.mp4");
        DS.updateVideo(ten);

        clickRow(openBasics(home), R.id.latest_videos_listview, 0);
        shown(home).getView().findViewById(R.id.icona_download_delete).performClick();
        assertTrue(shown(home) instanceof FragmentDownloadingVideo);
        // accept waits up to ten seconds for the app to connect instead of blocking forever.
        stalling.setSoTimeout(10000);
        Socket client = stalling.accept();
        OutputStream out = client.getOutputStream();
        // The header promises 100000 bytes, but only ten follow and the connection stays open, so
        // the app keeps waiting for the rest.
        out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n0123456789".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        // While downloading, the file is written with a _TMP suffix next to its final path.
        File partial = new File(video(10).getPath() + "_TMP");
        waitFor(partial::exists);

        shown(home).getView().findViewById(R.id.button_cancel).performClick();
        client.close();
        stalling.close();
        // The toast carries the some_file_not_downloaded string, which shows the cancel was
        // reported.
        waitFor(() -> context().getString(R.string.some_file_not_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(partial.exists());
        assertFalse(video(10).exists());
        assertTrue(shown(home) instanceof FragmentDetailVideo);
    }
}
