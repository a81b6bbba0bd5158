package com.mivivel.womendiary;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.LuaState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Does the host's part for the example and the tests: binds the Play billing stand-in, starts the
 * Corona activity and runs Lua in its runtime until every event is delivered.
 */
class LuaHost {
    /** Requires the module as pro, with a listener that writes each event's fields to log. */
    static final String RECORDING = String.join("\n",
            "log = ''",
            "local function record(event)",
            "    local fields = {}",
            "    for key, value in pairs(event) do fields[#fields + 1] = key .. '=' .. tostring(value) end",
            "    table.sort(fields)",
            "    log = log .. table.concat(fields, ' ') .. '\\n'",
            "end",
            "for _, name in ipairs({'loginResult', 'isLoggedIn', 'createResult', 'loginFacebook',",
            "        'uploadZipToFirebase', 'downloadZipFile', 'transactionCallback'}) do",
            "    Runtime:addEventListener(name, record)",
            "end",
            "pro = require('com.mivivel.womendiary')");

    private final CoronaActivity activity;

    LuaHost() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "PlayBillingService"), new PlayBillingService());
        activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
    }

    void run(InputStream chunk, String chunkname) {
        activity.getRuntimeTaskDispatcher().send(runtime -> {
            LuaState L = runtime.getLuaState();
            L.load(chunk, chunkname);
            L.call(0, 0);
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the Lua code and returns the fields of the events delivered since the last run, a line each. */
    String run(String lua) {
        run(new ByteArrayInputStream(lua.getBytes(StandardCharsets.UTF_8)), "=test");
        String[] events = new String[1];
        activity.getRuntimeTaskDispatcher().send(runtime -> {
            LuaState L = runtime.getLuaState();
            L.load(new ByteArrayInputStream("local events = log log = '' return events".getBytes()), "=log");
            L.call(0, 1);
            events[0] = L.checkString(-1);
        });
        shadowOf(Looper.getMainLooper()).idle();
        return events[0];
    }
}
