/*
 * Appends rows to CSV files kept in one directory, one file per column set. DbDef holds the column
 * names as a sorted set, and its comma-joined names serve both as the file name (plus ".csv") and
 * as the header line that create() writes. append() calls create() first, checks that the row's
 * keys match the columns exactly, then writes the values in sorted column order so they line up
 * with the header. All file work is serialised on the static globalLock.
 */
package com.ixneren.common;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A simple CSV DB
 */
public class CsvDb {

	private String dbDir;

	/**
	 * Static, so one lock covers every instance; append() re-enters it through create(), which
	 * works because Java monitors are reentrant.
	 */
	public static Object globalLock = new Object();

	public CsvDb(String dbDir) {
		this.dbDir = dbDir;
	}

	public boolean exists(DbDef dbDef) {
		File dbFile = getDbFile(dbDef);
		return dbFile.exists();
	}


	private static final char DELIMITER = ',';

	/**
	 * Create the DB, unless it already exists. Has no effect if it does already exist
	 * @return true if a db was created. false if it already existed
	 * @throws CsvDbException
	 */
	public boolean create(DbDef dbDef) throws CsvDbException {
		// The exists-then-create step runs under the lock so two threads can't both write a
		// header.
		synchronized (globalLock) {
			File dbFile = getDbFile(dbDef);
			if (!dbFile.exists()) {
				try {
					dbFile.createNewFile();
					// E.g. columns "b" and "a" give the header "a,b" followed by a newline.
					String headerLine = String.format("%s\n", dbDef.getName());
					FileUtil.writeToFile(dbFile.getAbsolutePath(), headerLine);
				} catch (IOException e) {
					throw new CsvDbException(e);
				}
				return true;
			} else {
				return false;
			}
		}

	}

	public void append(DbDef dbDef, Map<String, String> fields) throws CsvDbException {

		synchronized (globalLock) {

			create(dbDef);

			// The size check plus the membership loop mean the keys equal the column set exactly;
			// e.g. columns {a,b} reject {a} and {a,c}.
			if (fields.size() != dbDef.getColumnCount()) {
				throw new CsvDbException("fields must contain all and only the columns that are defind in db");
			}
			SortedSet<String> columnNames = dbDef.getColumnNames();
			for (String fieldName : fields.keySet()) {
				if (!columnNames.contains(fieldName)) {
					throw new CsvDbException("fields must contain all and only the columns that are defind in db");
				}
			}

			StringBuilder sb = new StringBuilder();
			for (String columnName : columnNames) {
				// Each value must be non-null. Quotes are doubled, and the value is wrapped in
				// quotes if it has a quote, a comma, a newline, or a leading or trailing space; e.g. a,"b
				// becomes "a,""b".
				String val = fields.get(columnName).replaceAll("\"", "\"\"");
				if ((val.indexOf('"') != -1) || (val.indexOf(DELIMITER) != -1) || (val.indexOf("\n") != -1) || val.startsWith(" ") || val.endsWith(" ")) {
					val = "\"" + val + "\"";
				}
				sb.append(val);
				sb.append(DELIMITER);
			}

			sb.setLength(sb.length() - 1);
			sb.append("\n");

			File dbFile = getDbFile(dbDef);

			try {
				FileUtil.appendFile(dbFile, sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
				throw new CsvDbException(e);
			}

		}
	}

	private File getDbFile(DbDef dbDef) {
		return new File(FileUtil.appendPath(dbDir, dbDef.getName() + ".csv"));
	}

	/**
	 * Equality and hash depend only on the sorted column names, so the order passed to get()
	 * doesn't matter.
	 */
	public static class DbDef {

		private TreeSet<String> columns;

		private DbDef(SortedSet<String>inputColumns) {
			this.columns = new TreeSet<String>(inputColumns);
		}

		public static DbDef get(String[] columns) throws CsvDbException {
			SortedSet<String> columnSet = new TreeSet<String>();
			for (String c : columns) {
				// Names are trimmed before the checks, so " a" and "a" count as duplicates.
				c = c.trim();
				// A comma would make the joined name ambiguous, e.g. one column "a,b" versus
				// columns a and b.
				if (c.indexOf(DELIMITER) != -1) {
					throw new CsvDbException(c+" contains illegal character: " + DELIMITER);
				}
				if (columnSet.contains(c)) {
					throw new CsvDbException("duplicate column name: " + c);
				}
				columnSet.add(c);
			}
			return new DbDef(columnSet);			
		}

		public String getName() {
			StringBuilder sb = new StringBuilder();
			for (String c : columns) {
				sb.append(c).append(DELIMITER);
			}
			sb.setLength(sb.length() - 1);
			return sb.toString();
		}

		public int getColumnCount() {
			return columns.size();
		}

		public SortedSet<String> getColumnNames() {
			return new TreeSet<String>(columns);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((columns == null) ? 0 : columns.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof DbDef))
				return false;
			DbDef other = (DbDef) obj;
			if (columns == null) {
				if (other.columns != null)
					return false;
			} else if (!columns.equals(other.columns))
				return false;
			return true;
		}


	}

	/**
	 * Carries either a validation message or an IOException from file writes.
	 */
	public static class CsvDbException extends Exception {

		public CsvDbException(String msg) {
			super(msg);
		}

		public CsvDbException(IOException cause) {
			super(cause);
		}

	}

}
