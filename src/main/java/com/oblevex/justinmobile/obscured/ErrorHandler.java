package com.oblevex.justinmobile.obscured;

/**
 * Represents a callback type for handling state execution errors.
 */
public interface ErrorHandler extends StateCallback
{

    /**
     * Handle the given error that occurred during state processing.
     * @param stateException The {@link StateExecutionException} to be handled.
     * @param context   The {@link StateContext} where the error occurred.
     * @see StateContext
     */
    void handleError(StateExecutionException stateException, StateContext context);

}
