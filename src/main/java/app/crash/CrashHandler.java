package app.crash;

import com.eltenex.mtshchildside.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Default uncaught-exception handler: appends the trace to crash.log in the app's files dir, then
 * hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            File file = new File(MyApplication.getInstance().getFilesDir(), "crash.log");
            PrintWriter writer = new PrintWriter(new FileWriter(file, true));
            writer.println(new Date() + " " + thread.getName());
            throwable.printStackTrace(writer);
            writer.close();
        } catch (Exception ignored) {
            // the crash itself goes on to the previous handler
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
