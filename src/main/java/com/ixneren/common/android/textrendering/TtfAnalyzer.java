/*
 * Reads the full font name from a TrueType font file and caches it by file path. getTtfFontName
 * opens the file into the shared file field, checks the version tag, walks the table directory to
 * the name table, loads that table into memory and scans its records for a platform 1 entry with
 * name id 4. readByte, readWord and readDword read big-endian values from the open file, while
 * getWord reads them from the loaded table bytes. The file field holds a file only during one call
 * and is closed and cleared in the finally block.
 */
package com.ixneren.common.android.textrendering;

import com.ixneren.common.android.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class TtfAnalyzer {
    private static final String TAG = "TtfAnalyzer";

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static TtfAnalyzer singleton;

    private RandomAccessFile file;
    /**
     * Only successful lookups are cached; a file that yields null is opened and parsed again on
     * every call.
     */
    private Map<String, String> fontNameByFilePath = new HashMap<>();

    private TtfAnalyzer() {

    }

    public static TtfAnalyzer getInstance() {
        if (singleton == null) {
            singleton = new TtfAnalyzer();
        }

        return singleton;
    }

    public String getTtfFontName(String filename) {

        // 1. Check the cache for the font name first
        String fontName = fontNameByFilePath.get(filename);
        if (fontName != null) {
            return fontName;
        }


        // 2. If not in cache read the font name from the file's 'name' table

        try {

            file = new RandomAccessFile(filename, "r");

            int tag = readDword();

            // Any other version tag ends parsing and returns null, and nothing is cached.
            if (tag != 0x74727565 && tag != 0x00010000) {
                return null;
            }

            int numTables = readWord();
            readWord();	//SearchRange
            readWord();	//EntrySelector
            readWord();	//RangeShift

            // Goes to table section
            for (int i = 0; i < numTables; i++) {
                // Each directory entry is 16 bytes: tag, checksum, offset and length, each read as
                // a 32-bit big-endian value.
                tag = readDword();  //Table name

                readDword();//checkSum
                int offset = readDword();
                int length = readDword();

                if (tag == 0x6e616d65) {
                    // readDword returns a negative int when the top byte is 0x80 or more, and
                    // offset < 0 rejects that case. The long cast keeps offset + length from
                    // wrapping before it is compared with the file length. At least 6 bytes are
                    // needed to hold the three header words.
                    if (length < 6 || offset < 0 || (long) offset + length > file.length()) {
                        return null;
                    }
                    byte name[] = new byte[length];
                    file.seek(offset);
                    read(name);

                    int count = getWord(name, 2);
                    int string_offset = getWord(name, 4);
                    for (int j = 0; j < count; j++) {
                        // Records are 12 bytes each and start at byte 6, so record j spans bytes 6
                        // + 12j up to 6 + 12j + 12. For example, j = 2 covers bytes 30 to 41, and
                        // a table too short to hold that record ends the scan.
                        if (6 + j * 12 + 12 > name.length) {
                            break;
                        }
                        int platform_id = getWord(name, 6 + j * 12);

                        // In each record, word 0 is the platform id and the word at +6 is the name
                        // id; only a record with platform 1 and name id 4 is accepted.
                        if (getWord(name, 6 + j * 12 + 6) == 0x0004 && platform_id == 1) { // MAC
                            length = getWord(name, 6 + j * 12 + 8);  /* length */
                            offset = getWord(name, 6 + j * 12 + 10); /* offset */

                            // Record offsets are relative to string_offset. The string is used
                            // only if it lies wholly inside the loaded table; otherwise the scan
                            // moves on to the next record.
                            if (offset + string_offset >= 0 && offset + string_offset + length <= name.length) {
                                // The bytes are decoded with the platform's default charset.
                                fontName = new String(name, offset + string_offset, length); //name_id 4 : full name

                                fontNameByFilePath.put(filename, fontName);
                                return fontName;
                            }
                        }
                    }

                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Can't read fonts", e);
        } finally {
            // Always release the file handle
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    Log.e(TAG, "error closing font file: ", e);
                }
                file = null;
            }
        }


        return null;
    }

    private int readByte() throws IOException {
        // file.read() returns -1 at end of file, which masks to 0xFF, so reading past the end
        // yields 0xFF bytes instead of throwing.
        return file.read() & 0xFF;
    }

    private int readWord() throws IOException {
        int b1 = readByte();
        int b2 = readByte();

        return b1 << 8 | b2;
    }

    private int readDword() throws IOException {
        int b1 = readByte();
        int b2 = readByte();
        int b3 = readByte();
        int b4 = readByte();

        return b1 << 24 | b2 << 16 | b3 << 8 | b4;
    }

    private void read(byte[] bytes) throws IOException {
        // A short read throws an IOException, which getTtfFontName catches and logs before
        // returning null.
        if (file.read(bytes) != bytes.length) {
            throw new IOException();
        }
    }

    private static int getWord(byte buff[], int begin) {
        // Masking with 0xFF keeps each byte unsigned, so the result is between 0 and 65535;
        // callers check the bounds before calling.
        int b1 = buff[begin] & 0xFF;
        int b2 = buff[begin + 1] & 0xFF;

        return b1 << 8 | b2;
    }
}
