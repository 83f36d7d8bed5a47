/*
 * Drives a PrintDocumentAdapter by hand in two steps. create asks it to lay out for A4 at 600 dpi
 * with no margins, and only when that layout finishes does write open the file and ask for every
 * page. The listener hears once per create: true after onWriteFinished, and false if layout fails
 * or is cancelled, the file cannot be opened, or writing fails or is cancelled.
 */
package brinoria.samayalkurippu.shop;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.IOException;

/**
 * Prints a PrintDocumentAdapter (PreviewActivity's WebView) into a PDF file on A4 pages, without
 * the print dialog, and reports to the listener whether the file was written.
 */
public class PdfCreator {
    private final Context context;
    private final PrintDocumentAdapter printAdapter;
    private final File file;

    public interface PdfCreateListener {
        void onDone(boolean pdf_done);
    }

    public PdfCreator(Context context, PrintDocumentAdapter printAdapter, File file) {
        this.context = context;
        this.printAdapter = printAdapter;
        this.file = file;
    }

    public void create(final PdfCreateListener listener) {
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        // No old attributes are passed, so the adapter lays out as if for the first time; the
        // cancellation signal is created here and kept nowhere, so nothing in this class cancels
        // it.
        printAdapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                write(listener);
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                listener.onDone(false);
            }

            @Override
            public void onLayoutCancelled() {
                listener.onDone(false);
            }
        }, null);
    }

    private void write(final PdfCreateListener listener) {
        final ParcelFileDescriptor descriptor;
        try {
            // CREATE makes the file if it is missing and TRUNCATE clears bytes left from an
            // earlier file of the same name; if opening throws, nothing is written and false is
            // reported.
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        } catch (IOException e) {
            listener.onDone(false);
            return;
        }
        printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        // In every write outcome the descriptor is closed before the listener
                        // hears, so the caller gets the file after it has been released.
                        close(descriptor);
                        listener.onDone(true);
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        close(descriptor);
                        listener.onDone(false);
                    }

                    @Override
                    public void onWriteCancelled() {
                        close(descriptor);
                        listener.onDone(false);
                    }
                });
    }

    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException ignored) {
        }
    }
}
