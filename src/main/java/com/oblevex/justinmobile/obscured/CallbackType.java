/*
 * Callback kinds that, with event and state, form registry lookup keys.
 */
package com.oblevex.justinmobile.obscured;

public enum CallbackType
{
	EVENT_TRIGGER, ANY_EVENT_TRIGGER, STATE_ENTER, ANY_STATE_ENTER, STATE_LEAVE, ANY_STATE_LEAVE, FINAL_STATE, ERROR;
}
