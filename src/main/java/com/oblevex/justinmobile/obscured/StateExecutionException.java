package com.oblevex.justinmobile.obscured;

/**
 * Exception wrapping an error raised while processing a state.
 */
public class StateExecutionException extends Exception
{

    private StateType state;

    private EventType event;

    private StateContext context;

    public StateExecutionException(StateType state, EventType event, Exception exception, String message, StateContext context)
    {
        // The wrapped exception becomes the cause, so its stack trace stays reachable through
        // getCause().
        super(message, exception);
        this.state = state;
        // May be null when the error did not arise while handling an event; the error logger
        // checks for this.
        this.event = event;
        this.context = context;
    }

    /**
     * Getter for the {@link EventType}.
     *
     * @return The {@link EventType} being processed.
     */
    public EventType getEvent()
    {
        return event;
    }

    /**
     * Getter for the {@link StateType}.
     *
     * @return The {@link StateType} at the moment the error occurred.
     */
    public StateType getState()
    {
        return state;
    }

    /**
     * Getter for the {@link StateContext}.
     *
     * @return The {@link StateContext} where the error occurred.
     */
    public StateContext getContext()
    {
        return context;
    }
}
