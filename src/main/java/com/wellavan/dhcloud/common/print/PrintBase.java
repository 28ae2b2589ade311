/*
 * Declares an abstract base type with no members, so subclasses inherit nothing from it.
 */
package com.wellavan.dhcloud.common.print;

public abstract class PrintBase {}
