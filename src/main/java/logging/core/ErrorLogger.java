package logging.core;

import timber.log.Timber;

/**
 * The app's one logging facade: errors and messages go to Timber, whose planted trees decide where
 * they end up (the app plants one that forwards to the crash reporter).
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void e(Throwable t) {
        Timber.e(t);
    }

    public static void e(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }
}
