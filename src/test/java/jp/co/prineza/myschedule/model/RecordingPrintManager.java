package jp.co.prineza.myschedule.model;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host of Android's print service (Robolectric has none): PrintManager.print records the
 * job name and the document adapter that the app hands over, as the system's print dialog would
 * receive them. Used by the print tests through @Config(shadows = RecordingPrintManager.class).
 */
@Implements(PrintManager.class)
public class RecordingPrintManager {
    static final List<String> names = new ArrayList<>();
    static final List<PrintDocumentAdapter> adapters = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        names.add(printJobName);
        adapters.add(documentAdapter);
        return null;
    }
}
