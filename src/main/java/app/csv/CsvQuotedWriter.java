/*
 * Formats each row of strings as one delimited line and writes it to the wrapped Writer. Quoting
 * is on only when the quote char is not '\0'; a value is then quoted if forceQuote is set or it
 * holds a special char, which containSpecialChar decides. Only values with a special char are
 * scanned char by char for escaping. The caller's Appendable collects the line, and its whole text
 * is written at the end.
 */
package app.csv;

import java.io.IOException;
import java.io.Writer;

public class CsvQuotedWriter extends CsvWriter {

	public final char escape;
	public final char quote;
	public final char delimiter;

	public CsvQuotedWriter(final Writer writer, final char delimiter, final char quote, final char escape, final String newline) {
		super(writer, newline);
		this.escape = escape;
		this.quote = quote;
		this.delimiter = delimiter;
	}

	@Override
	public void writeRow(final String[] row, final boolean forceQuote, final Appendable appendable) throws IOException {
		// A null row writes nothing, not even the newline.
		if (row == null) {
			return;
		}
		boolean hasNextElement = false;

		for (final String str : row) {
			// The delimiter goes before every element but the first, null ones included, so {"a",
			// null, "b"} becomes a,,b.
			if (hasNextElement) {
				appendable.append(this.delimiter);
			}
			if (str != null) {
				final boolean quotingEnabled = (this.quote != '\0');
				final boolean hasSpecialCharacter = this.containSpecialChar(str);
				final boolean useQuote = quotingEnabled && (forceQuote || hasSpecialCharacter);

				if (useQuote) {
					appendable.append(this.quote);
				}

				if (hasSpecialCharacter) {
					for (int j = 0; j < str.length(); j++) {
						final char c = str.charAt(j);
						if (this.escape != '\0') {
							// With quote '"' and escape '\\', the value a"b is output as "a\"b".
							// With quoting off, the delimiter and '\n' are escaped as well, since
							// no quotes can enclose them.
							final boolean shouldEscape = quotingEnabled
									? (c == this.quote) || (c == this.escape)
									: (c == this.quote) || (c == this.escape) || (c == this.delimiter) || (c == '\n');
							if (shouldEscape) {
								appendable.append(this.escape);
							}
						}
						appendable.append(c);
					}
				} else {
					appendable.append(str);
				}

				if (useQuote) {
					appendable.append(this.quote);
				}
			}
			hasNextElement = true;
		}
		appendable.append(this.newline);
		// Everything the Appendable holds is written, so a buffer that already holds text sends
		// that text too.
		this.writer.write(appendable.toString());
	}

	private boolean containSpecialChar(final String str) {
		return (str.indexOf(this.quote) != -1)
				|| (str.indexOf(this.escape) != -1)
				|| (str.indexOf(this.delimiter) != -1)
				|| str.contains("\n") || str.contains("\r");
	}
}
