package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

/**
 * Outcome of one opening attempt; retry tells whether another attempt is worthwhile.
 */
public interface ManagerCallback
{
	void onSuccess(AuditTrail auditTrail);

	/**
	 * An error with retry true may be followed by another attempt, so it need not be the final
	 * outcome.
	 */
	void onError(JustinException error, boolean retry);
}
