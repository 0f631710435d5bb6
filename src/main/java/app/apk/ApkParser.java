package app.apk;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the zip archive comment of a package.
 */
public final class ApkParser {
    /**
     * The comment as ApkInfo; null when the file can't be read or has no comment.
     */
    public static ApkInfo parse(File file) {
        try (ZipFile zip = new ZipFile(file)) {
            String comment = zip.getComment();
            return comment == null || comment.isEmpty() ? null : new ApkInfo(comment);
        } catch (IOException e) {
            return null;
        }
    }
}
