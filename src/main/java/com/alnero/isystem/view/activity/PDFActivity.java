/*
 * Shows the install guide PDF bundled in the app's assets in a vertically scrolling viewer with a
 * scroll handle. Page changes update the title with the current page number and the page count.
 * Once loading finishes, the document's bookmark tree is written to the log.
 */
package com.alnero.isystem.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;
import com.alnero.isystem.R;

import java.util.List;

public class PDFActivity extends AppCompatActivity implements OnLoadCompleteListener, OnPageChangeListener {

    /**
     * Uses MainActivity's name, so these log lines appear under that tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    public static final String MANUAL_FILE = "manual_isystem.pdf";

    PDFView pdfView;
    /**
     * Zero-based page to open at. It starts at the first page and is updated on each page change.
     */
    Integer pageNumber = 0;
    String documentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.install_guide));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pdfView = findViewById(R.id.pdfView);
        displayFromAsset(MANUAL_FILE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    private void displayFromAsset(String assetFileName) {
        documentName = assetFileName;

        // The asset loaded is always MANUAL_FILE. The argument only sets documentName, which feeds
        // the title.
        pdfView.fromAsset(MANUAL_FILE)
                .defaultPage(pageNumber)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // The page is zero-based, so page 0 of 12 shows as "manual_isystem.pdf 1 / 12".
        setTitle(String.format("%s %s / %s", documentName, (page + 1), pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();
        // Starts the log at the top level with a single dash.
        printBookmarksTree(pdfView.getTableOfContents(), "-");
    }

    /**
     * Listing of bookmarks, useful for debugging
     *
     * @param tree   The table of contents of the pdf
     * @param sep    Separator to use when printing the title
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        // Walks the tree depth first, adding one dash per level, so a child of a top-level
        // bookmark on page 3 is logged as "-- title, p 3". Entries go to the error log level.
        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

}
