package com.taltevel.helper.expand;

import com.taltevel.helper.expand.hook.LogoutHook;

/**
 * Registry of the hooks told after a logout.
 */
public interface LogoutObservable {
	void addLogout(LogoutHook hook);
	void removeLogout(LogoutHook hook);
	/**
	 * Reaches only the hooks added and not yet removed.
	 */
	void notifyLogout();
}
