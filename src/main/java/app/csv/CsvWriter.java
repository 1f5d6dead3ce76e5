/*
 * Base class for row writers that holds the target Writer and line terminator. writeNext passes
 * each row to the subclass's writeRow in a new 1024-capacity StringBuilder and drops any
 * IOException. flush and close act on the wrapped Writer.
 */
package app.csv;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;

public abstract class CsvWriter implements Closeable, Flushable {

	public final Writer writer;
	public String newline;

	public CsvWriter(final Writer writer, final String newline) {
		this.writer = writer;
		this.newline = newline;
	}

	public void writeNext(final String[] row, final boolean forceQuote) {
		try {
			// A new buffer per row keeps earlier rows from being written again, because writeRow
			// writes the whole buffer.
			this.writeRow(row, forceQuote, new StringBuilder(1024));
		} catch (IOException e) {
			// write errors are ignored
		}
	}

	public abstract void writeRow(final String[] row, final boolean forceQuote, final Appendable appendable) throws IOException;

	@Override
	public void flush() throws IOException {
		this.writer.flush();
	}

	@Override
	public void close() throws IOException {
		this.writer.flush();
		this.writer.close();
	}
}
