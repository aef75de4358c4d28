/*
 * Computes a lowercase hex MD5 string for a file; FileDownload uses it to verify finished
 * downloads and to check files already at their destination. Files of at most 1 MiB are hashed
 * whole, while larger ones hash only the first 1 MiB followed by the last 1 MiB. The result
 * therefore equals a plain MD5 of the file only in the small case. Any failure, including a
 * missing file, returns an empty string instead of throwing.
 */
package com.misarel.hei.android.network;

import com.misarel.hei.android.utils.HeLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

public class FileMD5Calculator {
    public static String calculateFileMD5(String filePath) {
        try {
            File file = new File(filePath);
            long fileSize = file.length();
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 1024 * 1024 is 1048576 bytes; a missing file has length 0 and takes this branch,
            // where opening it throws and the method returns "".
            if (fileSize <= 1024 * 1024) {
                // 如果文件较小，直接读取整个文件并计算MD5
                try (InputStream inputStream = new FileInputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        md.update(buffer, 0, bytesRead);
                    }
                }
            } else {
                // 如果文件较大，分别读取前面1MB和后面1MB的数据并计算MD5
                byte[] buffer = new byte[1024];
                try (InputStream inputStream = new FileInputStream(file)) {
                    int bytesRead;
                    int totalBytesRead = 0;
                    while ((bytesRead = inputStream.read(buffer)) != -1 && totalBytesRead < 1024 * 1024) {
                        // Caps the hashed bytes at exactly 1 MiB even when a read crosses the
                        // limit.
                        int bytesToHash = Math.min(bytesRead, 1024 * 1024 - totalBytesRead);
                        md.update(buffer, 0, bytesToHash);
                        totalBytesRead += bytesToHash;
                    }
                }

                try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                    // For a 1.5 MiB file the tail starts at 0.5 MiB, so the middle 0.5 MiB is
                    // hashed twice, once in each part.
                    raf.seek(fileSize - 1024 * 1024);
                    int bytesRead;
                    int totalBytesRead = 0;
                    while ((bytesRead = raf.read(buffer)) != -1 && totalBytesRead < 1024 * 1024) {
                        int bytesToHash = Math.min(bytesRead, 1024 * 1024 - totalBytesRead);
                        md.update(buffer, 0, bytesToHash);
                        totalBytesRead += bytesToHash;
                    }
                }
            }

            // 计算最终的MD5值
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits, giving a 32-character string.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            HeLog.e("[FileDownload]", "md5 read failed", e);
            return "";
        }
    }

    public static void main(String[] args) {
        try {
            String filePath = "path/to/your/file";
            String md5 = calculateFileMD5(filePath);
            System.out.println("MD5: " + md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
