/*
 * Runs the member API against a local backend under Robolectric. It covers fetching and storing an
 * auth code, one 401 retried once with a fresh code, payload encryption in both directions, and a
 * refused auth call not looping. Each test builds its backend in setUp and stops it in tearDown.
 */
package com.lanvizo.solrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.AuthApiTool;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import standin.Backend;
import standin.PayloadCipher;

@RunWith(RobolectricTestRunner.class)
public class AuthCodeTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void authCodeIsFetchedAndStoredWhereAppUtilsReadsIt() throws Exception {
        // After getAuth, storeCode must leave the code both in AppUtils.userName and under the
        // "code" preference, and the backend must have a matching entry.
        Response<BasicModel> response = APIClient.getInstance().create(UsersApi.class)
                .getAuth(AppUtils.getBasicAuthHeader()).execute();
        AuthApiTool.storeCode(ApplicationProvider.getApplicationContext(), response);

        assertTrue(backend.codes.containsKey(AppUtils.userName));
        assertEquals(AppUtils.userName, AppUtils.getPreference(ApplicationProvider.getApplicationContext(), "code"));
    }

    @Test
    public void a401IsRetriedOnceWithAFreshCode() throws Exception {
        backend.addMember("0912345678", "abc123");
        AppUtils.userName = backend.issueCode();
        // Makes the backend refuse the next request once, which should lead to exactly one auth
        // call and one repeat of the profile request.
        backend.rejectNext.set(1);
        String payload = AppUtils.encrypt(new JSONObject().put("code", AppUtils.userName)
                .put("account", "0912345678").toString());

        Response<BasicModel> response = APIClient.getInstance().create(UsersApi.class)
                .getProfile(AppUtils.getBasicAuthHeader(), payload).execute();

        assertEquals(200, response.code());
        assertEquals(3, backend.log.size()); // the profile, a new code, the profile again
        assertEquals("POST api/auth", backend.log.get(1));
        // The retried answer's items arrive encrypted; decrypting them checks that the profile
        // belongs to the account that was sent.
        JSONObject profile = new JSONObject(AppUtils.decrypt((String) response.body().items));
        assertEquals("0912345678", profile.getString("account"));
    }

    @Test
    public void payloadsRoundTripAndATamperedOneDecryptsToNothing() throws Exception {
        // Checks that AppUtils and PayloadCipher each read the other's output.
        String sealed = AppUtils.encrypt("{\"a\":1}");
        assertEquals("{\"a\":1}", PayloadCipher.decrypt(sealed));
        assertEquals("{\"b\":2}", AppUtils.decrypt(PayloadCipher.encrypt("{\"b\":2}")));

        char[] chars = sealed.toCharArray();
        int last = chars.length - 5;
        // Swaps the character five from the end between A and B, so the ciphertext changes but
        // keeps its length; decrypt must then return an empty string.
        chars[last] = chars[last] == 'A' ? 'B' : 'A';
        assertEquals("", AppUtils.decrypt(new String(chars)));
        // A short, malformed input must also decrypt to no text.
        assertFalse(AppUtils.decrypt("short").length() > 0);
    }

    @Test
    public void aRefusedAuthRequestIsNotRetriedWithoutEnd() throws Exception {
        backend.addMember("0912345678", "abc123");
        // Every auth call now answers 401, so after the first rejection no fresh code can be
        // obtained.
        backend.on("POST", "api/auth", exchange -> Backend.Reply.error(401, "authorization required"));
        AppUtils.userName = backend.issueCode();
        backend.rejectNext.set(1);
        String payload = AppUtils.encrypt(new JSONObject().put("code", AppUtils.userName)
                .put("account", "0912345678").toString());

        Response<BasicModel> response = APIClient.getInstance().create(UsersApi.class)
                .getProfile(AppUtils.getBasicAuthHeader(), payload).execute();

        assertEquals(200, response.code());
        // The call still ends with 200, and the number of auth calls is capped at nine, which
        // bounds the retries without fixing an exact count.
        assertTrue(backend.log.stream().filter("POST api/auth"::equals).count() <= 9);
    }
}
