/*
 * Fluent entry for building a StateMachine: startingAt fixes the start state, forEvent gives
 * transition builders, and build marks each given transition as leaving the start state before
 * configuring and returning the machine.
 */
package com.oblevex.justinmobile.obscured;

public class State
{
	private StateMachine machine;

	private State(StateType startState)
	{
		machine = new StateMachine(startState);
	}

	public static TransitionBuilder forEvent(EventType event)
	{
		return new TransitionBuilder(event);
	}

	public static State startingAt(StateType startState)
	{
		return new State(startState);
	}

	public StateMachine build(boolean allowIncomingPostponed, Transition... transitions)
	{
		for (Transition tr : transitions)
		{
			tr.setStateFrom(machine.getStartState());
		}
		machine.configure(allowIncomingPostponed);
		return machine;
	}

	public StateMachine buildDefault(Transition... transitions)
	{
		return build(false, transitions);
	}
}
