/*
 * Stand-in for the Corona host's activity (com.ansca.corona is served by no registry): it owns one
 * Corona runtime and is the activity that CoronaEnvironment hands to plug-ins once it is created.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

public class CoronaActivity extends Activity {
    private final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(new CoronaRuntime());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.activity = this;
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return dispatcher;
    }
}
