/*
 * Checks how the "config" handler gates the other handlers, driven through a loaded bridge page.
 * An accepted config either carries a SHA-1 signature over ticket, nonce, timestamp and page URL,
 * or sets auth to "false" to skip that check. In both cases only the handlers named in jsApiList
 * pass. Each test opens a fresh screen on a newly started backend and stops the backend
 * afterwards. Each one judges access by the errMsg a handler returns: a listed handler reaches its
 * own checks, an unlisted one answers "not auth".
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertEquals;

import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import stub.server.Backend;

/** config: the server checks the page's signature; only the APIs it listed pass the gate. */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeConfigTest {
    private Backend backend;
    private BridgePage page;

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
        page = BridgePage.loaded(BridgePage.openScreen(backend));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds the string in the key order jsapi_ticket, noncestr, timestamp, url and hashes it with
     * SHA-1. Each digest byte becomes two lower-case hex digits, so the signature has 40
     * characters. The backend accepts one ticket and rejects the other, and the return value is
     * the errMsg of the config reply.
     */
    private String config(String ticket) throws Exception {
        String signed = "jsapi_ticket=" + ticket + "&noncestr=n0nce&timestamp=1700000000&url=" + backend.url() + "/h5/page.html?name=bridge";
        StringBuilder sig = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(signed.getBytes(StandardCharsets.UTF_8))) {
            sig.append(String.format("%02x", b));
        }
        JSONObject cfg = new JSONObject().put("appId", "wx-h5-app").put("timestamp", "1700000000")
                .put("nonceStr", "n0nce").put("signature", sig).put("jsApiList", new JSONArray().put("previewFile"));
        return new JSONObject(page.call("config", cfg.toString())).getString("errMsg");
    }

    /**
     * The name ".." fails previewFile's own filename check. So "filename is error" shows the call
     * got past the gate, while "not auth" shows it was stopped before that check.
     */
    private String previewBadName() throws Exception {
        JSONObject file = new JSONObject().put("url", backend.url() + "/h5/download.action?name=manual.txt")
                .put("name", "..");
        return new JSONObject(page.call("previewFile", file.toString())).getString("errMsg");
    }

    @Test
    public void goodSignatureAllowsListedApisOnly() throws Exception {
        assertEquals("config:ok", config("tkt-7f3a91"));
        // listed: the call passes the gate and meets previewFile's own name check
        assertEquals("previewFile:fail,filename is error", previewBadName());
        assertEquals("stopRecord:fail,not auth", new JSONObject(page.call("stopRecord", "")).getString("errMsg"));
    }

    @Test
    public void configWithoutSignatureCheckAllowsListedApisOnly() throws Exception {
        JSONObject cfg = new JSONObject().put("auth", "false").put("jsApiList", new JSONArray().put("previewFile"));
        assertEquals("config:ok", new JSONObject(page.call("config", cfg.toString())).getString("errMsg"));
        assertEquals("previewFile:fail,filename is error", previewBadName());
        assertEquals("stopRecord:fail,not auth", new JSONObject(page.call("stopRecord", "")).getString("errMsg"));
    }

    /**
     * A rejected signature leaves even the listed previewFile unauthorised, so the jsApiList of a
     * failed config is not applied.
     */
    @Test
    public void badSignatureFailsAndListsNothing() throws Exception {
        assertEquals("config:fail,invalid signature", config("forged-ticket"));
        assertEquals("previewFile:fail,not auth", previewBadName());
    }
}
