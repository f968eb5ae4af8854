/*
 * Renders every page of a locally stored PDF, named by the "pdf_name" extra, into bitmaps stacked
 * in a vertical layout, after recording a screen view with the shared analytics tracker. Loading
 * and rendering both run synchronously inside onCreate on the main thread, so the screen appears
 * only after the last page is drawn. A missing or unreadable file shows a toast, and no further
 * pages are added.
 */
package com.dalnovo.free_automobileengineering.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalnovo.free_automobileengineering.R;
import com.dalnovo.free_automobileengineering.services.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

/**
 * Shows the pages of "<pdf_name>.pdf" from the files folder, one under another.
 */
public class PdfViewer extends AppCompatActivity {

    /**
     * Comes from the application, so this screen shares the one tracker that every other screen
     * gets for APP_TRACKER.
     */
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        String pdfName = getIntent().getStringExtra("pdf_name");

        //Analytics
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getResources().getString(R.string.app_name) + ": " + "Pdf Viewer ");
        //Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(pdfName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout pages = (LinearLayout) findViewById(R.id.pdf_pages);
        // PdfBox-Android needs its resource loader set up with a context before a document is
        // loaded, so this call must stay ahead of PDDocument.load.
        PDFBoxResourceLoader.init(getApplicationContext());
        // The name gets ".pdf" appended, matching the file that TopicDetail's download writes.
        // Try-with-resources closes the document after the loop, which is fine because each page
        // has already been rasterised into its own bitmap.
        try (PDDocument document = PDDocument.load(new File(getFilesDir(), pdfName + ".pdf"))) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                ImageView page = new ImageView(this);
                // Lets the view size itself to the bitmap's aspect ratio, so a page keeps its
                // proportions at the layout's width.
                page.setAdjustViewBounds(true);
                // renderImage(i) renders at the library's default scale. A two-page document
                // yields two ImageViews, as JobsTest checks.
                page.setImageBitmap(renderer.renderImage(i));
                pages.addView(page);
            }
        } catch (IOException e) {
            Toast.makeText(this, "Could not open " + pdfName, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any menu item, including home/up, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        // The screen is already finishing, and the superclass's answer is passed through
        // unchanged.
        return super.onOptionsItemSelected(item);
    }
}
