/*
 * Empty abstract class; declares no members and holds no behavior of its own.
 */
package com.wellavan.dhcloud.module.login;

public abstract class LoginModuleBase {

}
