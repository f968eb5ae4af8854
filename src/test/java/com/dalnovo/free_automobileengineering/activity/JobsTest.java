/*
 * Robolectric tests that drive the real activities with their shipped data. Each startActivity is
 * followed through the shadow application's queue of started intents, checking the extras passed
 * between screens. The helpers at the bottom keep this short: start builds a screen from
 * name/value extras, next pops the next started intent and asserts its target, offline clears the
 * active network, and dialogTitle and idle read dialogs and run posted tasks. Analytics hits are
 * checked through the log tag the tracker writes to, and the PDF test runs a real local HTTP
 * server.
 */
package com.dalnovo.free_automobileengineering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalnovo.free_automobileengineering.R;
import com.dalnovo.free_automobileengineering.db.DataBaseHelper;
import com.dalnovo.free_automobileengineering.services.Receiver;
import com.sun.net.httpserver.HttpServer;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's jobs, through its screens as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Robolectric's application for the current test, used as the context for intents, system
     * services and databases.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unitTapOpensItsTopicsAndOnlineTopicTapStoresHistory() {
        SubjectActivity subjects = start(SubjectActivity.class);
        // Calling the adapter's getView directly builds row 1 without scrolling, and clicking its
        // layout fires the row's click listener.
        subjects.chapterAdapter.getView(1, null, null).findViewById(R.id.ll).performClick();
        Intent intent = next(TopicActivity.class);
        // Position 1 is the second unit, so both its id and its number are "2".
        assertEquals("2", intent.getStringExtra("subid"));
        assertEquals("Engine Auxiliary Systems", intent.getStringExtra("topic_name"));
        assertEquals("2", intent.getStringExtra("unitno"));

        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        assertEquals("Unit : 2", topics.getSupportActionBar().getTitle());
        // Four rows means the topic query for chapter 2 matched four syllabus rows, ordered by id.
        assertEquals(4, topics.topicAdapter.getCount());
        View row = topics.topicAdapter.getView(0, null, null);
        assertEquals("Electronic fuel injection", text(row, R.id.topic_list_item));
        // The row icon is a generated TextDrawable rather than a loaded image.
        assertTrue(((ImageView) row.findViewById(R.id.image_view)).getDrawable() instanceof TextDrawable);
        // Tapping while online goes to TopicDetail and adds exactly one history row.
        row.findViewById(R.id.topic_list_layout).performClick();
        intent = next(TopicDetail.class);
        assertEquals("5", intent.getStringExtra("job_id"));
        assertEquals("Electronic fuel injection", intent.getStringExtra("job_name"));
        // A fresh helper opens the same database file that the activity wrote to.
        assertEquals(1, DatabaseUtils.queryNumEntries(new DataBaseHelper(app).getReadableDatabase(), "history"));

        // Every hit the tracker sends appears in the log under the "Tracker" tag, so the screen
        // name and the click event can be matched as text.
        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        assertTrue(hits.contains("[Automobile Engineering: Subject Activity ] {type=screenview}"));
        assertTrue(hits.contains("Engine Auxiliary Systems clicked (Subject Activity)"));
    }

    @Test
    public void unitTapWithNoStoredTopicsShowsToast() {
        SubjectActivity subjects = start(SubjectActivity.class);
        // With the topic table emptied, the tap starts nothing and only shows the toast.
        subjects.db.getWritableDatabase().delete("topic", null, null);
        subjects.chapterAdapter.getView(0, null, null).findViewById(R.id.ll).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Please Connect to the Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchAndTestOpenOnlineAndShowDialogOffline() {
        SubjectActivity subjects = start(SubjectActivity.class);
        // The floating button and the MostSearch view both lead to SearchActivity, and Test leads
        // to QuizActivity; each one is checked online first.
        View[] buttons = {subjects.findViewById(R.id.fab), subjects.MostSearch, subjects.Test};
        Class<?>[] screens = {SearchActivity.class, SearchActivity.class, QuizActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            next(screens[i]);
        }
        // Once the active network is null, the same three taps start nothing, and each shows the
        // offline dialog instead.
        offline();
        for (View button : buttons) {
            button.performClick();
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals("You are offline", dialogTitle());
        }
        // The home item is handled like any other item and finishes the screen.
        subjects.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(subjects.isFinishing());
    }

    @Test
    public void searchFindsTopicsByPartOfTheirNameAndOpensOne() {
        SearchActivity search = start(SearchActivity.class);
        // An empty query lists every topic, so 20 is the whole topic table.
        assertEquals(20, search.resultList.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.search_text)).setText("brak");
        // setText fired onTextChanged, so the adapter already holds the filtered rows; "brak"
        // matches two names, with case ignored.
        assertEquals(2, search.resultList.getAdapter().getCount());
        // Results are ordered by name, so position 0 is the alphabetically first match.
        // performItemClick calls the listener without any touch.
        search.resultList.performItemClick(null, 0, 0);
        Intent intent = next(TopicDetail.class);
        assertEquals("16", intent.getStringExtra("job_id"));
        assertEquals("Antilock braking system", intent.getStringExtra("job_name"));
    }

    @Test
    public void quizCountsRightAnswers() {
        // Each pick is a 1-based choice number, so the tapped child index is pick - 1.
        QuizActivity quiz = start(QuizActivity.class);
        // The right choices are 3, 2, 1, 3 and 2: three right, two wrong.
        for (int pick : new int[]{3, 2, 1, 1, 1})
            quiz.choices.getChildAt(pick - 1).performClick();
        // Five taps bring current to 5, so the question view now shows the score.
        assertEquals("Score: 3 / 5", quiz.questionView.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readSavesThePdfShowsItsPagesAndOpensItOffline() throws Exception {
        // Builds a blank two-page PDF in memory to serve, so that PdfViewer's page count can be
        // checked.
        PDDocument document = new PDDocument();
        document.addPage(new PDPage());
        document.addPage(new PDPage());
        final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        document.save(pdf);
        // The content server on the setting's port, holding only 2.pdf.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        // Any path other than /2.pdf gets 404 with no body (length -1), which makes DownloadTask
        // return before any file is written.
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/2.pdf");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? pdf.size() : -1);
            if (found)
                pdf.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        try {
            // Topic 3 asks for 3.pdf, which the server refuses, so the failed-download path is
            // covered first.
            start(TopicDetail.class, "job_id", "3", "job_name", "Engine components and materials").findViewById(R.id.read).performClick();
            // The download runs on a background thread, so the test polls up to 200 times, about
            // five seconds, running main-thread work until the toast from onPostExecute appears.
            for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++)
                idle();
            assertEquals("Could not download Engine components and materials", ShadowToast.getTextOfLatestToast());
            // A refused response leaves no file under the topic name.
            assertFalse(new File(app.getFilesDir(), "Engine components and materials.pdf").exists());
            start(TopicDetail.class, "job_id", "2", "job_name", "Vehicle construction and chassis").findViewById(R.id.read).performClick();
            // Polls until the PdfViewer start is queued; peek leaves the intent in place for next
            // below.
            for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++)
                idle();
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
        Intent intent = next(PdfViewer.class);
        assertEquals("Vehicle construction and chassis", intent.getStringExtra("pdf_name"));
        PdfViewer viewer = Robolectric.buildActivity(PdfViewer.class, intent).setup().get();
        // One ImageView for each page of the served PDF.
        assertEquals(2, ((LinearLayout) viewer.findViewById(R.id.pdf_pages)).getChildCount());

        // Unit 1's second topic is the one just downloaded, and its first topic has no file.
        TopicActivity topics = start(TopicActivity.class, "subid", "1", "topic_name", "Vehicle Structure and Engines", "unitno", "1");
        offline();
        // While offline, a topic whose PDF is stored opens PdfViewer directly by name.
        topics.topicAdapter.getView(1, null, null).findViewById(R.id.topic_list_layout).performClick();
        assertEquals("Vehicle construction and chassis", next(PdfViewer.class).getStringExtra("pdf_name"));
        // While offline with no stored file, nothing starts and a dialog appears instead.
        topics.topicAdapter.getView(0, null, null).findViewById(R.id.topic_list_layout).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("You are currently offline", dialogTitle());
    }

    @Test
    public void reminderIsStoredScheduledAndNotified() {
        // Cancel finishes the screen without scheduling any alarm.
        SetNotification cancelled = start(SetNotification.class, "topic_id", "9", "topic_name", "Clutch");
        cancelled.findViewById(R.id.btncancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());

        // The reminder button passes the id and name on to SetNotification.
        start(TopicDetail.class, "job_id", "9", "job_name", "Clutch").findViewById(R.id.reminder).performClick();
        SetNotification set = Robolectric.buildActivity(SetNotification.class, next(SetNotification.class)).setup().get();
        set.findViewById(R.id.tvsetdate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, so 0 is January, shown below as 01.
        date.updateDate(2027, 0, 15);
        // Pressing the positive button hands the picked date to SetNotification's listener.
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        set.findViewById(R.id.tvsettime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are on a 24-hour clock, and 7:30 is shown zero-padded.
        time.updateTime(7, 30);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals("15-01-2027", text(set.getWindow().getDecorView(), R.id.tvsetdate));
        assertEquals("07:30", text(set.getWindow().getDecorView(), R.id.tvsettime));
        set.findViewById(R.id.btnsave).performClick();
        assertTrue(set.isFinishing());
        // retrievelast now returns 1, the request code of the single stored reminder.
        assertEquals(1, new DataBaseHelper(app).retrievelast());

        // The alarm wakes the device at the picked local time and carries a broadcast to Receiver
        // with the topic and the request code.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals("15-01-2027 07:30", new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date(alarm.getTriggerAtMs())));
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Receiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("9", broadcast.getStringExtra("topic_id"));
        assertEquals("Clutch", broadcast.getStringExtra("topic_name"));
        assertEquals(1, broadcast.getIntExtra("request_code", 0));

        // A second save straight away, with no date or time picked, still stores a reminder, which
        // takes request code 2.
        start(SetNotification.class, "topic_id", "9", "topic_name", "Clutch").findViewById(R.id.btnsave).performClick();
        assertEquals(2, new DataBaseHelper(app).retrievelast());

        // Calling onReceive directly with the first alarm's intent posts notification id 1, its
        // request code.
        new Receiver().onReceive(app, broadcast);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Time to read Clutch", shadowOf(notification).getContentText());
        // The tap intent maps the topic back to the "job_" extras that TopicDetail reads.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TopicDetail.class.getName(), tap.getComponent().getClassName());
        assertEquals("9", tap.getStringExtra("job_id"));
        assertEquals("Clutch", tap.getStringExtra("job_name"));
    }

    /**
     * Extras are read as name, value pairs, two at a time.
     */
    private <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each started screen is checked
     * once. When no screen started it returns null, and the assertion line then fails.
     */
    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void offline() {
        // A null active network is what InternetConnection.checkConnection reads as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static CharSequence dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    private static void idle() throws InterruptedException {
        // The real sleep gives background threads time to run; idle then runs whatever they posted
        // to the main looper.
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
