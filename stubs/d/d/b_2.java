// Stand-in for opencsv's CSVWriter under its obfuscated name d.d.b_2: hands each row on to the real
// com.opencsv.CSVWriter.
package d.d;

import com.opencsv.CSVWriter;

import java.io.IOException;
import java.io.Writer;

public class b_2 implements a {
    private final CSVWriter writer;

    public b_2(Writer out, char separator, char quote, char escape, String lineEnd) {
        this.writer = new CSVWriter(out, separator, quote, escape, lineEnd);
    }

    @Override
    public void b(String[] row, boolean quoteAll) {
        writer.writeNext(row, quoteAll);
    }

    @Override
    public void close() throws IOException {
        writer.close();
    }
}
