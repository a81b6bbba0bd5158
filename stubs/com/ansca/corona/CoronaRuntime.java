/*
 * Stand-in for the Corona runtime (com.ansca.corona is served by no registry). Its Lua state holds
 * what Corona gives every app: the global Runtime, whose dispatchEvent calls the listeners added
 * for event.name, and a require that, for a module with no Lua file, loads the Java class
 * <module>.LuaLoader and calls it.
 */
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class CoronaRuntime {
    private static final String CORONA_LUA = String.join("\n",
            "Runtime = {listeners = {}}",
            "function Runtime:addEventListener(name, listener)",
            "    self.listeners[name] = self.listeners[name] or {}",
            "    table.insert(self.listeners[name], listener)",
            "end",
            "function Runtime:dispatchEvent(event)",
            "    for _, listener in ipairs(self.listeners[event.name] or {}) do listener(event) end",
            "end",
            "table.insert(package.searchers, ...)");

    private final LuaState luaState = new LuaState();

    CoronaRuntime() {
        luaState.load(new ByteArrayInputStream(CORONA_LUA.getBytes(StandardCharsets.UTF_8)), "=corona");
        luaState.pushJavaFunction(L -> {
            String loader = L.checkString(1) + ".LuaLoader";
            try {
                L.pushJavaFunction((JavaFunction) Class.forName(loader).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                L.pushString("\n\tno Java class '" + loader + "'");
            }
            return 1;
        });
        luaState.call(1, 0);
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
