/*
 * Runs the app against a local server process that serves announcement JSON from a file and writes
 * each error report it receives as a JSON line in a reports file. awaitNews polls the app's stored
 * announcements until they reach a count, awaitReports rereads the reports file until enough lines
 * have arrived, and report picks the one whose "c" field names a given class. The tests check the
 * News tab's order and unviewed count, that an empty or malformed fetch keeps the stored list, and
 * that ZOMG reports from a plain call, an uncaught exception, an activity and a fragment reach the
 * server while the error dialog appears.
 */
package com.valbevan.cashflow.balancesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.announcements.AnnouncementsUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class NewsAndReportsTest extends AppTest {

    /**
     * Gives each test fresh files for served data and received reports, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The default data file; the tests expect three announcements from it.
     */
    private static final File NEWS = new File("stubs/announcements.json");

    private File data(String json) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then settles 200 ms more so the list on
     * screen catches up; it never fails itself, so a short list shows up in the later assertions.
     */
    private void awaitNews(int count) throws Exception {
        AnnouncementsUtil news = new AnnouncementsUtil(main);
        for (int i = 0; i < 100 && news.getAnnouncementList().size() != count; i++) {
            settle(50);
        }
        settle(200);
    }

    /**
     * The file grows while the app sends, so each pass clears the list and rereads every line from
     * the start rather than appending duplicates; after about five seconds it fails unless at
     * least count reports arrived.
     */
    private static List<JSONObject> awaitReports(File reports, int count) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < 100 && found.size() < count; i++) {
            Thread.sleep(50);
            found.clear();
            for (String line : Files.readAllLines(reports.toPath())) {
                found.add(new JSONObject(line));
            }
        }
        assertTrue("reports: " + found, found.size() >= count);
        return found;
    }

    /**
     * Throws with every received report in the message when no report names className, so a
     * failure shows what did arrive.
     */
    private static JSONObject report(List<JSONObject> reports, String className) throws Exception {
        for (JSONObject report : reports) {
            if (className.equals(report.getString("c"))) {
                return report;
            }
        }
        throw new AssertionError("no report from " + className + " in " + reports);
    }

    /**
     * Builds each row through the adapter and reads the text of its first child, the way the row
     * appears on screen.
     */
    private List<String> newsShown() {
        ListView list = main.findViewById(R.id.tableViewAnnouncements);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.getChildAt(0)).getText().toString());
        }
        return rows;
    }

    @Test
    public void newsListsTheAnnouncementsNewestFirstAndCountsTheUnviewed() throws Exception {
        File reports = folder.newFile();
        try (StubServer server = new StubServer(NEWS, reports)) {
            startApp();
            // The wait happens inside the try, so the server is closed only after the
            // announcements are stored.
            awaitNews(3);
        }
        TextView tab = main.findViewById(R.id.buttonTabBarAnnouncements);
        // The tab counts the three unviewed announcements; clicking it marks them viewed and drops
        // the count.
        assertEquals("News (3)", tab.getText().toString());
        List<String> rows = newsShown();
        assertEquals(3, rows.size());
        // Rows are newest first, each starting with its formatted date and the message.
        assertTrue(rows.get(0), rows.get(0).startsWith("Mar 14, 2026 ---\nTip: tap Cash On Hand"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Feb 01, 2026 ---\n"));
        assertTrue(rows.get(2), rows.get(2).startsWith("Jan 05, 2026 ---\nWelcome!"));
        click(main, R.id.buttonTabBarAnnouncements);
        assertEquals("News", tab.getText().toString());

        // a fetch that brings nothing new keeps the stored list
        try (StubServer server = new StubServer(data("{\"announcements\": []}"), reports)) {
            // With nothing to wait for, a fixed 1500 ms settle gives the empty fetch time to
            // finish before the server closes.
            restartApp();
            settle(1500);
        }
        // The rows are unchanged and no unviewed count comes back.
        assertEquals(rows, newsShown());
        assertEquals("News", ((TextView) main.findViewById(R.id.buttonTabBarAnnouncements)).getText().toString());
    }

    @Test
    public void malformedAnswerKeepsTheStoredNewsAndIsReportedWithTheAnswer() throws Exception {
        File reports = folder.newFile();
        try (StubServer server = new StubServer(NEWS, reports)) {
            startApp();
            awaitNews(3);
        }
        List<String> rows = newsShown();
        // The id is given as text, so parsing the answer throws a JSONException, as checked below.
        String bad = "{\"announcements\": [{\"id\": \"seven\", \"message\": \"?\", "
                + "\"creationDatetime\": \"2026-05-01 10:00:00\", \"appName\": \"CashflowBalanceSheet-Android\"}]}";
        try (StubServer server = new StubServer(data(bad), reports)) {
            restartApp();
            // Reports carry the class in "c", the method in "m", the version in "v", the exception
            // in "e" and the body in "b", here the raw response.
            JSONObject report = report(awaitReports(reports, 1), "Announcements");
            assertEquals("fetchAnnouncements", report.getString("m"));
            assertEquals("1.0", report.getString("v"));
            assertTrue(report.getString("e"), report.getString("e").startsWith("org.json.JSONException"));
            assertTrue(report.getString("b"), report.getString("b").startsWith("json response={\"announcements\""));
            // Lets the app finish handling the failure before the server goes away.
            settle(200);
        }
        assertEquals(rows, newsShown());
    }

    @Test
    public void errorReportsReachTheServerAndZomgShowsTheErrorDialog() throws Exception {
        File reports = folder.newFile();
        // Kept so the original handler can be put back at the end, since the default handler is
        // shared by every later test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<String> sentBeforeTheProcessEnds = new ArrayList<String>();
        // the platform's handler, which ends the process
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            // Runs after ZOMG's handler passes the crash on, so whatever the reports file already
            // holds here proves the report was sent before the process would end.
            try {
                sentBeforeTheProcessEnds.addAll(Files.readAllLines(reports.toPath()));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        ZOMG.registerDefaultExceptionHandler(); // as the app's classes do when they load in a new process
        try (StubServer server = new StubServer(NEWS, reports)) {
            startApp();
            awaitNews(3);
            // The nested cause checks the "Caused by" section of the report further down.
            ZOMG.reportError("Reporter", "report", new IllegalStateException("outer", new IOException("inner")), "body");
            Thread crash = new Thread(new Runnable() {
                public void run() {
                    throw new IllegalArgumentException("boom");
                }
            });
            crash.start();
            // Joining ensures both handlers have run before the captured reports are checked.
            crash.join();
            assertTrue(sentBeforeTheProcessEnds.toString(), sentBeforeTheProcessEnds.toString().contains("boom"));
            // The activity's zomg both reports and shows a dialog titled "Error".
            main.zomg("activityMethod", new RuntimeException("from the activity"));
            AlertDialog error = latestDialog();
            assertEquals("Error", shadowOf(error).getTitle());
            MainMenuFragment menu = (MainMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentMainMenu);
            menu.zomg("fragmentMethod", new RuntimeException("from the fragment"));
            // The fragment's zomg opens a new dialog rather than reusing the activity's.
            assertFalse(error == latestDialog());
            assertEquals("Error", shadowOf(latestDialog()).getTitle());

            // Four reports are expected: the direct call, the uncaught crash, the activity and the
            // fragment.
            List<JSONObject> received = awaitReports(reports, 4);
            JSONObject reported = report(received, "Reporter");
            assertEquals("1.0", reported.getString("v"));
            assertEquals("report", reported.getString("m"));
            String e = reported.getString("e");
            // Each exception is written as its type and message followed by "at ...", with the
            // cause set apart by a "Caused by:" line.
            assertTrue(e, e.startsWith("java.lang.IllegalStateException: outer at ...\n"));
            assertTrue(e, e.contains("\nCaused by:\n\njava.io.IOException: inner at ...\n"));
            assertEquals("body", reported.getString("b"));

            JSONObject uncaught = report(received, "uncaughtException");
            assertTrue(uncaught.getString("e").startsWith("java.lang.IllegalArgumentException: boom"));
            // An uncaught crash has no body, so the field is left out.
            assertFalse(uncaught.has("b"));
            assertEquals("activityMethod", report(received, CashflowBalanceSheetActivity.class.getName()).getString("m"));
            assertEquals("fragmentMethod", report(received, MainMenuFragment.class.getName()).getString("m"));
        }

        // Choosing the positive button starts an intent that wraps a mail intent in EXTRA_INTENT,
        // with a fixed subject prefix.
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[Balance Sheet for Android] ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ShadowDialog.reset(); // the error dialogs were meant here
        // Restored last so later tests see the original default handler.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }
}
