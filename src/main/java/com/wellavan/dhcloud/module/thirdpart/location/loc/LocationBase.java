/*
 * Declares an abstract type that has no members or behavior.
 */
package com.wellavan.dhcloud.module.thirdpart.location.loc;

public abstract class LocationBase {
}
