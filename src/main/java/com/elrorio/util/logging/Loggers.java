package com.elrorio.util.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers for {@link Logger}s.
 */
public class Loggers {

    /**
     * Sets the level of the given logger and of each of its handlers.
     *
     * @param logger    logger
     * @param level     new level
     */
    public static void setLevel(Logger logger, Level level) {
        logger.setLevel(level);
        // Only handlers attached to this logger are changed. Parent handlers that also receive its
        // records keep their own level.
        for (Handler handler : logger.getHandlers()) {
            handler.setLevel(level);
        }
    }

    private Loggers() {
    }
}
