/*
 * Declares an empty abstract base class with no members.
 */
package com.wellavan.dhcloud.common.view;

public abstract class BaseCard  {

}
