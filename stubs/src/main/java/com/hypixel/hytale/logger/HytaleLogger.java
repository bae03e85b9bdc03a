// Stand-in for the game server's plug-in API, not the real server: only what FenmenexHUD uses.
package com.hypixel.hytale.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Hands log lines on to java.util.logging. */
public final class HytaleLogger {
    private final Logger logger;

    private HytaleLogger(Logger logger) {
        this.logger = logger;
    }

    public static HytaleLogger forEnclosingClass() {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        return new HytaleLogger(Logger.getLogger(caller.getName()));
    }

    public Api atInfo() {
        return new Api(logger, Level.INFO, null);
    }

    public Api atWarning() {
        return new Api(logger, Level.WARNING, null);
    }

    public record Api(Logger logger, Level level, Throwable cause) {
        public Api withCause(Throwable throwable) {
            return new Api(logger, level, throwable);
        }

        public void log(String message) {
            logger.log(level, message, cause);
        }
    }
}
