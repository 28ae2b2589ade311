package com.wellavan.dhcloud;

/**
 * Outcome of a payment: E000 paid, E006 no connection, or the server's statusCode, with its message.
 */
public class PayResponse {

	public String code;
	public String message;
}
