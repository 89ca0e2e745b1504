/*
 * Sends calls declared on an annotated interface through ApiClient to an HttpServer on a free
 * local port. The tests check both the request ApiClient builds and how each answer reaches the
 * callback. The server records the raw path and the decoded form body of the last request, and
 * picks the status and JSON body from the path. Asynchronous calls report on the main looper, so
 * await idles it until the recorder has seen a callback.
 */
package net.fenrezo.android.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.AppContext;
import app.util.CommonUtils;
import app.util.JsonUtils;
import net.fenrezo.android.core.http.annotation.ApiPath;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.core.http.annotation.Path;
import net.fenrezo.android.core.http.callback.DataCallback;

/** An API interface method sent through ApiClient to a server on 127.0.0.1, and its answer handed to the callback. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (its own instrumentation config): the app's start in other test classes adds the stand-in's
// redirect to the shared ApiClient, which this test must not have.
@Config(application = android.app.Application.class, instrumentedPackages = "net.fenrezo.android.core.http")
public class ApiClientTest {

    interface DemoApi {
        @ApiPath("demo/echo")
        ApiCall<RE_Result> echo(@Param("name") String name, @Param("grade") Integer grade, @Path String key);

        @ApiPath("demo/fail")
        ApiCall<RE_Result> fail();

        @ApiPath("demo/broken")
        ApiCall<RE_Result> broken();
    }

    private HttpServer server;
    private final Map<String, String> lastForm = new HashMap<>();
    private String lastPath;
    private DemoApi api;

    @Before
    public void setUp() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getRawPath();
            lastForm.clear();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each name=value pair is split only at its first equals sign and URL-decoded; a pair
            // without one is stored with an empty value.
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                lastForm.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            // demo/broken answers HTTP 500. demo/fail answers 200 with state 0, a message and an
            // error code. Any other path answers state 1 with message ok.
            int status = lastPath.startsWith("/demo/broken") ? 500 : 200;
            String answer = lastPath.startsWith("/demo/fail")
                    ? "{\"state\":\"0\",\"message\":\"bad\",\"errorCode\":\"3\"}"
                    : "{\"state\":\"1\",\"message\":\"ok\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The trailing slash joins the base address to the relative ApiPath values.
        ApiClient.getInstance().setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        api = ApiClient.getInstance().getService(DemoApi.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void requestCarriesPathAndSignedParamsAndResultReachesOnSuccess() {
        Recorder recorder = new Recorder();
        ApiCall<RE_Result> call = api.echo("Ann", 3, "k 1").enqueue(recorder);
        await(recorder);

        // The space in the key is percent-encoded in the path, so k 1 becomes k%201.
        assertEquals("/demo/echo/k%201", lastPath);
        Map<String, Object> params = new HashMap<>();
        params.put("name", "Ann");
        params.put("grade", "3");
        // Sign is the MD5 of the parameters as JSON, with grade sent as the string 3. Policy and
        // Time only need to be present.
        assertEquals(CommonUtils.md5(JsonUtils.toJson(params)), lastForm.get("Sign"));
        assertNotNull(lastForm.get("Policy"));
        assertNotNull(lastForm.get("Time"));
        assertEquals("ok", recorder.result.getMessage());
        // onSuccess runs on the main thread even though the request went over the network.
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
        assertFalse(call.isCanceled());

        // Run on this thread; a null value is left out.
        assertEquals("1", api.echo("Bo", null, "k").getCallback().execute().getState());
        params.clear();
        params.put("name", "Bo");
        assertEquals(CommonUtils.md5(JsonUtils.toJson(params)), lastForm.get("Sign"));
    }

    @Test
    public void failureStateHttpErrorAndNetworkErrorReachOnError() {
        Recorder failed = new Recorder();
        api.fail().enqueue(failed);
        await(failed);
        // A 200 answer with state 0 still goes to onError, carrying the server's message and
        // errorCode.
        assertEquals("bad", failed.message);
        assertEquals("3", failed.code);

        Recorder broken = new Recorder();
        api.broken().enqueue(broken);
        await(broken);
        // An HTTP error reaches onError with the status code as its code.
        assertEquals("500", broken.code);

        server.stop(0);
        Recorder offline = new Recorder();
        api.fail().enqueue(offline);
        await(offline);
        // With the server stopped the request cannot connect, and onError gets
        // DataCallback.MAX_INT_MINUS_ONE_STRING as its code.
        assertEquals(DataCallback.MAX_INT_MINUS_ONE_STRING, offline.code);
    }

    private static void await(Recorder recorder) {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms for up to 10 seconds, idling the main looper each time so callbacks
        // posted there run; thread being set is the sign that a callback came.
        while (recorder.thread == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no callback", recorder.thread);
    }

    /**
     * Each callback sets thread last, after the values it records, since await watches thread
     * alone.
     */
    private static class Recorder implements DataCallback<RE_Result> {
        RE_Result result;
        String message;
        String code;
        Thread thread;

        @Override
        public void onSuccess(RE_Result result) {
            this.result = result;
            thread = Thread.currentThread();
        }

        @Override
        public void onError(String message, String code) {
            this.message = message;
            this.code = code;
            thread = Thread.currentThread();
        }
    }
}
