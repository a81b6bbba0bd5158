package com.mivivel.womendiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private LuaHost host;

    @Before
    public void startSignedOut() {
        host = new LuaHost();
        // Requiring the module may report a user left signed in by an earlier test; this run
        // drains those events along with signOut's, so each test starts with no user.
        host.run(LuaHost.RECORDING + " pro.signOut()");
    }

    /**
     * Takes name and status in pairs, one event line each, in order; for example ("a@x",
     * "loginResult", "complete") matches email=a@x name=loginResult status=complete and then a
     * 36-character uid.
     */
    private static void assertUserEvents(String events, String email, String... nameAndStatus) {
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < nameAndStatus.length; i += 2) {
            expected.append("email=" + email + " name=" + nameAndStatus[i] + " status=" + nameAndStatus[i + 1] + " uid=[-0-9a-f]{36}\n");
        }
        assertTrue(events, events.matches(expected.toString()));
    }

    @Test
    public void startUpReportsAUserStillSignedInAndNobodyElse() {
        // Signed out by the set-up, a fresh host reports nothing when it requires the module;
        // after createUser, another fresh host reports that user twice.
        assertEquals("", new LuaHost().run(LuaHost.RECORDING));
        host.run("pro.createUser('kept@example.com', 'secret1')");
        assertUserEvents(new LuaHost().run(LuaHost.RECORDING), "kept@example.com",
                "loginResult", "complete", "isLoggedIn", "logged");
    }

    @Test
    public void createUserSignsInTheNewAccountAndRefusesATakenEmail() {
        assertUserEvents(host.run("pro.createUser('new@example.com', 'secret1')"), "new@example.com",
                "createResult", "complete");
        // Only the refusal carries a reason, here a fixed Thai text, and it has no user fields.
        assertEquals("name=createResult reason=ขออภัย ไม่สามารถสร้างบัญชีนี้ได้ค่ะ status=failed\n",
                host.run("pro.createUser('new@example.com', 'secret2')"));
    }

    @Test
    public void loginUserNeedsTheAccountsPassword() {
        host.run("pro.createUser('login@example.com', 'secret1')");
        host.run("pro.signOut()");
        assertEquals("name=loginResult status=failed\n", host.run("pro.loginUser('login@example.com', 'secret2')"));
        assertUserEvents(host.run("pro.loginUser('login@example.com', 'secret1')"), "login@example.com",
                "loginResult", "complete");
    }

    @Test
    public void loginFacebookSignsInTheTokensUserAndRefusesAnEmptyToken() {
        assertEquals("name=loginFacebook status=failed\n", host.run("pro.loginFacebook('')"));
        assertUserEvents(host.run("pro.loginFacebook('token')"), "token@facebook.com", "loginFacebook", "logged");
    }

    @Test
    public void passwordResetReachesFirebaseAuthAndTellsLuaNothing() {
        host.run("pro.createUser('reset@example.com', 'secret1')");
        assertEquals("", host.run("pro.sendResetPadssword('reset@example.com')"));
        assertEquals("password reset email sent to reset@example.com", ShadowLog.getLogsForTag("FirebaseAuth").get(0).msg);
    }

    @Test
    public void signOutReportsNoUser() {
        host.run("pro.createUser('out@example.com', 'secret1')");
        assertEquals("name=isLoggedIn status=signOut\n", host.run("pro.signOut()"));
    }
}
