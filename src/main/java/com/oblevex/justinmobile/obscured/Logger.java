package com.oblevex.justinmobile.obscured;

import android.support.annotation.NonNull;

/**
 * A logger interface that is not tied to any specific logging implementation.
 */
public interface Logger {
    /**
     * Callers must pass non-null messages and throwables to every method here.
     */
    void info(@NonNull String message);

    void info(@NonNull String message, @NonNull Throwable ex);

    void warn(@NonNull String message);

    void debug(@NonNull String message);

    void debug(@NonNull String message, @NonNull Throwable ex);

    void error(@NonNull String message);
}
