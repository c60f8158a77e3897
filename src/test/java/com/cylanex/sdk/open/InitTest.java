/*
 * Exercises YCSDKApi registration, given either an Option object or an asset file name. The tests
 * check the option saved afterwards, the failure callback for each missing or invalid argument,
 * and that later requests are signed with the access key of the latest registration. Callback
 * results are gathered in lists and polled with waitFor, because registration reports back
 * asynchronously.
 */
package com.cylanex.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cylanex.sdk.SdkTestBase;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.OptionManager;
import com.cylanex.sdk.core.callback.Callback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InitTest extends SdkTestBase {

    @Test
    public void registerWithOptionSavesItAndSucceeds() {
        assertNull(register(option("1001", ACCESS_KEY)));
        Option saved = OptionManager.with().getOption();
        assertEquals("1001", saved.getGameId());
        // The saved option takes the mock server's address as its IP address.
        assertEquals(server.url(), saved.getIpAddress());
    }

    @Test
    public void registerWithAssetFileReadsTheFile() {
        final List<String> results = new ArrayList<>();
        YCSDKApi.with().register(activity, "cylanex_option.json", callbacks(results));
        waitFor(() -> !results.isEmpty());
        assertEquals("success", results.get(0));
        // The game name comes from the cylanex_option.json asset, not from an Option built in
        // code.
        assertEquals("示例游戏", OptionManager.with().getOption().getGameName());
    }

    @Test
    public void missingArgumentsFail() {
        final List<String> results = new ArrayList<>();
        YCSDKApi.with().register(null, option("1001", ACCESS_KEY), callbacks(results));
        // The cast selects the Option overload rather than the file-name one.
        YCSDKApi.with().register(activity, (Option) null, callbacks(results));
        YCSDKApi.with().register(activity, "no_such_file.json", callbacks(results));
        // An empty game id must fail as well.
        YCSDKApi.with().register(activity, option("", ACCESS_KEY), callbacks(results));
        // All four calls may answer asynchronously, so the test waits for four results before
        // checking that each one is a failure.
        waitFor(() -> results.size() == 4);
        for (String result : results) {
            assertEquals(true, result.startsWith("failure"));
        }
    }

    @Test
    public void requestsAreSignedWithTheAccessKey() {
        assertNull(register(option("1001", ACCESS_KEY)));
        assertEquals(200, checkUpdateCode());
        // Registering again with a different key replaces the first one; the same request then
        // gets 403, so signing uses the latest key.
        assertNull(register(option("1001", "another-key")));
        assertEquals(403, checkUpdateCode());
    }

    private int checkUpdateCode() {
        // 0 stands for no answer yet, -1 for a transport error, and any other value for the code
        // parsed from the response body.
        final int[] code = new int[1];
        HashMap<String, String> params = new HashMap<>();
        params.put("version", "2.0.6");
        ClientRequest.with().post(HostConstants.checkUpdate, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                // The raw string is parsed into a ResultBody before onSuccess receives it.
                return ResultBody.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                code[0] = result.getCode();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                code[0] = -1;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
        waitFor(() -> code[0] != 0);
        return code[0];
    }

    /**
     * Records "success", or "failure: " plus the message, so tests can check both the order and
     * the kind of each outcome.
     */
    private static OnInitCallbacks callbacks(final List<String> results) {
        return new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                results.add("success");
            }

            @Override
            public void onInitFailure(String msg) {
                results.add("failure: " + msg);
            }
        };
    }
}
