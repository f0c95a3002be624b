/*
 * Checks UserAuthApi against the stub server: getting an open id and reporting the user, sharing
 * one instance per app id with a holder count, and refusing a wrong secret.
 */
package com.valnezo.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valnezo.Stubs;
import com.valnezo.api.UserInfo;
import com.valnezo.core.storage.Preferences;
import com.valnezo.core.storage.Preferences.PreferenceKey;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.constant.DTGender;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserAuthApiTest {
    @Test
    public void setUserGetsAnOpenIdAndReportsTheUser() throws Exception {
        StubServer server = Stubs.server();
        ValnezoSdk.init(RuntimeEnvironment.getApplication(), Stubs.APP_ID, Stubs.SECRET);
        // An upload time of 0 makes the last success long past, so the user event is sent without
        // delay.
        Preferences.getInstance().put(PreferenceKey.EVENT_UPLOAD_TIME, 0L);
        UserAuthApi api = UserAuthApi.getInstance("second-app", "second-secret");

        api.setUser(new UserInfo("u1", "Ann Lee", DTGender.FEMALE, "1 Road", "ann@example.com", null,
                new JSONObject().put("level", 3)));
        AtomicReference<String> openId = new AtomicReference<>();
        api.postResult(openId::set);
        Stubs.waitFor("open id", () -> openId.get() != null);
        // The stub server's open ids begin with oid-.
        assertTrue(openId.get().startsWith("oid-"));
        Stubs.waitFor("user event", () -> server.batches().stream().anyMatch(b -> b.contains("developerSetUser")
                && b.contains("Ann Lee")));
        api.release();
    }

    @Test
    public void anInstanceLastsUntilItsLastHolderReleasesIt() {
        UserAuthApi first = UserAuthApi.getInstance("held-app", "s");
        // Instances are keyed by app id alone. Trace: two gets hold it twice, one release leaves
        // one, a third get makes two, and only the second of the next two releases drops it, so
        // the last get builds a new instance.
        assertSame(first, UserAuthApi.getInstance("held-app", "other"));
        first.release();
        assertSame(first, UserAuthApi.getInstance("held-app", "s"));
        first.release();
        first.release();
        assertNotSame(first, UserAuthApi.getInstance("held-app", "s"));
    }

    @Test
    public void aWrongSecretIsRefusedAndLeavesNoOpenId() throws Exception {
        Stubs.server();
        ValnezoSdk.init(RuntimeEnvironment.getApplication(), Stubs.APP_ID, Stubs.SECRET);
        UserAuthApi api = UserAuthApi.getInstance("third-app", "wrong-secret");
        // 40001 is the refusal's code; the later result still arrives, carrying a null open id.
        assertEquals(40001, api.authenticate());
        AtomicReference<String> openId = new AtomicReference<>("unset");
        api.postResult(openId::set);
        Stubs.waitFor("result", () -> !"unset".equals(openId.get()));
        assertNull(openId.get());
    }
}
