/*
 * One edge of the state machine, made of an event, a source state, a target state and an internal
 * flag. Each new transition is also added to a per-thread pending list, which drainPending returns
 * and clears. Sources are set after construction, by State.build or withSources. Equality and
 * hashing use only event and source, so two transitions from one state on one event are duplicates
 * whatever their targets.
 */
package com.oblevex.justinmobile.obscured;

import java.util.ArrayList;
import java.util.List;

public final class Transition
{
	private static ThreadLocal<List<Transition>> threadTransitions = new ThreadLocal<List<Transition>>();

	private StateType stateFrom;
	private EventType event;
	private boolean internal;
	/** The state this transition leads to */
	private StateType stateTo;

	protected Transition(EventType incomingEvent, StateType destinationState, boolean internal)
	{
		this.event = incomingEvent;
		this.stateTo = destinationState;
		this.internal =internal;
		registerPending(this);
	}

	protected static List<Transition> drainPending()
	{
		List<Transition> trans = threadTransitions.get();
		// Removing the entry makes the next transition on this thread start a new list; if none
		// was created since the last drain, this returns null.
		threadTransitions.remove();
		return trans;
	}

	private static void registerPending(Transition transition)
	{
		List<Transition> trans = threadTransitions.get();
		if (trans == null)
		{
			trans = new ArrayList<Transition>();
			threadTransitions.set(trans);
		}
		trans.add(transition);
	}

	protected EventType getEvent()
	{
		return event;
	}

	protected StateType getStateFrom()
	{
		return stateFrom;
	}

	public Transition withSources(Transition... transitions)
	{
		for (Transition transition : transitions)
		{
			// Chains steps: each listed transition starts from this transition's target state.
			transition.setStateFrom(stateTo);
		}
		return this;
	}

	protected void setStateFrom(StateType stateFrom)
	{
		this.stateFrom = stateFrom;
	}

	protected boolean isInternal()
	{
		return internal;
	}

	protected StateType getStateTo()
	{
		return stateTo;
	}
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || this.getClass() != o.getClass())
		{
			return false;
		}

		Transition that = (Transition) o;
		if (!event.equals(that.event))
		{
			return false;
		}
		if (!stateFrom.equals(that.stateFrom)) { return false; }

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = event.hashCode();
		result = 31 * result + (stateFrom.hashCode());
		return result;
	}
	
	

	@Override
	public String toString()
	{
		return "Transition{" + "event=" + event + ", stateFrom=" + stateFrom + ", stateTo=" + stateTo + '}';
	}
}
