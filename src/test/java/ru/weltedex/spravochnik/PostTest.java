/*
 * Sends requests through Post with a callback that writes one of three outcome strings into a
 * shared slot, then waits until the slot is filled. Each call clears the slot first, so a result
 * left from the previous request can't end the wait early. The single test runs three requests in
 * order and changes the spravochnik.server property between them, so the steps depend on that
 * order.
 */
package ru.weltedex.spravochnik;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.weltedex.spravochnik.HTTP.OnTaskCompleted;
import ru.weltedex.spravochnik.HTTP.Post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Post's three outcomes, which every screen's online and offline views rest on. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    /**
     * A one-element array, so the anonymous callback can write to it while the reference stays
     * final.
     */
    final String[] outcome = new String[1];

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp("ru");
    }

    private void post(String url, String... args) {
        outcome[0] = null;
        // Post takes the URL as the first execute argument and the form values after it; url, "7",
        // "device-a" becomes a three-element array.
        String[] params = new String[args.length + 1];
        params[0] = url;
        System.arraycopy(args, 0, params, 1, args.length);
        new Post(null, new OnTaskCompleted<String>() {
            public void onSuccess(String result) { outcome[0] = "success " + result; }
            public void onFailure(Exception e) { outcome[0] = "failure " + e.getMessage(); }
            public void onJsonEmpty() { outcome[0] = "empty"; }
        }).execute(params);
        AppTestSupport.waitFor(() -> outcome[0] != null);
    }

    @Test
    public void answersSuccessEmptyOrFailure() throws Exception {
        // the host is replaced by the server setting, the path and the arguments in order stay
        post("https://medref.example/api6/lenta/getCancelAddLike", "7", "device-a");
        // In StubServer a first like by device-a on post 7 gives 7 % 7 = 0 own likes plus one
        // device, so likes_count 1 and user_like 1.
        assertEquals("success {\"status\":1,\"likes_count\":1,\"user_like\":1}", outcome[0]);

        // With the server set to AppTestSupport.closedPort(), the test expects Post to report
        // empty rather than failure.
        System.setProperty("spravochnik.server", "http://127.0.0.1:" + AppTestSupport.closedPort());
        post("http://api.example/api6/disease/getNames", "0");
        assertEquals("empty", outcome[0]);

        System.setProperty("spravochnik.server", "http://127.0.0.1:" + AppTestSupport.port);
        // StubServer answers an unknown path that doesn't end in .php with 404, and the test
        // expects Post to turn that into onFailure.
        post("http://api.example/no/such/path");
        assertTrue(outcome[0], outcome[0].startsWith("failure"));
    }
}
