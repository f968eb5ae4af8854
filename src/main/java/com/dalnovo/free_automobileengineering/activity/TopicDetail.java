/*
 * Detail screen for one topic, whose id and name arrive as the "job_id" and "job_name" extras and
 * are kept in fields for the buttons. Read logs an event and starts DownloadTask on the
 * content_address string followed by "<id>.pdf". The task writes the bytes to "<name>.pdf" in the
 * app's files directory off the main thread, then back on it either opens PdfViewer with the name
 * or shows a toast. Set reminder logs an event and passes the same id and name to SetNotification
 * under "topic_id" and "topic_name".
 */
package com.dalnovo.free_automobileengineering.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalnovo.free_automobileengineering.R;
import com.dalnovo.free_automobileengineering.services.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One topic, given by "job_id" and "job_name": Read fetches and shows its PDF, Set reminder opens
 * SetNotification.
 */
public class TopicDetail extends AppCompatActivity {

    /**
     * Either value is null when its extra is absent. The name serves both as the title and as the
     * saved file's base name.
     */
    String topicId, topicName;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        topicId = getIntent().getStringExtra("job_id");
        topicName = getIntent().getStringExtra("job_name");

        //Analytics
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getResources().getString(R.string.app_name) + ": " + "Topic Detail ");
        //Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(topicName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Button read = (Button) findViewById(R.id.read);
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Read " + topicName + " (Topic Detail)")
                        .build());
                // The address is built from the id, but the file is saved under the name, so
                // PdfViewer looks it up by name. For example, id 2 fetches "2.pdf" into "Vehicle
                // construction and chassis.pdf".
                new DownloadTask().execute(getString(R.string.content_address) + topicId + ".pdf");
            }
        });

        Button reminder = (Button) findViewById(R.id.reminder);
        reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Set reminder (Topic Detail)")
                        .build());
                Intent intent = new Intent(TopicDetail.this, SetNotification.class);
                intent.putExtra("topic_id", topicId);
                intent.putExtra("topic_name", topicName);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the PDF into "<topic name>.pdf", where TopicActivity finds it offline; a failed fetch
     * leaves no file.
     */
    private class DownloadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... address) {
            // Built before the try so that the catch can delete a partly written file.
            File file = new File(getFilesDir(), topicName + ".pdf");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address[0]).openConnection();
                // Any status other than 200, such as 404, returns before the output stream creates
                // the file, so nothing is left behind.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return false;
                // Both streams close when the copy ends or throws, before the catch below deletes
                // the file.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns -1 at end of stream. Only count bytes of each read are written,
                    // because a read may not fill the buffer.
                    while ((count = in.read(buffer)) != -1)
                        out.write(buffer, 0, count);
                }
                return true;
            } catch (IOException e) {
                // Removes a partial file so that a later offline open does not find a truncated
                // PDF.
                file.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // onPostExecute runs on the main thread, so starting an activity or showing a toast is
            // allowed here.
            if (saved) {
                Intent intent = new Intent(TopicDetail.this, PdfViewer.class);
                intent.putExtra("pdf_name", topicName);
                startActivity(intent);
            } else {
                Toast.makeText(TopicDetail.this, "Could not download " + topicName, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Any menu item, including home/up, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
