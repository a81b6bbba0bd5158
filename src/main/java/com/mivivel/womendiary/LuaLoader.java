package com.mivivel.womendiary;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Corona calls this when Lua requires the package. It sets up Firebase and billing, and returns a
 * table with one Lua function per ProFirebase call, of the same name and argument order.
 */
public class LuaLoader implements JavaFunction {

    /**
     * The app's Google Play licence key is not part of this code. This placeholder is no key, so the
     * billing library's signature check stays in force.
     */
    static final String PLAY_LICENSE_KEY = "PLAY_LICENSE_KEY_NOT_SET";

    @Override
    public int invoke(LuaState L) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        ProFirebase.setupFirebase(activity);
        ProFirebase.setBillingProcess(new BillingProcessor(activity, PLAY_LICENSE_KEY, ProFirebase.billingHandler));

        L.register(L.checkString(1), new NamedJavaFunction[]{
                function("setProduction", l -> ProFirebase.setProduction()),
                function("createUser", l -> ProFirebase.createUser(l.checkString(1), l.checkString(2))),
                function("loginUser", l -> ProFirebase.loginUser(l.checkString(1), l.checkString(2))),
                function("loginFacebook", l -> ProFirebase.loginFacebook(l.checkString(1))),
                function("sendResetPadssword", l -> ProFirebase.sendResetPadssword(l.checkString(1))),
                function("signOut", l -> ProFirebase.signOut()),
                function("uploadZipToFirebase", l -> ProFirebase.uploadZipToFirebase(l.checkString(1))),
                function("downloadZipFile", l -> ProFirebase.downloadZipFile(l.checkString(1))),
                function("purchase", l -> ProFirebase.purchase(l.checkString(1))),
        });
        return 1;
    }

    private interface Call {
        void run(LuaState L);
    }

    /** A Lua function that runs the call and returns nothing. */
    private static NamedJavaFunction function(String name, Call call) {
        return new NamedJavaFunction() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public int invoke(LuaState L) {
                call.run(L);
                return 0;
            }
        };
    }
}
