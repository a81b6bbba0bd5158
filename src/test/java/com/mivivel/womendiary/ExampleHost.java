package com.mivivel.womendiary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.FileInputStream;

/**
 * The example host, run by mvn -q test -Dtest=ExampleHost -Dlua=example/main.lua: it runs the Lua
 * file named by -Dlua in the Corona runtime, with Android's log on stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String file = System.getProperty("lua", "example/main.lua");
        new LuaHost().run(new FileInputStream(file), "@" + file);
    }
}
