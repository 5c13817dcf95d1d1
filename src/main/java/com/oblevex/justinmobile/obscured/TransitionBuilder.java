/*
 * Holds one event and creates transitions for it, regular or internal, to a chosen target state.
 */
package com.oblevex.justinmobile.obscured;

public class TransitionBuilder
{
	private EventType event;

	TransitionBuilder(EventType event)
	{
		this.event = event;
	}

	public Transition transition(StateType stateTo)
	{
		return new Transition(event, stateTo, false);
	}
	
	public Transition internalTransition(StateType stateTo)
	{
		return new Transition(event, stateTo, true);
	}
}
