/*
 * Checks that the PDF screen opens the bundled manual, titles itself with the file name and
 * current page, and exposes the manual's four-entry outline.
 */
package com.alnero.isystem.view.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PDFActivityTest {

    @Test
    public void showsTheManualAndTitlesTheScreenWithItsPage() {
        PDFActivity activity = Robolectric.setupActivity(PDFActivity.class);

        assertEquals("manual_isystem.pdf 1 / 4", activity.getTitle().toString());
        assertEquals(4, activity.pdfView.getTableOfContents().size());
        assertEquals("2. Driving the suspension", activity.pdfView.getTableOfContents().get(1).getTitle());
        // Outline page indexes count from zero, so the second entry points at the second page.
        assertEquals(1, activity.pdfView.getTableOfContents().get(1).getPageIdx());
    }
}
