package app.apk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the zip archive comment of a package from its End Of Central Directory record.
 */
public final class ApkParser {
    private static final int EOCD_SIZE = 22;

    /**
     * The comment as ApkInfo; null when the file can't be read or has no comment.
     */
    public static ApkInfo parse(File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long length = raf.length();
            if (length < EOCD_SIZE) {
                return null;
            }
            // the record is at most 22 bytes plus a 65535-byte comment from the end
            int size = (int) Math.min(length, EOCD_SIZE + 0xFFFF);
            byte[] buf = new byte[size];
            raf.seek(length - size);
            raf.readFully(buf);
            for (int i = size - EOCD_SIZE; i >= 0; i--) {
                // signature 0x06054b50, little endian
                if (buf[i] == 0x50 && buf[i + 1] == 0x4b && buf[i + 2] == 0x05 && buf[i + 3] == 0x06) {
                    int commentLength = (buf[i + 20] & 0xff) | ((buf[i + 21] & 0xff) << 8);
                    // a real record's comment runs exactly to the end of the file
                    if (i + EOCD_SIZE + commentLength != size) {
                        continue;
                    }
                    if (commentLength == 0) {
                        return null;
                    }
                    return new ApkInfo(new String(buf, i + EOCD_SIZE, commentLength, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
