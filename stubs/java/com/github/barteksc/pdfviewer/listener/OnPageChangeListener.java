package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the android-pdf-viewer library (not served by any registry reachable here): told
 * the zero-based page shown and the page count.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
