package com.raldenor.client;

import java.security.PrivilegedAction;

/**
 * PrivilegedAction whose run returns null; the AppletClient given to the constructor is not kept.
 */
final class GrantAccessAction implements PrivilegedAction {

	GrantAccessAction(AppletClient client) {
	}

	@Override
	public final Object run() {
		return null;
	}
}
