/*
 * Robolectric tests of the catalogue sync and of the home screen's start paths. A helper rewrites
 * the test server's videos.tsv so that a later sync sees one video changed, one removed and one
 * added. The tests then check database rows, files in the videos folder, new-item flags and
 * category badges. Other tests cover which fragment home shows for a signed-in user online or
 * offline and for a guest. The last one covers the background sync started when the videos tab
 * opens again.
 */
package com.torlavia.academy_lib;

import static com.torlavia.academy_lib.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tools.DownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class SyncAndHomeTest extends AppTestSupport {

    /** Changes the server's video tree: video 10 renamed with a later lastupdate, 14 removed, 15 added. */
    private static void changeServerTree() throws Exception {
        // Rows are tab-separated and start with the node id. Video 10's row is matched on its
        // whole stored prefix, and the multiline regex drops the entire line starting with "14\t",
        // newline included. Video 15's row is appended after the last line, so the file must end
        // with a newline for it to stand on its own line.
        Path videos = data.resolve("videos.tsv");
        String tree = new String(Files.readAllBytes(videos), StandardCharsets.UTF_8)
                .replace("10\t2\tV\t1\t1700000100\t1\tSafety first", "10\t2\tV\t1\t1700000200\t1\tSafety always")
                .replaceAll("(?m)^14\t.*\n", "")
                + "15\t4\tV\t3\t1700000200\t1\tLaser cutting\tTaglio laser\t-\tclip_red.mp4\t-\t00:02\t0\t-\n";
        Files.write(videos, tree.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aSecondSyncUpdatesInsertsAndDeletesRowsAndFiles() throws Exception {
        // The first sign-in fills the database. Four files are then placed in the videos folder:
        // 10.mp4 and 14.mp4 named by node id, and two files not named that way.
        Intent firstBoot = signIn("anna@example.com", "anna123");
        String videos = new DownloadUtils(context()).getPathVideos();
        new File(videos).mkdirs();
        Files.write(new File(videos, "10.mp4").toPath(), new byte[] { 1 });
        Files.write(new File(videos, "14.mp4").toPath(), new byte[] { 1 });
        Files.write(new File(videos, "partial").toPath(), new byte[] { 1 });
        Files.write(new File(videos, "notes.txt").toPath(), new byte[] { 1 });
        changeServerTree();

        // Home without FIRST_BOOT signs the user in again, which syncs through the update path.
        ActivityHome home = start(ActivityHome.class, new Intent(context(), ActivityHome.class)).get();
        // The repeated sign-in ends by launching home again, which is awaited before the database
        // is read.
        assertEquals(ActivityHome.class.getName(), waitForNext(home).getComponent().getClassName());
        DataSource DS = database();
        // Video 10 takes the new name and new flag 1 because its lastupdate rose, and 15 is
        // inserted. The row for 14 and its file are gone, while 10.mp4 and the files not named
        // like a video stay.
        assertEquals("Safety always", DS.getVideo(10).getName());
        assertEquals(1, DS.getVideo(10).getNew());
        assertEquals("Laser cutting", DS.getVideo(15).getName());
        assertNull(DS.getVideo(14));
        assertFalse(new File(videos, "14.mp4").exists());
        assertTrue(new File(videos, "10.mp4").exists());
        assertTrue(new File(videos, "partial").exists() && new File(videos, "notes.txt").exists());
        // A node whose JSON lacks lastupdate keeps the stored copy's flag.
        org.json.JSONObject noLastupdate = new org.json.JSONObject("{\"name\":\"x\"}");
        // Video 12's stored flag, 0, is carried into the new object, and a resource likewise keeps
        // the flag of stored resource 110.
        assertEquals(0, new com.torlavia.academy_lib.classes.video(noLastupdate, 2, DS.getVideo(12)).getNew());
        assertEquals(DS.getResource(110).getNew(), new com.torlavia.academy_lib.classes.resource(noLastupdate, 101, DS.getResource(110)).getNew());
        assertTrue(firstBoot.getBooleanExtra("FIRST_BOOT", false));

        // New badges: the changed and the added video, counted up the categories.
        assertEquals(1, DS.getCategoriaVideo(2).getNew_videos());
        // Category 2 must carry one badge. Only the sum over categories 1 and 4 is fixed at 2, not
        // how it splits between them.
        assertEquals(2, DS.getCategoriaVideo(1).getNew_videos() + DS.getCategoriaVideo(4).getNew_videos());
        java.util.ArrayList<com.torlavia.academy_lib.classes.video> rows = new java.util.ArrayList<>();
        rows.add(DS.getVideo(10));
        rows.add(DS.getVideo(12));
        // The adapter is built directly over videos 10 and 12. The new icon shows for the flagged
        // video and is INVISIBLE, not GONE, for the other, so both rows keep the same layout.
        com.torlavia.academy_lib.classes.video_adapter adapter = new com.torlavia.academy_lib.classes.video_adapter(home, rows, home.getSupportFragmentManager(), 0);
        assertEquals(android.view.View.VISIBLE, adapter.getView(0, null, null).findViewById(R.id.icona_lastest).getVisibility());
        assertEquals(android.view.View.INVISIBLE, adapter.getView(1, null, null).findViewById(R.id.icona_lastest).getVisibility());
    }

    @Test
    public void homeStartPathsAndBars() throws Exception {
        signIn("anna@example.com", "anna123");

        // With FIRST_BOOT set, home shows the videos fragment at once. Both selectFrag and a plain
        // click on each bar button must swap in that button's fragment.
        ActivityHome home = start(ActivityHome.class, new Intent(context(), ActivityHome.class).putExtra("FIRST_BOOT", true)).get();
        assertTrue(shown(home) instanceof FragmentVideosAndCategories);
        home.selectFrag(home.findViewById(R.id.button_my_videos_bottom_bar));
        assertTrue(shown(home) instanceof FragmentMyVideos);
        home.selectFrag(home.findViewById(R.id.button_resources_bottom_bar));
        assertTrue(shown(home) instanceof FragmentResources);
        home.findViewById(R.id.button_feedback_bottom_bar).performClick();
        assertTrue(shown(home) instanceof FragmentFeedback);
        home.findViewById(R.id.button_cerca_topbar).performClick();
        assertTrue(shown(home) instanceof FragmentSearch);
        home.findViewById(R.id.button_account_topbar).performClick();
        assertTrue(shown(home) instanceof FragmentAccount);
        home.findViewById(R.id.button_videos_bottom_bar).performClick();
        assertTrue(shown(home) instanceof FragmentVideosAndCategories);

        // An authenticated user online: the content comes once the new login has answered.
        home = start(ActivityHome.class, new Intent(context(), ActivityHome.class)).get();
        final ActivityHome online = home;
        // Without FIRST_BOOT, home signs in again first, so the test waits for the fragment
        // container before checking the fragment.
        waitFor(() -> online.findViewById(R.id.fragment_place) != null);
        assertTrue(shown(home) instanceof FragmentVideosAndCategories);

        // Offline: saved contents at once, and a toast.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the network cleared, home shows stored contents immediately, with no wait, plus the
        // offline-contents toast.
        home = start(ActivityHome.class, new Intent(context(), ActivityHome.class)).get();
        assertTrue(shown(home) instanceof FragmentVideosAndCategories);
        assertEquals(context().getString(R.string.offline_contents_only), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestSeesTheContentsWithTheRegisterPrompt() throws Exception {
        ActivityGuestRegisterSignin entry = start(ActivityGuestRegisterSignin.class, new Intent(context(), ActivityGuestRegisterSignin.class)).get();
        entry.findViewById(R.id.button_guest_access).performClick();
        // The negative button of the entry screen's guest dialog stores the guest state; home is
        // then started on its own.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForNext(entry);

        ActivityHome home = start(ActivityHome.class, new Intent(context(), ActivityHome.class)).get();
        assertTrue(shown(home) instanceof FragmentVideosAndCategories);
        boolean prompted = false;
        // Every shown dialog is scanned for one still showing with the guest_access title.
        // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly.
        for (android.app.Dialog shownDialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            prompted |= shownDialog.isShowing() && shownDialog instanceof AlertDialog && !(shownDialog instanceof android.app.ProgressDialog)
                    && context().getString(R.string.guest_access).equals(shadowOf((AlertDialog) shownDialog).getTitle().toString());
        assertTrue(prompted);
    }

    @Test
    public void aLaterStartOfTheVideosTabStoresTheNewerTreesAndSyncsThemInTheBackground() throws Exception {
        signIn("anna@example.com", "anna123");
        ActivityHome home = start(ActivityHome.class, new Intent(context(), ActivityHome.class).putExtra("FIRST_BOOT", true)).get();
        shown(home);
        changeServerTree();
        // Clearing this static flag after the first display makes the next selection of the videos
        // tab take its later-start path.
        FragmentVideosAndCategories.firstTimeFragmentStart = false;

        home.selectFrag(home.findViewById(R.id.button_videos_bottom_bar));
        // That sync runs in the background, so the test waits until video 15 appears before
        // checking that 14 is gone.
        waitFor(() -> database().getVideo(15) != null);
        assertNull(database().getVideo(14));
        // The changed tree's lastupdate, 1700000200, must be stored. json_videos_data must be
        // present but empty, since a missing key would return the "x" default.
        assertEquals(1700000200L, prefs().getLong("lastupdate_videos_current", 0));
        assertEquals("", prefs().getString("json_videos_data", "x"));
    }
}
