package com.oblevex.justinmobile.obscured;

/**
 * Represents a callback type for handling transitions between states.
 */
public interface TransitionHandler extends StateCallback
{

    /**
     * Handles a transition between two states.
     *
     * @param via   The {@link EventType} that triggered the transition.
     * @param from  The {@link StateType} from which the transition starts.
     * @param to    The destination {@link StateType}.
     * @param context   The {@link StateContext} the transition runs on.
     * @see StateContext
     */
    void onTransition(EventType via, StateType from, StateType to, StateContext context);
}
