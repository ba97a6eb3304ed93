/*
 * Maps a declared SQLite column type to one of five affinities by checking exact names and INT
 * prefixes or suffixes, then falling back to a single word with an optional length.
 */
package ch.abacus.android.persistence.schema;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum Type {
	INTEGER, REAL, TEXT, BLOB, NUMERIC;

	private static final Pattern SEQUENCE_TYPE =
			Pattern.compile("(?si)^(\\w+)\\s*(?:\\((\\d+)\\))?$");

	public static Type forName(String type) {
		type = type.replaceAll("\\s+", " ").trim();
		type = type.toUpperCase();

		// based on affinity detection
		if ("REAL".equals(type) || "DOUBLE".equals(type) ||
				"DOUBLE PRECISION".equals(type) || "FLOAT".equals(type)) {
			return REAL;
		}
		if ("BLOB".equals(type)) {
			return BLOB;
		}
		// Example: BIGINT and INTEGER both map to INTEGER, and this test comes before the CHAR
		// check.
		if (type.startsWith("INT") || type.endsWith("INT")) {
			return INTEGER;
		}
		if ("TEXT".equals(type) || "CLOB".equals(type)) {
			return TEXT;
		}

		if ("DATETIME".equals(type)) {
			return NUMERIC;
		}
		// type name with an optional length, e.g. VARCHAR(255)
		Matcher matcher = SEQUENCE_TYPE.matcher(type);
		// Anything else, such as DECIMAL(10,2), is rejected here.
		if (!matcher.matches()) {
			throw new IllegalArgumentException("unsupported type: "+type);
		}
		String name = matcher.group(1);
		String size = matcher.group(2);

		// Example: VARCHAR(255) maps to TEXT and DECIMAL(10) to NUMERIC; the size is ignored.
		if (name.contains("CHAR")) {
			return TEXT;
		}
		return NUMERIC;
	}
}
