package com.oblevex.justinmobile.obscured;

/**
 * An action to be executed on a state.
 */
public interface StateAction<C extends StateContext> extends StateCallback
{
    /**
     * Process the operation(s) to be executed on this action state.
     * @param context The state context to be read/update data from.
     * @throws ProcessException if the action cannot be processed.
     */
    void execute(C context) throws ProcessException;
}
