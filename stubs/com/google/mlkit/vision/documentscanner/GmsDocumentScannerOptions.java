// Stand-in for ML Kit's document scanner options (play-services-mlkit-document-scanner is not served).
package com.google.mlkit.vision.documentscanner;

/** What the scanner is asked for: gallery import, a page limit and the result formats. */
public final class GmsDocumentScannerOptions {
    public static final int RESULT_FORMAT_JPEG = 101;
    public static final int RESULT_FORMAT_PDF = 102;

    final boolean galleryImportAllowed;
    final int pageLimit;
    final int[] resultFormats;

    GmsDocumentScannerOptions(Builder builder) {
        galleryImportAllowed = builder.galleryImportAllowed;
        pageLimit = builder.pageLimit;
        resultFormats = builder.resultFormats;
    }

    public static final class Builder {
        boolean galleryImportAllowed;
        int pageLimit;
        int[] resultFormats = {RESULT_FORMAT_JPEG, RESULT_FORMAT_PDF};

        public Builder setGalleryImportAllowed(boolean allowed) {
            galleryImportAllowed = allowed;
            return this;
        }

        public Builder setPageLimit(int limit) {
            pageLimit = limit;
            return this;
        }

        public Builder setResultFormats(int format, int... more) {
            resultFormats = new int[more.length + 1];
            resultFormats[0] = format;
            System.arraycopy(more, 0, resultFormats, 1, more.length);
            return this;
        }

        public GmsDocumentScannerOptions build() {
            return new GmsDocumentScannerOptions(this);
        }
    }
}
