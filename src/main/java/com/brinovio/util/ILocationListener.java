/*
 * Callback contract with two argument-free notifications: notifyLocation and notifyLocationAddr.
 */
package com.brinovio.util;

public interface ILocationListener {
	public void notifyLocation();
	public void notifyLocationAddr();
}
