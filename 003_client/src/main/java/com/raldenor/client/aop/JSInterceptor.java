/*
 * Calls the JavaScript functions named by the applet's beforeLogin and afterLogin parameters
 * around a proxied call. Both hooks pass the same argument list, which stays across calls until
 * setArgs replaces it.
 */
package com.raldenor.client.aop;

import com.raldenor.client.AppletClient;
import com.raldenor.client.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JSInterceptor implements Interceptor {
	private static final AppletClient _applet = AppletClient.getAppletClient();
	private final String _jsBeforeMethod;
	private final String _jsAfterMethod;
	private List<Object> _args = new ArrayList<Object>();
	
	public JSInterceptor() {
		_jsBeforeMethod = _applet.getStringParameter("beforeLogin");
		_jsAfterMethod = _applet.getStringParameter("afterLogin");
	}
		
	@Override
	public void addArgs(Object ... args) {
		_args.addAll(Arrays.asList(args));
	}
	
	@Override
	public void after() {
		callJS(_jsAfterMethod, _args);
	}
	
	@Override
	public void before() {
		callJS(_jsBeforeMethod, _args);
	}
	
	@Override
	public void setArgs(Object ... args) {
		// Clearing first makes setArgs replace the list, while addArgs on its own appends to the
		// earlier arguments.
		_args.clear();
		addArgs(args);
	}

	private void callJS(final String jsMethod, final List<Object> args) {
		Util.callJS(jsMethod, args);
	}
}
