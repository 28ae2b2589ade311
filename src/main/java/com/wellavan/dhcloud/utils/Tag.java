/*
 * An empty interface: implementing it adds no methods, only the type itself.
 */
package com.wellavan.dhcloud.utils;

public interface Tag {
}
