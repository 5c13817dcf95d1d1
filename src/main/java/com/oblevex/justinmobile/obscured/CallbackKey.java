/*
 * Map key for one registered callback, made of callback type, event and state, where event and
 * state may be null and a null field equals only another null.
 */
package com.oblevex.justinmobile.obscured;

final class CallbackKey
{
	CallbackType type;
	EventType event;
	StateType state;

	CallbackKey(CallbackType type, EventType event, StateType state)
	{
		this.type = type;
		this.event = event;
		this.state = state;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || this.getClass() != o.getClass()) return false;

		CallbackKey that = (CallbackKey) o;
		if (event != null ? !event.equals(that.event) : that.event != null)
		{
			return false;
		}
		if (type != that.type) return false;
		if (state != null ? !state.equals(that.state) : that.state != null) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// The type field is hashed without a null check, so keys need a non-null type.
		int result = type.hashCode();
		result = 31 * result + (event != null ? event.hashCode() : 0);
		result = 31 * result + (state != null ? state.hashCode() : 0);
		return result;
	}
}
