/*
 * Checks the app the way a user meets it: AppDriver starts the portal server, launches
 * MainActivity and drains its AsyncTasks and loopers, and each test then acts on the activity's
 * real views. The helpers turn the visible state into plain values: RecyclerView rows become
 * "name|class|subject" strings, the search field's adapter becomes a list of offered names, and
 * started intents, dialogs, toasts and cache files are checked directly. AsyncTasks queue on a
 * paused executor, so after any action that starts background work, app.runAll() must run before
 * its result is asserted. Before each launch, FileProvider's static root cache is cleared.
 */
package com.lanraren.workout.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanraren.workout.AppDriver;
import com.lanraren.workout.R;
import com.lanraren.workout.activity.MainActivity;
import com.lanraren.workout.other.CustomAdapter;
import com.lanraren.workout.other.CustomAdapterTeacher;
import com.lanraren.workout.other.DataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does with the list, the search and the PDFs, done on MainActivity's own views
 * against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosFragmentTest {
    /**
     * The full list, in the order the list shows it after launch; tests that filter or fail
     * compare against this.
     */
    private static final List<String> ALL_SETS = Arrays.asList(
            "Ram Das|9|Mathematics", "Ram Das|10|Physics", "Mina|9|English");

    private final AppDriver app = new AppDriver();
    private MainActivity activity;
    private SearchView.SearchAutoComplete search;

    @Before
    public void launch() throws Exception {
        // FileProvider keeps the roots of the first test's external cache in a static field.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // launch drains the first fetch, so every test starts with the full list shown and the
        // loading dialog dismissed.
        activity = app.launch();
        // This is the SearchView's inner text field, which only exists once the activity's views
        // are built.
        search = activity.findViewById(R.id.search_src_text);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.my_recycler_view);
    }

    /**
     * Only rows currently attached as children of the RecyclerView are read, not every item the
     * adapter holds.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            rows.add(text(row, R.id.name) + "|" + text(row, R.id.class_name) + "|" + text(row, R.id.subject));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> offered() {
        ListAdapter adapter = search.getAdapter();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The cast holds only while the suggestion adapter returns strings.
            offered.add((String) adapter.getItem(i));
        }
        return offered;
    }

    private void type(String typed) {
        // The SearchView is expanded first, so its text field can take input and show the popup.
        activity.findViewById(R.id.search_button).performClick();
        search.setText(typed);
        app.runAll();
        // A typed prefix that offers nothing fails here rather than in a later assertion.
        assertTrue(search.isPopupShowing());
    }

    private void typeAndPick(String typed, String name) {
        type(typed);
        // Runs indexOf + 1 times, because the first DOWN selects item 0; reaching index 2 takes
        // three presses. A name that isn't offered gives -1, so no key is pressed and ENTER
        // submits the typed text instead.
        for (int i = 0; i <= offered().indexOf(name); i++) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        press(KeyEvent.KEYCODE_ENTER);
        // Lets the work started by the pick finish before rows are read.
        app.runAll();
    }

    private void press(int key) {
        // Both halves of the key are sent, as a real key press would be.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    private void tapIcon(int row) {
        // item_info is the row's icon; tapping it starts that row's PDF handling.
        list().getChildAt(row).findViewById(R.id.item_info).performClick();
    }

    private void assertOpened(String fileName) {
        // Takes the next started intent off the queue, so a second call sees the one after it.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        assertEquals("com.lanraren.workout.provider", viewer.getData().getAuthority());
        // The last segment is the cache file name, which is the served name URL-encoded: "Algebra
        // Practice.pdf" opens as "Algebra%20Practice.pdf".
        assertEquals(fileName, viewer.getData().getLastPathSegment());
    }

    private void assertDownloaded(String served, String cached) throws Exception {
        // The served file keeps its plain name while the cached copy uses the encoded one, so both
        // names are passed.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/UPLOADED_DOCUMENTS", served)),
                Files.readAllBytes(new File(activity.getExternalCacheDir(), cached).toPath()));
    }

    /** The portal has no missing.pdf, so its download fails. */
    private void assertFailedDownloadLeftNothing() {
        // Lets the failing download task finish before its traces are checked.
        app.runAll();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(activity.getExternalCacheDir(), "missing.pdf").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startListsEverySet() {
        assertEquals(ALL_SETS, rows());
        assertNotNull(((ImageView) list().getChildAt(0).findViewById(R.id.item_info)).getDrawable());
        // The startup fetch showed at least one dialog and then dismissed it.
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchOffersEachTeacherAndClassOnce() {
        List<String> offered = offered();
        // Sorted because only which names are offered is checked, not their order. Classes appear
        // as words: the two class 9 sets give a single "Nine".
        Collections.sort(offered);
        assertEquals(Arrays.asList("Mina", "Nine", "Ram Das", "Ten"), offered);
        type("Ni");
        // Typing "Ni" narrows the four names to the one class word.
        assertEquals(Collections.singletonList("Nine"), offered());
    }

    @Test
    public void pickingATeacherListsOnlyTheirSets() {
        typeAndPick("Ra", "Ram Das");
        assertEquals(Arrays.asList("Ram Das|9|Mathematics", "Ram Das|10|Physics"), rows());
    }

    @Test
    public void pickingAClassListsOnlyItsSets() {
        // Picking the word "Nine" must keep exactly the sets whose class is 9.
        typeAndPick("Ni", "Nine");
        assertEquals(Arrays.asList("Ram Das|9|Mathematics", "Mina|9|English"), rows());
    }

    @Test
    public void submittingShowsTheKeyword() {
        search.setText("Physics");
        // The alert shows during the editor action itself, so no runAll is needed first.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Search keyword is Physics", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void tappingAnIconDownloadsAndOpensThePdf() throws Exception {
        tapIcon(0);
        // The progress dialog shows as soon as the icon is tapped, before any background work
        // runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        app.runAll();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertDownloaded("SUGGESTION/1/Algebra Practice.pdf", "Algebra%20Practice.pdf");
        // Only the tapped row's icon gets a color filter; row 1 is left without one.
        assertNotNull(((ImageView) list().getChildAt(0).findViewById(R.id.item_info)).getColorFilter());
        assertNull(((ImageView) list().getChildAt(1).findViewById(R.id.item_info)).getColorFilter());
        assertOpened("Algebra%20Practice.pdf");
    }

    @Test
    public void questionSetsDownloadAndOpen() throws Exception {
        // Swaps in the question-set adapter; the test treats the fourth DataModel argument as the
        // file name and the fifth as the folder, as the download path SCHOOL_QUESTIONS/7/model
        // test.pdf shows.
        list().setAdapter(new CustomAdapter(new ArrayList<>(Collections.singletonList(
                new DataModel("Model School", "10", "Science", "model test.pdf", "7", "English", "2026")))));
        app.runAll();
        assertEquals(Collections.singletonList("Model School|10|Science"), rows());
        tapIcon(0);
        app.runAll();
        assertDownloaded("SCHOOL_QUESTIONS/7/model test.pdf", "model%20test.pdf");
        assertOpened("model%20test.pdf");
        ((CustomAdapter) list().getAdapter()).viewPDF("7", "missing.pdf");
        assertFailedDownloadLeftNothing();
    }

    @Test
    public void pdfOpeningRules() throws Exception {
        // A cached file opens at once, with no download.
        File cached = new File(activity.getExternalCacheDir(), "physics.pdf");
        // Row 1 (Ram Das, class 10, Physics) opens physics.pdf, so a file already cached under
        // that name must be used as it is.
        Files.write(cached.toPath(), "cached".getBytes());
        int dialogs = ShadowDialog.getShownDialogs().size();
        tapIcon(1);
        assertOpened("physics.pdf");
        // An unchanged dialog count shows that no download was started.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        app.runAll();
        // After the queued work has run, the cached content is still "cached", so nothing
        // overwrote it.
        assertEquals("cached", new String(Files.readAllBytes(cached.toPath())));
        // A name that resolves outside the cache does nothing.
        ((CustomAdapterTeacher) list().getAdapter()).viewPDF("1", "../Algebra Practice.pdf");
        app.runAll();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // No viewer and no dialog started, and nothing was written one level above the cache
        // folder.
        assertFalse(new File(activity.getExternalCacheDir().getParentFile(), "Algebra%20Practice.pdf").exists());
        // A failed download leaves no file to open, and opens nothing.
        ((CustomAdapterTeacher) list().getAdapter()).viewPDF("1", "missing.pdf");
        assertFailedDownloadLeftNothing();
        // With no PDF viewer, a toast says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        tapIcon(1);
        assertEquals("No Application available to view PDF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badAnswersLeaveTheListAndCloseTheDialog() throws Exception {
        File noKeys = File.createTempFile("answer", ".json");
        Files.write(noKeys.toPath(), "{\"status\":\"no sets\"}".getBytes());
        PhotosFragment fragment = (PhotosFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Port 1 of the portal host is not served, so the connection fails, while the temp file is
        // readable JSON without the expected keys.
        String unreachable = "https://portal.example:1/BACKEND/API/fetch_teacher_wise_suggestion_set.php";
        for (String answer : new String[] {noKeys.toURI().toString(), unreachable}) {
            // The task is run directly with the given URL, bypassing the fragment's own request.
            fragment.new GetQuestionSets().execute(answer);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            app.runAll();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // After either bad answer the dialog closes and the list still shows every set.
            assertEquals(ALL_SETS, rows());
        }
    }
}
