package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the android-pdf-viewer library (not served by any registry reachable here): told
 * once the document is open, with its page count.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
