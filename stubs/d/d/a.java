// Stand-in for opencsv's ICSVWriter under its obfuscated name d.d.a (used by CsvExportTask).
package d.d;

import java.io.Closeable;

public interface a extends Closeable {
    /** writeNext(row, applyQuotesToAll). */
    void b(String[] row, boolean quoteAll);
}
