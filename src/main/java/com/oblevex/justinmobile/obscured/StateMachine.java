package com.oblevex.justinmobile.obscured;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Runs the transitions built by State: an event moves a context from its state to the transition's
 * target, running the leave, event and enter actions through the executor.
 */
public class StateMachine
{
	private final StateType startState;
	private final Map<StateType, List<Transition>> transitions = new HashMap<StateType, List<Transition>>();
	private final CallbackRegistry callbacks = new CallbackRegistry();
	/**
	 * Actions run through this executor, not on the caller's thread, unless the executor runs them
	 * inline.
	 */
	private Executor executor = new DefaultHandler();

	public StateMachine(StateType startState)
	{
		this.startState = startState;
		// Registered first, so every dispatched error has at least one listener.
		callbacks.register(CallbackType.ERROR, null, null, new ExecutionErrorLogger());
	}

	public StateType getStartState()
	{
		return startState;
	}

	/**
	 * Takes every transition this thread built since the last drain. Postponing events that have
	 * no transition is not supported, so the flag only names the caller's intent.
	 */
	void configure(boolean allowIncomingPostponed)
	{
		// A null result and an empty list both leave the table unchanged.
		List<Transition> pending = Transition.drainPending();
		if (pending == null)
		{
			return;
		}
		for (Transition transition : pending)
		{
			// Transitions without a source state are dropped without notice.
			if (transition.getStateFrom() == null)
			{
				continue;
			}
			List<Transition> fromState = transitions.get(transition.getStateFrom());
			if (fromState == null)
			{
				fromState = new ArrayList<Transition>();
				transitions.put(transition.getStateFrom(), fromState);
			}
			// Insertion order is match order. find returns the first match, so an earlier
			// transition shadows a later one for the same event.
			fromState.add(transition);
		}
	}

	private Transition find(StateType state, EventType event)
	{
		List<Transition> fromState = transitions.get(state);
		if (fromState != null)
		{
			EventPredicate predicate = new EventPredicate(event);
			for (Transition transition : fromState)
			{
				if (predicate.apply(transition))
				{
					return transition;
				}
			}
		}
		return null;
	}

	public boolean canHandle(EventType event, StateContext context)
	{
		return find(context.getState(), event) != null;
	}

	/**
	 * Binds the context and puts it in the start state, running that state's enter actions when
	 * asked to.
	 */
	public void start(boolean enterInitialState, final StateContext context)
	{
		context.setStateMachine(this);
		context.setState(startState);
		if (enterInitialState)
		{
			// The enter actions run later through the executor, so the context is already in the
			// start state when start returns.
			executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						callbacks.dispatchStateEnter(startState, context);
					}
					catch (ProcessException e)
					{
						callbacks.dispatchError(new StateExecutionException(startState, null, e, e.getMessage(), context));
					}
				}
			});
		}
	}

	/**
	 * Throws when the context's state has no transition for the event; otherwise the transition
	 * runs through the executor, so an event fired by an action waits until that action returns.
	 */
	public void process(final EventType event, final StateContext context) throws ProcessException
	{
		// The source state is read when the event is accepted, not when the transition runs. Two
		// events queued back to back are both matched against the same state.
		final StateType from = context.getState();
		final Transition transition = find(from, event);
		if (transition == null)
		{
			throw new ProcessException("No transition for event " + event + " in state " + from);
		}
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				StateType to = transition.getStateTo();
				try
				{
					// An internal transition runs only its event actions and skips the leave and
					// enter actions.
					if (!transition.isInternal())
					{
						callbacks.dispatchStateLeave(from, context);
					}
					callbacks.dispatchTransition(event, from, to, context);
					// The state changes after the event actions, so those actions still see the
					// source state. If one throws, the state stays at the source.
					context.setState(to);
					if (!transition.isInternal())
					{
						callbacks.dispatchStateEnter(to, context);
					}
				}
				catch (ProcessException e)
				{
					// The reported state is the source when a leave or event action failed, and
					// the target when an enter action failed.
					callbacks.dispatchError(new StateExecutionException(context.getState(), event, e, e.getMessage(), context));
				}
			}
		});
	}

	public void onState(StateType state, StateAction action)
	{
		callbacks.register(CallbackType.STATE_ENTER, state, null, action);
	}

	public void onStateExit(StateType state, StateAction action)
	{
		callbacks.register(CallbackType.STATE_LEAVE, state, null, action);
	}

	public void onEvent(EventType event, StateAction action)
	{
		callbacks.register(CallbackType.EVENT_TRIGGER, null, event, action);
	}

	/**
	 * Only work submitted after this call uses the new executor.
	 */
	public void setDefaultHandler(Executor executor)
	{
		this.executor = executor;
	}
}
