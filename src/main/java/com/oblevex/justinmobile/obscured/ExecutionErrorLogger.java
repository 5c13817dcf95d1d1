/*
 * Reports state execution errors by building a message from the failed state, the event if there
 * was one, and the context, then logging it at debug level instead of rethrowing.
 */
package com.oblevex.justinmobile.obscured;

/**
 * Basic {@link ErrorHandler} implementation that generates a log trace instead of throwing the error.
 */
public class ExecutionErrorLogger implements ErrorHandler
{
    private Logger log;

    public ExecutionErrorLogger()
    {
        log = LoggerFactory.getLogger(ExecutionErrorLogger.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleError(StateExecutionException stateException, StateContext context)
    {
        String message = "Execution Error in StateHolder [" + stateException.getState() + "] ";
        if (stateException.getEvent() != null)
        {
            message += "on EventHolder [" + stateException.getEvent() + "] ";
        }

        message += "with Context [" + stateException.getContext() + "] ";
        // Wrapping keeps the original exception as the cause, so the debug trace shows its stack
        // beneath the built message.
        Exception ex = new Exception(message, stateException);

        log.debug("Error", ex);
    }

}
