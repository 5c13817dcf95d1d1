/*
 * A Logger that discards every message. LoggerFactory returns one for every class and name, so all
 * logging in these classes produces no output.
 */
package com.oblevex.justinmobile.obscured;

import android.support.annotation.NonNull;

public class NullLogger implements Logger {

    @Override
    public void info(@NonNull String message) {

    }

    @Override
    public void info(@NonNull String message, @NonNull Throwable ex) {

    }

    @Override
    public void warn(@NonNull String message) {

    }

    @Override
    public void debug(@NonNull String message) {

    }

    @Override
    public void debug(@NonNull String message, @NonNull Throwable ex) {

    }

    @Override
    public void error(@NonNull String message) {

    }
}
