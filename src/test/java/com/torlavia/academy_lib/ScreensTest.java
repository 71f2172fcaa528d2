/*
 * Robolectric tests of the home screen's fragments after sign-in: my videos, resources, search,
 * feedback, account, and app links that open a category path. Two private helpers do the common
 * work: one clicks a bar button and returns the root view of the fragment then shown, and one
 * checks whether a child view is VISIBLE. Each test seeds state through the database, the
 * downloads folder or the server's data files. It then drives clicks and back presses and reads
 * adapters, toasts, loaded web pages and launched intents. Steps that finish on a background task
 * are awaited through waitFor or waitForNext before asserting.
 */
package com.torlavia.academy_lib;

import static com.torlavia.academy_lib.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlavia.academy_lib.classes.item_search;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tools.DownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

    /**
     * Tests call this again after changing data, so the freshly shown fragment builds its lists
     * from the new state.
     */
    private static View open(ActivityHome home, int button) {
        home.findViewById(button).performClick();
        return shown(home).getView();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false, and an id missing from the view
     * makes findViewById return null and this throw.
     */
    private static boolean visible(View screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void myVideosListsFavouritesAndDownloadsWithTheirEmptyMessages() throws Exception {
        ActivityHome home = home("anna@example.com", "anna123");
        View mine = open(home, R.id.button_my_videos_bottom_bar);
        // Before any favourite or download exists, both tabs must show their empty messages.
        assertTrue(visible(mine, R.id.no_videos_favorites));
        mine.findViewById(R.id.button_downloaded).performClick();
        assertTrue(visible(mine, R.id.no_videos_downloaded));

        DataSource DS = database();
        // Video 12 is marked favourite and a one-byte 14.mp4 is written to the videos folder, then
        // the tab is reopened. The downloaded list must then hold video 14 by name, so a file
        // named after the node id counts as a download whatever its size.
        DS.SetVideoFavorite(12);
        Files.write(new File(new DownloadUtils(context()).getPathVideos("14.mp4")).toPath(), new byte[] { 1 });
        mine = open(home, R.id.button_my_videos_bottom_bar);
        ListView favourites = mine.findViewById(R.id.listView_favorites_videos);
        assertEquals(1, favourites.getAdapter().getCount());
        assertFalse(visible(mine, R.id.no_videos_favorites));
        mine.findViewById(R.id.button_downloaded).performClick();
        ListView downloaded = mine.findViewById(R.id.listView_downloaded_videos);
        assertTrue(visible(mine, R.id.listView_downloaded_videos));
        assertEquals("Oxy-fuel cutting", ((com.torlavia.academy_lib.classes.video) downloaded.getAdapter().getItem(0)).getName());
        assertFalse(visible(mine, R.id.no_videos_downloaded));
    }

    @Test
    public void resourcesOpenAsVideoPdfOrText() throws Exception {
        ActivityHome home = home("anna@example.com", "anna123");
        View resources = open(home, R.id.button_resources_bottom_bar);
        // A category that holds resources counts those, not its sub-categories' ones.
        assertEquals("1 items", ((TextView) row(resources, R.id.gridView_categories_resources, 0).findViewById(R.id.numero_risorse)).getText().toString());
        // The first category opens the "Manuals" sub-category, whose result list holds one
        // resource.
        clickRow(resources, R.id.gridView_categories_resources, 0);
        View manuals = shown(home).getView();
        assertEquals("Manuals", ((TextView) manuals.findViewById(R.id.sub_category_name)).getText().toString());
        assertEquals(1, ((ListView) manuals.findViewById(R.id.listView_results)).getAdapter().getCount());

        // A document: downloaded to the resources folder, then the viewer, whose licence check refuses.
        clickRow(manuals, R.id.gridView_categories_resources, 0);
        View machines = shown(home).getView();
        // The sub-category below Manuals lists two resources, and its first row is the document.
        assertEquals(2, ((ListView) machines.findViewById(R.id.listView_results)).getAdapter().getCount());
        clickRow(machines, R.id.listView_results, 0);
        // The download finishes off the main thread, so the viewer intent is awaited. Its PDFPath
        // extra must be tmp_pdf.pdf in the resources folder, and the file must start with the PDF
        // header.
        Intent pdf = waitForNext(home);
        File downloaded = new File(pdf.getStringExtra("PDFPath"));
        assertEquals(new DownloadUtils(context()).getPathResources() + "tmp_pdf.pdf", downloaded.getPath());
        assertTrue(new String(Files.readAllBytes(downloaded.toPath())).startsWith("%PDF"));
        // The viewer refuses its licence, so it finishes at once and leaves a toast starting with
        // "PDF licence refused".
        Activity viewer = start(ActivityPDF.class, pdf).get();
        assertTrue(viewer.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("PDF licence refused"));
        // A failed download shows its error and opens no viewer on the earlier file.
        File manual = data.resolve("files/manual.pdf").toFile();
        // Renaming the server's file away makes the same row's download fail with 404. The file is
        // put back as soon as the error toast appears, before the remaining asserts.
        assertTrue(manual.renameTo(new File(manual.getPath() + ".away")));
        clickRow(machines, R.id.listView_results, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Download error"));
        assertTrue(new File(manual.getPath() + ".away").renameTo(manual));
        assertEquals("Download error: Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
        // No viewer intent follows the failed download, even though tmp_pdf.pdf from the earlier
        // download is still on disk.
        assertNull(next(home));

        // A text: shown in the FAQ detail, and marked viewed.
        home.onBackPressed();
        clickRow(shown(home).getView(), R.id.listView_results, 0);
        assertTrue(shown(home) instanceof FragmentDetailFaq);
        assertEquals("How to clean the torch", ((TextView) shown(home).getView().findViewById(R.id.nome_risorsa_textView)).getText().toString());
        // The page is loaded whole, its colour codes' "#" included.
        assertTrue(shadowOf((WebView) shown(home).getView().findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("#FAFAFA> <p>Let the torch cool, then wipe the nozzle.</p></body>"));
        DataSource DS = database();
        // The text resource just shown, id 112, must now have its new flag at 0.
        assertEquals(0, DS.getResource(112).getNew());

        // A video: played from its address.
        home.onBackPressed();
        home.onBackPressed();
        // Two back presses reach the top categories. The second category's first result is a
        // video, whose intent carries the server's file address as url_video.
        clickRow(shown(home).getView(), R.id.gridView_categories_resources, 1);
        clickRow(shown(home).getView(), R.id.listView_results, 0);
        assertEquals("http://localhost:8765/files/clip_blue.mp4", next(home).getStringExtra("url_video"));
    }

    @Test
    public void searchFindsPublicVideosAndResourcesByWordsSortedByName() throws Exception {
        ActivityHome home = home("anna@example.com", "anna123");
        // Only the first query presses the search button; later setText calls are followed
        // straight by asserts, so the results must follow the text as it changes.
        View search = open(home, R.id.button_cerca_topbar);
        EditText words = search.findViewById(R.id.search_edittext);
        ListView results = search.findViewById(R.id.listView_results);

        words.setText("the");
        search.findViewById(R.id.search_button).performClick();
        // "Setting up the machine", "How to clean the torch"; the private "Warranty FAQ" has no "the".
        assertEquals(2, results.getAdapter().getCount());
        // Sorted by name, "How to clean the torch" comes before "Setting up the machine".
        assertEquals("How to clean the torch", ((item_search) results.getAdapter().getItem(0)).getName());

        words.setText("cutting");
        // Only the public one of the two cutting videos.
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Oxy-fuel cutting", ((item_search) results.getAdapter().getItem(0)).getName());

        // A word with an apostrophe matches nothing and shows the empty-result view.
        words.setText("torch's");
        assertTrue(visible(search, R.id.void_result));

        // Several words that match nothing must both show the empty view and hide the list.
        words.setText("nothing like this");
        assertTrue(visible(search, R.id.void_result));
        assertFalse(visible(search, R.id.listView_results));

        // Lower-case "oxy" together with "cutting" must still find "Oxy-fuel cutting"; its row
        // opens the video detail with nodeid 14 in its arguments.
        words.setText("oxy cutting");
        clickRow(search, R.id.listView_results, 0);
        assertEquals(14, ((FragmentDetailVideo) shown(home)).getArguments().getLong("nodeid"));
    }

    @Test
    public void feedbackLoadsTheAddressTheServerGives() throws Exception {
        ActivityHome home = home("anna@example.com", "anna123");
        View feedback = open(home, R.id.button_feedback_bottom_bar);
        WebView page = feedback.findViewById(R.id.webView1);
        // The page address comes from the server asynchronously, so the test waits until the
        // WebView has loaded any URL, then checks that it carries lang=en.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://localhost:8765/feedback-page?lang=en", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void accountShowsTheUserAndLogsOutToTheEntryScreen() throws Exception {
        ActivityHome home = home("anna@example.com", "anna123");
        View account = open(home, R.id.button_account_topbar);
        assertEquals("anna@example.com", ((TextView) account.findViewById(R.id.account_email)).getText().toString());
        // Logging out must launch the entry screen with RESET true and empty USER_auth while
        // keeping fixed_password set, and must finish home.
        account.findViewById(R.id.button_logout).performClick();
        Intent entry = next(home);
        assertEquals(ActivityGuestRegisterSignin.class.getName(), entry.getComponent().getClassName());
        assertTrue(entry.getBooleanExtra("RESET", false));
        assertEquals("", prefs().getString("USER_auth", ""));
        assertTrue(prefs().getBoolean("fixed_password", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anAppLinkOpensThePathOfCategoriesDownToItsCode() throws Exception {
        // Signing in first stores the login, so the entry screen forwards each link to home
        // instead of showing its chooser.
        signIn("anna@example.com", "anna123");
        for (String code : new String[] { "NH111", "UNKNOWN" }) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("plmacademy://showtutorials?productid=" + code));
            // The entry screen is only created, not started; the home intent it produced must
            // carry the link's productid, read back through AppLinkingUtils.
            Activity entry = Robolectric.buildActivity(ActivityGuestRegisterSignin.class, link).create().get();
            Intent homeIntent = next(entry);
            assertEquals(code, AppLinkingUtils.getNhCode(homeIntent));

            ActivityHome home = start(ActivityHome.class, homeIntent).get();
            // Home builds its content after starting, so the test waits for the fragment container
            // and a shown fragment.
            waitFor(() -> home.findViewById(R.id.fragment_place) != null && shown(home) != null);
            if (code.equals("NH111")) {
                // NH111 opens category node 2, and one back press shows node 1, so the categories
                // above the code are on the back stack.
                assertEquals(2, shown(home).getArguments().getLong("nodeid"));
                home.onBackPressed();
                assertEquals(1, shown(home).getArguments().getLong("nodeid"));
            } else {
                // A code that is not in the catalogue falls back to the category grid.
                assertTrue(shown(home) instanceof FragmentVideosAndCategories);
                assertTrue(visible(shown(home).getView(), R.id.categories_gridview));
            }
        }
    }
}
