/*
 * Hooks that a proxy runs around a delegated call, plus the arguments the hooks use.
 */
package com.raldenor.client.aop;

public interface Interceptor {
	public void before();
	public void after();
	public void addArgs(Object ... args);
	public void setArgs(Object ... args);
}
