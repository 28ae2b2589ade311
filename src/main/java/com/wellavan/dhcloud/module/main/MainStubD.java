/*
 * Declares an empty abstract class with no members; it cannot be instantiated directly.
 */
package com.wellavan.dhcloud.module.main;

public abstract class MainStubD {
}
