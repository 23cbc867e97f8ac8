package com.raldenor.client;

import java.security.PrivilegedAction;

/**
 * A privileged action that does nothing and returns null; the client argument is ignored.
 */
final class EmptyPrivilegedAction implements PrivilegedAction
{   
    EmptyPrivilegedAction(AppletClient client)
    {
    }

	@Override
    public final Object run()
    {
        return null;
    }
}
