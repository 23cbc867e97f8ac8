/*
 * Forwards each proxied call to one delegate. Every registered interceptor's before hook runs
 * first, in the order the interceptors were added, and each after hook runs once the call returns.
 * If the delegate throws, no after hook runs.
 */
package com.raldenor.client.aop;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class JSInvocationHandler implements InvocationHandler {

	private final Object _delegated;
	private final List<Interceptor> _interceptors = new ArrayList<Interceptor>();
	
	public JSInvocationHandler(Object delegated) {
		this._delegated = delegated;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object o = null;
		
		for (Interceptor interceptor : _interceptors) {
			interceptor.before();
		}
		
		try {
			o = method.invoke(_delegated, args);
		} catch (InvocationTargetException ex) {
			// Unwraps the reflective wrapper so that callers of the proxy see the delegate's own
			// exception.
			throw ex.getCause();
		}
		
		for (Interceptor interceptor : _interceptors) {
			interceptor.after();
		}
		
		return o;
	}
	
	public void addInterceptor(Interceptor interceptor) {
		_interceptors.add(interceptor);
	}
	
	public void removeInterceptor(Interceptor interceptor) {
		_interceptors.remove(interceptor);
	}
	
	/**
	 * Removes by position, so an index outside the list throws IndexOutOfBoundsException.
	 */
	public void removeInterceptor(int index) {
		_interceptors.remove(index);
	}
}
