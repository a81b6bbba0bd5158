/*
 * Stand-in for JNLua's JavaFunction (com.naef.jnlua is served by no registry): a Java function
 * that Lua calls. It finds its arguments at indices 1 to n and returns how many results it pushed.
 */
package com.naef.jnlua;

public interface JavaFunction {
    int invoke(LuaState luaState);
}
