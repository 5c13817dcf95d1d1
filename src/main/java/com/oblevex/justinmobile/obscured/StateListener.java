package com.oblevex.justinmobile.obscured;

/**
 * <p>
 * This interface indicates that an actor is able to listen to state changes.
 * </p>
 */
public interface StateListener extends StateCallback
{
    /**
     * Triggered when a state is entered.
     *
     * @param stateType The target {@link StateType}.
     * @param context   The {@link StateContext} concerned with the state transition.
     */
    void onStateEntered(StateType stateType, StateContext context);
}
