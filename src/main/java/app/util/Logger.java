/*
 * Static logging entry points: debug and info forward their content under the fixed title GLog to
 * writeDebug and write, while the other methods take a caller-given title.
 */
package app.util;

public class Logger {

    private static LogSink logSink = null;

    public static void debug(String content) {
        writeDebug("GLog", content);
    }

    public static void info(String content) {
        write("GLog", content);
    }

    public static void write(String title, String content) {

    }

    public static void warn(String title, String content) {

    }

    public static void writeDebug(String title, String content) {

    }

    public static void exception(String title, Exception e) {

    }

    public static void error(String title, String errorContent) {

    }
}
