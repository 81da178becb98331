/*
 * Plain holder of an event code and its payload, handed to listeners.
 */
package com.model;

public class EventMessage {
	public int what;
	public Object obj;

	public EventMessage(int what, Object obj) {
		this.what = what;
		this.obj = obj;
	}
}
