/*
 * Stand-in for JNLua's NamedJavaFunction (com.naef.jnlua is served by no registry): a JavaFunction
 * with the name under which LuaState.register puts it in a module table.
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
