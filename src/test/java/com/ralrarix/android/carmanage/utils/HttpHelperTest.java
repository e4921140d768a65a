/*
 * Runs HttpHelper.post against a local HTTP server started for each test on a free port. The
 * handler records each request's token header and body, and answers with code 200 plus data on /ok
 * or code 500 plus a message elsewhere. Both answers use HTTP status 200, so only the JSON code
 * tells them apart. The test's Ok logs success and complete calls, and await drains the main
 * looper until the expected count arrives.
 */
package com.ralrarix.android.carmanage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.ralrarix.android.carmanage.Photo.UI.ImageBrowserActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The answer's code decides between success and a warning; complete runs after both. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest
{
    private HttpServer server;

    private String base;

    /**
     * One entry per request: the token header, a space, then the raw body.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system choose a free port; backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int b;
                // Reads the body to its end, byte by byte, so the whole form is recorded.
                while ((b = in.read()) != -1)
                {
                    body.write(b);
                }
                received.add(exchange.getRequestHeaders().getFirst("token") + " " + body.toString("UTF-8"));
                String answer = exchange.getRequestURI().getPath().equals("/ok")
                        ? "{\"code\":200,\"msg\":\"成功\",\"data\":{\"id\":\"7\"}}"
                        : "{\"code\":500,\"msg\":\"没有权限\"}";
                byte[] bytes = answer.getBytes("UTF-8");
                // Sends the exact length, so the client sees a complete body.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // Built from the port actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer()
    {
        // Stops at once, without waiting for exchanges to finish.
        server.stop(0);
    }

    @Test
    public void codeDecidesBetweenSuccessAndWarning() throws Exception
    {
        ImageBrowserActivity activity = Robolectric.buildActivity(ImageBrowserActivity.class).setup().get();
        // The stored user's token t-1 is expected on each request as a header.
        PreferencesUtil.getInstatnce(activity).saveUser("{\"id\":\"1\",\"token\":\"t-1\"}");
        final List<String> calls = new ArrayList<>();
        HttpHelper.Ok ok = new HttpHelper.Ok()
        {
            @Override
            public void success(String data)
            {
                calls.add("success " + data);
            }

            @Override
            public void complete(String msg)
            {
                calls.add("complete");
            }
        };
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("plateNumber", "京A 1");
        // The null deptId is left out of the body, as the received entry shows.
        params.addBodyParameter("deptId", (String) null);

        HttpHelper.post(activity, base + "/ok", params, ok);
        // Two calls expected: success with the data object, then complete.
        await(calls, 2);
        assertEquals("success {\"id\":\"7\"}", calls.get(0));
        assertEquals("complete", calls.get(1));
        // A success shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The plate goes out form-encoded in UTF-8, with its space as +.
        assertEquals("t-1 plateNumber=%E4%BA%ACA+1", received.get(0));

        HttpHelper.post(activity, base + "/bad", params, ok);
        // Code 500 adds only complete, the third entry, and turns msg into a toast.
        await(calls, 3);
        assertEquals("complete", calls.get(2));
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
    }

    private static void await(List<String> calls, int count) throws InterruptedException
    {
        // Caps the wait at ten seconds; idling the looper runs the callbacks posted to the main
        // thread, and the sleep gives the network thread time.
        long deadline = System.currentTimeMillis() + 10000;
        while (calls.size() < count && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // If the deadline passed, this reports how many calls came.
        assertEquals(count, calls.size());
    }
}
