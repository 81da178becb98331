/*
 * Holds a shared numeric constant for a consultation type.
 */
package com.model;

public class DefineHandler {

	/** 在线咨询：入学办理 */
	public static final int QAType_RXBL = 1;
}
