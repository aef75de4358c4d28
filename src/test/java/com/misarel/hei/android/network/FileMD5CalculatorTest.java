/*
 * Shows that calculateFileMD5 does not hash the whole of a large file. In a 3 MiB file of zeros,
 * changing a middle byte leaves the hash as it was, while changing the last byte changes it. A
 * path that does not exist gives an empty string.
 */
package com.misarel.hei.android.network;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class FileMD5CalculatorTest {

    @Test
    public void largeFilesHashOnlyTheirFirstAndLastMegabyte() throws Exception {
        File file = File.createTempFile("md5", ".bin");
        file.deleteOnExit();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(3 * 1024 * 1024);
        }
        String before = FileMD5Calculator.calculateFileMD5(file.getPath());
        // Offset 1572864 lies between the end of the first megabyte (1048576) and the start of the
        // last (2097152), so it falls outside both hashed parts.
        writeByte(file, 3 * 1024 * 1024 / 2);
        assertEquals(before, FileMD5Calculator.calculateFileMD5(file.getPath()));
        // Offset 3145727 is the file's last byte, inside the last megabyte.
        writeByte(file, 3 * 1024 * 1024 - 1);
        assertNotEquals(before, FileMD5Calculator.calculateFileMD5(file.getPath()));
        assertEquals("", FileMD5Calculator.calculateFileMD5(file.getPath() + ".missing"));
    }

    private static void writeByte(File file, long at) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(at);
            raf.write(1);
        }
    }
}
