package com.wellavan.dhcloud;

/**
 * A share made from the payment screens; type names where it went.
 */
public class ShareInfo {

	public String type;
}
