package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/**
 * Stand-in for the android-pdf-viewer library's scroll handle (not served by any registry
 * reachable here). The stand-in viewer draws no pages, so the handle draws nothing either.
 */
public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
