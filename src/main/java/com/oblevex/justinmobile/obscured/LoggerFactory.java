package com.oblevex.justinmobile.obscured;

/**
 * This class is responsible for resolving the {@link Logger} implementation.
 */
public abstract class LoggerFactory {

    /**
     * Resolves a logger named by the tag derived from the class.
     */
    public static Logger getLogger(Class clazz) {
        return getLogger(LogTags.tagOf(clazz));
    }

    /**
     * Always returns a fresh NullLogger, whatever the name, so all logging through this factory is
     * discarded.
     */
    public static Logger getLogger(String name) {
        return new NullLogger();
    }
}
