/*
 * Holds per-run data for a StateMachine: the current state, the machine that events are forwarded
 * to, and a one-shot finished flag with a latch. Each instance takes an identity made of a number
 * from a counter shared by all contexts and its class's simple name. Equality and hashing use only
 * that identity. setStateMachine must be called before handleEvent, fire or canHandle.
 */
package com.oblevex.justinmobile.obscured;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class StateContext implements Serializable
{
	static
	{
		LogTags.tagOf(StateContext.class);
	}

	/**
	 * Numbers all instances as they are constructed.
	 */
	private static final AtomicLong nextId = new AtomicLong(1);

	private StateMachine stateMachine;
	private StateType state;
	private final AtomicBoolean finished = new AtomicBoolean(false);
	private final CountDownLatch doneLatch = new CountDownLatch(1);
	private final String identity;

	public StateContext()
	{
		// With the default generateId, the third context built of a class named ProtocolContext
		// gets the identity "3:ProtocolContext".
		this.identity = generateId() + ":" + this.getClass().getSimpleName();
	}

	protected long generateId()
	{
		return nextId.getAndIncrement();
	}

	public StateType getState()
	{
		return state;
	}

	protected void setStateMachine(StateMachine machine)
	{
		this.stateMachine = machine;
	}

	/**
	 * Passes the event to the state machine.
	 */
	public void handleEvent(EventType event) throws ProcessException
	{
		stateMachine.process(event, this);
	}

	/**
	 * Like handleEvent, but answers false instead of throwing when the machine cannot take the
	 * event in the current state.
	 */
	public boolean fire(EventType event)
	{
		try
		{
			handleEvent(event);
			return true;
		}
		catch (ProcessException e)
		{
			// Any ProcessException, whatever its cause, is turned into false.
			return false;
		}
	}

	public void setState(StateType state)
	{
		this.state = state;
	}

	public boolean isFinished()
	{
		return finished.get();
	}

	public boolean canHandle(EventType event)
	{
		return stateMachine.canHandle(event, this);
	}

	/**
	 * A second call changes nothing, because the flag stays true and counting down a released
	 * latch has no effect.
	 */
	protected void markFinished(){
		finished.set(true);
		doneLatch.countDown();
	}
	
	void onEvent(EventType event)
	{
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;
		StateContext other = (StateContext) o;
		return this.identity.equals(other.identity);
	}

	@Override
	public int hashCode()
	{
		return identity.hashCode();
	}

	@Override
	public String toString()
	{
		return identity;
	}

}
