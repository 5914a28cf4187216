package com.shockwave.pdfium;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for pdfium's document types (not served by any registry reachable here): an outline
 * entry of the open document, as the stand-in PDFView reads it with PDFBox.
 */
public class PdfDocument {

    public static class Bookmark {
        private final String title;
        private final long pageIdx;
        private final List<Bookmark> children = new ArrayList<>();

        public Bookmark(String title, long pageIdx) {
            this.title = title;
            this.pageIdx = pageIdx;
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public List<Bookmark> getChildren() {
            return children;
        }
    }
}
