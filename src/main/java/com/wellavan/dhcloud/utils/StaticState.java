/*
 * Holds one process-wide int, shared by any code reading StaticState.value.
 */
package com.wellavan.dhcloud.utils;

public class StaticState {

	public static int value;
}
