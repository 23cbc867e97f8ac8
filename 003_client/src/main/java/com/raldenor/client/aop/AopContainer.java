/*
 * Wraps an object in a dynamic proxy for one interface, so that one interceptor's before and after
 * hooks surround each interface call.
 */
package com.raldenor.client.aop;

import java.lang.reflect.Proxy;

public class AopContainer {
	public <T> T getBean(Class<T> interfaceClazz, T obj, Interceptor interceptor) {
		JSInvocationHandler aopHandler = new JSInvocationHandler(obj);
		aopHandler.addInterceptor(interceptor);
		
		return (T)Proxy.newProxyInstance(
			Thread.currentThread().getContextClassLoader(),
			new Class[] { interfaceClazz },
			aopHandler
		);
	}
}
