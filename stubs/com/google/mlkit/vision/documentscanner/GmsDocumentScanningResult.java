// Stand-in for ML Kit's scan result: it hands back the pages (and PDF) that the one playing the scanner gives it.
package com.google.mlkit.vision.documentscanner;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class GmsDocumentScanningResult implements Parcelable {
    static final String EXTRA = "extra_scanning_result";

    private final List<Page> pages;
    private final Pdf pdf;

    /** pageUris null when JPEG pages were not asked for; pdfUri null when a PDF was not. */
    public GmsDocumentScanningResult(List<Uri> pageUris, Uri pdfUri, int pdfPageCount) {
        if (pageUris == null) {
            pages = null;
        } else {
            pages = new ArrayList<>();
            for (Uri uri : pageUris) pages.add(new Page(uri));
        }
        pdf = pdfUri == null ? null : new Pdf(pdfUri, pdfPageCount);
    }

    public static GmsDocumentScanningResult fromActivityResultIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA);
    }

    /** The activity result data the scanner returns. */
    public Intent toIntent() {
        return new Intent().putExtra(EXTRA, this);
    }

    public List<Page> getPages() {
        return pages;
    }

    public Pdf getPdf() {
        return pdf;
    }

    public static final class Page {
        private final Uri imageUri;

        Page(Uri imageUri) {
            this.imageUri = imageUri;
        }

        public Uri getImageUri() {
            return imageUri;
        }
    }

    public static final class Pdf {
        private final Uri uri;
        private final int pageCount;

        Pdf(Uri uri, int pageCount) {
            this.uri = uri;
            this.pageCount = pageCount;
        }

        public Uri getUri() {
            return uri;
        }

        public int getPageCount() {
            return pageCount;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (pages == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(pages.size());
            for (Page page : pages) out.writeParcelable(page.imageUri, flags);
        }
        out.writeParcelable(pdf == null ? null : pdf.uri, flags);
        out.writeInt(pdf == null ? 0 : pdf.pageCount);
    }

    public static final Creator<GmsDocumentScanningResult> CREATOR = new Creator<GmsDocumentScanningResult>() {
        @Override
        public GmsDocumentScanningResult createFromParcel(Parcel in) {
            int count = in.readInt();
            List<Uri> uris = null;
            if (count >= 0) {
                uris = new ArrayList<>();
                for (int i = 0; i < count; i++) uris.add(in.readParcelable(Uri.class.getClassLoader()));
            }
            Uri pdfUri = in.readParcelable(Uri.class.getClassLoader());
            return new GmsDocumentScanningResult(uris, pdfUri, in.readInt());
        }

        @Override
        public GmsDocumentScanningResult[] newArray(int size) {
            return new GmsDocumentScanningResult[size];
        }
    };
}
