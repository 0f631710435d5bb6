/*
 * Checks ApkUtils.getApkPathOrDefault by pointing the application's sourceDir at three files in
 * turn: a zip with a comment, a zip without one, and a path where no file exists. The expected
 * result is the zip comment when it is present and the given default in the other two cases.
 */
package app.apk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApkUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void returnsThePackagesCommentElseTheDefault() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The comment holds non-ASCII characters, so this also checks that they are read back as
        // the same text.
        context.getApplicationInfo().sourceDir = apk("渠道=school").getPath();
        assertEquals("渠道=school", ApkUtils.getApkPathOrDefault(context, "default"));
        context.getApplicationInfo().sourceDir = apk(null).getPath();
        assertEquals("default", ApkUtils.getApkPathOrDefault(context, "default"));
        // A file that does not exist must give the default rather than throw.
        context.getApplicationInfo().sourceDir = new File(folder.getRoot(), "missing.apk").getPath();
        assertEquals("default", ApkUtils.getApkPathOrDefault(context, "default"));
    }

    private File apk(String comment) throws Exception {
        File file = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // One small entry is enough to make a complete zip whose end record carries the
            // comment.
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
            // A null comment leaves the archive with an empty comment, which gives the default
            // case.
            out.setComment(comment);
        }
        return file;
    }
}
