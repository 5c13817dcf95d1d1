/*
 * Keeps at most one callback per key and dispatches notifications by building a key, looking it up
 * and casting the hit to the interface its kind expects. Transition, state-enter and state-leave
 * dispatches run the specific callback first and then the catch-all one keyed with null event and
 * state. Each registered callback must implement the interface its type is cast to, or dispatch
 * throws ClassCastException.
 */
package com.oblevex.justinmobile.obscured;

import com.google.common.collect.Maps;

import java.util.Map;

class CallbackRegistry
{
	/**
	 * Registering again with an equal key replaces the earlier callback.
	 */
	private Map<CallbackKey, StateCallback> callbacks = Maps.newHashMap();
	
	public void dispatchTransition(EventType event, StateType stateFrom, StateType stateTo, StateContext context)
			throws ProcessException
	{
		// Event triggers are looked up with a null state, so an EVENT_TRIGGER registered with a
		// state never matches here.
		CallbackKey k = new CallbackKey(CallbackType.EVENT_TRIGGER, event, null);
		StateCallback cb = callbacks.get(k);
		if (cb != null)
		{
			((StateAction) cb).execute(context);
		}

		k = new CallbackKey(CallbackType.ANY_EVENT_TRIGGER, null, null);
		cb = callbacks.get(k);
		if (cb != null)
		{
			((TransitionHandler) cb).onTransition(event, stateFrom, stateTo, context);
		}

	}

	public void register(CallbackType type,StateType state, EventType event, StateCallback callback)
	{
		// register takes state before event, while the key takes event before state.
		callbacks.put(new CallbackKey(type, event, state), callback);
	}

	public void dispatchStateEnter(StateType state,
			StateContext stateful) throws ProcessException
	{
		CallbackKey k = new CallbackKey(CallbackType.STATE_ENTER, null, state);
		StateCallback cb = callbacks.get(k);
		if (cb != null)
		{
			((StateAction) cb).execute(stateful);
		}

		k = new CallbackKey(CallbackType.ANY_STATE_ENTER, null, null);
		cb = callbacks.get(k);
		if (cb != null)
		{
			((StateListener) cb).onStateEntered(state, stateful);
		}
	}

	
	public void dispatchError(StateExecutionException error)
	{
		CallbackKey k = new CallbackKey(CallbackType.ERROR, null, null);
		StateCallback cb = callbacks.get(k);
		if (cb != null)
		{
			((ErrorHandler) cb).handleError(error, error.getContext());
		}
	}

	public void dispatchStateLeave(StateType state,
			StateContext stateful) throws ProcessException
	{
		CallbackKey k = new CallbackKey(CallbackType.STATE_LEAVE, null, state);
		StateCallback cb = callbacks.get(k);
		if (cb != null)
		{
			((StateAction) cb).execute(stateful);
		}

		k = new CallbackKey(CallbackType.ANY_STATE_LEAVE, null, null);
		cb = callbacks.get(k);
		if (cb != null)
		{
			((StateListener) cb).onStateEntered(state, stateful);
		}
	}
	
	public void dispatchFinalState(StateType state, StateContext context)
	{
		// The key ignores the state, so one callback serves every final state and gets the state
		// as an argument.
		CallbackKey k = new CallbackKey(CallbackType.FINAL_STATE, null, null);
		StateCallback cb = callbacks.get(k);
		if (cb != null)
		{
			((StateListener) cb).onStateEntered(state, context);
		}
		
	}
	
}
