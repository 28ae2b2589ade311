/*
 * Abstract base type with no state or behavior beyond a no-argument constructor.
 */
package com.wellavan.dhcloud.common.view;

public abstract class DialogBase
{

    public DialogBase()
    {
    }
}
