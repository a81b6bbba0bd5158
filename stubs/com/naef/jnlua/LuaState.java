/*
 * Stand-in for JNLua's LuaState (com.naef.jnlua is served by no registry), handing on to the LuaJ
 * VM: the stack calls that this project makes. As in Lua's C API, a positive index counts from the
 * bottom of the running Java function's frame and a negative one from the top of the stack.
 */
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LuaState {
    private final Globals globals = JsePlatform.standardGlobals();
    private final List<LuaValue> stack = new ArrayList<>();
    private int base;

    private LuaValue at(int index) {
        return stack.get(index > 0 ? base + index - 1 : stack.size() + index);
    }

    private LuaValue[] popAbove(int from) {
        List<LuaValue> top = stack.subList(from, stack.size());
        LuaValue[] values = top.toArray(new LuaValue[0]);
        top.clear();
        return values;
    }

    public void getGlobal(String name) {
        stack.add(globals.get(name));
    }

    public void getField(int index, String key) {
        stack.add(at(index).get(key));
    }

    /** Sets t[key] to the value on top, t being at index, and pops the value. */
    public void setField(int index, String key) {
        LuaValue table = at(index);
        table.set(key, stack.remove(stack.size() - 1));
    }

    public void pushValue(int index) {
        stack.add(at(index));
    }

    public void newTable() {
        stack.add(new LuaTable());
    }

    public int getTop() {
        return stack.size() - base;
    }

    public void pushString(String s) {
        stack.add(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public String checkString(int index) {
        return at(index).checkjstring();
    }

    public void pushJavaFunction(JavaFunction function) {
        stack.add(luaFunction(function));
    }

    private LuaValue luaFunction(JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int caller = base;
                base = stack.size();
                for (int i = 1; i <= args.narg(); i++) {
                    stack.add(args.arg(i));
                }
                try {
                    int results = function.invoke(LuaState.this);
                    return LuaValue.varargsOf(popAbove(stack.size() - results));
                } finally {
                    popAbove(base);
                    base = caller;
                }
            }
        };
    }

    /** Pushes a table holding the functions under their names. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), luaFunction(function));
        }
        stack.add(module);
    }

    /** Pushes the compiled chunk as a function. */
    public void load(InputStream inputStream, String chunkname) {
        stack.add(globals.load(inputStream, chunkname, "bt", globals));
    }

    /** Calls the function below the nargs arguments on top, and pushes nresults results. */
    public void call(int nargs, int nresults) {
        LuaValue[] called = popAbove(stack.size() - nargs - 1);
        Varargs results = called[0].invoke(LuaValue.varargsOf(called, 1, nargs));
        for (int i = 1; i <= nresults; i++) {
            stack.add(results.arg(i));
        }
    }
}
