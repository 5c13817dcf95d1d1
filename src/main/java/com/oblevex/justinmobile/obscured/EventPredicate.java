/*
 * Guava predicate that keeps transitions whose event is the same instance as the given one,
 * compared by identity rather than equals.
 */
package com.oblevex.justinmobile.obscured;

import com.google.common.base.Predicate;

final class EventPredicate implements Predicate<Transition>
{
	private EventType event;

	EventPredicate(EventType event)
	{
		this.event = event;
	}

	public boolean matchesEvent(Transition tran)
	{
		return tran.getEvent() == event;
	}

	@Override
	public boolean apply(Transition transition)
	{
		return matchesEvent(transition);
	}
}
