/*
 * Exercises the common library's file and text helpers against a per-test temporary folder. The
 * helpers covered are string encryption, checksummed files, the CSV store and parser, external
 * commands, zip and unzip, time-range lists, tip preferences, string joining and the in-memory
 * logger. Each test stands alone, and the TemporaryFolder rule deletes whatever a test writes.
 */
package com.ixneren.common;

import static org.junit.Assert.*;

import com.ixneren.common.checksummedfile.ChecksummedFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CommonLibraryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptionRoundTrip() throws Exception {
		StringEncryption enc = new StringEncryption("secret");
		// Non-ASCII text must survive, and a second instance built with the same password must
		// decrypt what the first produced.
		String cipher = enc.encrypt("שלום, world");
		assertNotEquals("שלום, world", cipher);
		assertEquals("שלום, world", new StringEncryption("secret").decrypt(cipher));
		try {
			// Input that is not valid ciphertext must raise StringEncryption.Exception.
			enc.decrypt("not base64!");
			fail();
		} catch (StringEncryption.Exception expected) {
		}
	}

	@Test
	public void checksummedFileDetectsTampering() throws Exception {
		String path = new File(tmp.getRoot(), "data").getPath();
		ChecksummedFile file = ChecksummedFile.createChecksummedFile(new ByteArrayInputStream("payload".getBytes()), path);
		file.verifyIntegrity();
		assertEquals("payload", FileUtil.readInputStreamAsString(file.getInputStream()));

		RandomAccessFile raf = new RandomAccessFile(path, "rw");
		// Overwrites the file's last byte in place and leaves its length unchanged, so only the
		// checksum can reveal the change.
		raf.seek(raf.length() - 1);
		raf.write('X');
		raf.close();
		try {
			// A new instance on the same path rereads the file and must reject it.
			new ChecksummedFile(path).verifyIntegrity();
			fail();
		} catch (ChecksummedFile.ChecksumException expected) {
		}
	}

	@Test
	public void csvDbAppends() throws Exception {
		CsvDb db = new CsvDb(tmp.getRoot().getPath());
		// The columns are given as name, age but are written sorted, so both the header and the
		// file name read age,name.
		CsvDb.DbDef def = CsvDb.DbDef.get(new String[] { "name", "age" });
		assertFalse(db.exists(def));
		Map<String, String> row = new HashMap<String, String>();
		// The value holds a comma and quotes, so it must be quoted with its inner quotes doubled.
		row.put("name", "Cohen, \"Dan\"");
		row.put("age", "40");
		db.append(def, row);
		row.put("name", "Levi");
		db.append(def, row);
		// create reports false when the table's file already exists.
		assertFalse(db.create(def));
		assertEquals("age,name\n40,\"Cohen, \"\"Dan\"\"\"\n40,Levi\n",
				FileUtil.readFileAsString(new File(tmp.getRoot(), "age,name.csv").getPath()));
		// A key that is not among the defined columns makes append throw.
		row.put("extra", "1");
		try {
			db.append(def, row);
			fail();
		} catch (CsvDb.CsvDbException expected) {
		}
		// buildCsvLine and parseLine round-trip a field that contains a comma and an empty last
		// field.
		assertEquals(Arrays.asList("a", "b,c", ""), CsvParser.parseLine(CsvParser.buildCsvLine(Arrays.asList("a", "b,c", ""))));
	}

	@Test
	public void csvParserEndsEmptyQuotedField() {
		// An empty quoted first field must end at its closing quote and must not swallow the
		// separator that follows.
		assertEquals(Arrays.asList("", "b", "c"), CsvParser.parseLine("\"\",b,c"));
	}

	@Test
	public void csvDbQuotesValueWithQuote() throws Exception {
		CsvDb db = new CsvDb(tmp.getRoot().getPath());
		Map<String, String> row = new HashMap<String, String>();
		row.put("name", "say \"hi\"");
		db.append(CsvDb.DbDef.get(new String[] { "name" }), row);
		assertEquals("name\n\"say \"\"hi\"\"\"\n", FileUtil.readFileAsString(new File(tmp.getRoot(), "name.csv").getPath()));
	}

	@Test
	public void systemCommand() throws Exception {
		// stderr is merged into the returned text, and the two writes may arrive in either order.
		String out = SystemCommandExecutor.runCommand(Arrays.asList("sh", "-c", "echo out; echo err >&2"), false, 10000);
		assertTrue(out, out.endsWith("out\nerr\n") || out.endsWith("err\nout\n"));
		try {
			// A non-zero exit status raises ProcessSpawnException.
			SystemCommandExecutor.runCommand(Arrays.asList("sh", "-c", "exit 3"), false, 10000);
			fail();
		} catch (SystemCommandExecutor.ProcessSpawnException expected) {
		}
		try {
			// A 300 ms limit against a ten-second sleep must time out with the same exception.
			SystemCommandExecutor.runCommand(Arrays.asList("sleep", "10"), false, 300);
			fail();
		} catch (SystemCommandExecutor.ProcessSpawnException expected) {
		}
	}

	@Test
	public void zipRoundTripAndZipSlip() throws Exception {
		File src = tmp.newFolder("src");
		FileUtil.writeToFile(new File(src, "a.txt").getPath(), "alpha");
		String zip = new File(tmp.getRoot(), "a.zip").getPath();
		// The entry is stored relative to src, so it unpacks as a.txt directly under out.
		FileUtil.zip(zip, src.getPath(), new File(src, "a.txt").getPath());
		File out = tmp.newFolder("out");
		FileUtil.unzip(zip, out.getPath());
		assertEquals("alpha", FileUtil.readFileAsString(new File(out, "a.txt").getPath()));

		String evil = new File(tmp.getRoot(), "evil.zip").getPath();
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(evil));
		// This entry name climbs out of the target with ../. Unpacking must fail with IOException
		// and write nothing next to out.
		zout.putNextEntry(new ZipEntry("../escaped.txt"));
		zout.write("x".getBytes());
		zout.close();
		try {
			FileUtil.unzip(evil, out.getPath());
			fail();
		} catch (java.io.IOException expected) {
		}
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
	}

	@Test
	public void durationsAndTips() {
		// The malformed x entry is dropped, which leaves two ranges.
		ArrayList<TimeDuration> d = TimeDuration.parseList("0-10,x,20-30");
		assertEquals(2, d.size());
		// 21-30 lies inside 20-30. 5-25 spans the gap between the two ranges, so it is not
		// contained.
		assertTrue(TimeDuration.contains(d, 21, 30));
		assertFalse(TimeDuration.contains(d, 5, 25));
		assertEquals("0-10,20-30", TimeDuration.serialize(d).toString());
		// Each range carries a value after the colon. 250 falls in 200-300 and gives 7; 150 is in
		// no range and gets the supplied default of -1.
		ArrayList<IntValueTimeDuration> v = IntValueTimeDuration.parseList("0-100:5,200-300:7");
		assertEquals(7, IntValueTimeDuration.getValueAt(v, 250, -1));
		assertEquals(-1, IntValueTimeDuration.getValueAt(v, 150, -1));

		// A and B are listed after the @v1 header. B:1 holds B off once, so the first ask returns
		// false and the second true, while A is not shown.
		TipPrefsHelper tips = TipPrefsHelper.parse("@v1,A,B:1");
		tips.addSkipCountPolicy("C", 0);
		assertFalse(tips.shouldShowTip("A"));
		assertFalse(tips.shouldShowTip("B"));
		assertTrue(tips.shouldShowTip("B"));
		tips.setTipShown("B");
		// Marking B as shown drops its count, and C is added with its 0 policy.
		assertEquals("@v1,A,B,C:0", tips.serialize());
		// The char overload on a comma-less string does not show B either.
		assertFalse(TipPrefsHelper.parse("AB").shouldShowTip('B'));
	}

	@Test
	public void joinPutsTheSeparatorBetweenStrings() {
		assertEquals("a, b", StringUtil.join(new String[] {"a", "b"}, ", "));
		// An empty array gives an empty string with no separator.
		assertEquals("", StringUtil.join(new String[0], ", "));
	}

	@Test
	public void loggerKeepsRecentMessages() {
		SystemOutLogger logger = new SystemOutLogger(SystemOutLogger.Level.WARNING);
		// Below the WARNING threshold, so the message is not kept among recent messages.
		logger.d("hidden");
		logger.w("shown <b>");
		String recent = logger.formatRecentMessages();
		assertFalse(recent.contains("hidden"));
		assertTrue(recent, recent.contains("shown"));
		try {
			// debugAssert with a false condition must throw.
			logger.debugAssert(false, "boom");
			fail();
		} catch (Throwable expected) {
		}
	}
}
