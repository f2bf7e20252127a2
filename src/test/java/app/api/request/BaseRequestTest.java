/*
 * Runs DemoRequest end to end. Each test writes SCRIPT to a temporary folder, serves it with
 * ReplacementServer and points the app at it through a system property, then sends requests and
 * waits for results in Answers. The tests check the codes for a missing script, an answer without
 * code and a script error, and that answers arrive on app.handlerThread. They also check that a
 * handler thread blocked past two seconds is replaced, after which a loader's
 * getOrCreateDataSource gives a new request answered on the new thread.
 */
package app.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.api.DemoRequest;
import app.api.DemoResponse;
import app.tangram.loader.ScreenCardLoader;
import live.coconut.Application;
import live.coconut.Await;
import server.ReplacementServer;
import start.AppTestBase;

/** The request layer behind every screen, with a script this test serves. */
public class BaseRequestTest extends AppTestBase {
    /** Echoes what it was asked and how often it was loaded; the other ids are the error paths. */
    static final String SCRIPT = "var loads = (typeof loads === 'number' ? loads : 0) + 1;\n"
            + "function COMMON_API(params, callback) {\n"
            + "  var id = params.content.screenId;\n"
            + "  if (id === 'throw') throw new Error('boom');\n"
            + "  if (id === 'nocode') callback(JSON.stringify({content: {title: 'no code'}}));\n"
            + "  else if (id === 'error') callback(JSON.stringify({error: 'Server said no', content: {code: 404}}));\n"
            + "  else callback(JSON.stringify({content: {code: 0, loads: loads, echo: params.content}}));\n"
            + "}\n";

    /**
     * TemporaryFolder makes a new folder for each test and deletes it afterwards, so every test
     * serves its own copy of SCRIPT.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ReplacementServer server;
    Application app;

    @Before
    public void serveScript() throws Exception {
        File dir = folder.newFolder();
        Files.write(new File(dir, "script.js").toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));
        server = ReplacementServer.start(dir);
        // Points the request layer at this test's server.
        System.setProperty(ReplacementServer.SCRIPT_URL, server.scriptUrl());
        app = Application.instance;
    }

    @After
    public void stopServer() {
        // Stopped after each test so no server outlives its folder.
        server.stop();
    }

    /**
     * Collects results in arrival order and remembers the thread of the latest callback.
     */
    static class Answers implements Callback<DemoResponse> {
        final BlockingQueue<DemoResponse> queue = new LinkedBlockingQueue<>();
        /**
         * volatile because it is written on the delivering thread and read on the test thread.
         */
        volatile Thread thread;

        @Override
        public void onResult(DemoResponse result) {
            thread = Thread.currentThread();
            queue.add(result);
        }

        DemoResponse next(long seconds) throws InterruptedException {
            // poll gives null while the queue is empty, so next returns null when nothing arrives
            // in time.
            return Await.value(queue::poll, seconds);
        }
    }

    static HashMap<String, Object> screen(String id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("screenId", id);
        return params;
    }

    @Test
    public void runsThePreludeAndCommonApiOnTheHandlerThread() throws Exception {
        DemoRequest request = new ScreenCardLoader(app, null, null).getOrCreateDataSource();
        HandlerThread thread = app.handlerThread;
        Answers answers = new Answers();
        request.execute(screen("home"), answers);
        DemoResponse first = answers.next(10);
        assertNotNull(first);
        assertEquals(0, first.code);
        assertNull(first.error);
        // The callback runs on the app's handler thread, not on the test thread.
        assertSame(thread, answers.thread);
        assertEquals("home", first.json.getJSONObject("echo").getString("screenId"));
        // The request layer adds method to the params the script receives; screenId passes through
        // unchanged.
        assertEquals("REQUEST_DEMO_API", first.json.getJSONObject("echo").getString("method"));
        // SCRIPT's top level increments loads each time it is evaluated in the same context, so a
        // second evaluation would make it 2.
        request.execute(screen("again"), answers);
        // the same prelude is not evaluated again
        assertEquals(1, answers.next(10).json.getInt("loads"));
        // the calls started in time: the handler thread is kept
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(thread, app.handlerThread);
    }

    @Test
    public void withoutTheScriptTheAnswerIs4004() throws Exception {
        // From here on the server does not deliver the script.
        server.setScriptAvailable(false);
        Answers answers = new Answers();
        // A DemoRequest made without a loader takes the same path.
        new DemoRequest().execute(screen("home"), answers);
        DemoResponse response = answers.next(10);
        assertEquals(4004, response.code);
        assertEquals("Can not get the resource", response.error.getMessage());
        assertNull(response.json);
    }

    @Test
    public void anAnswerWithoutCodeIs6000AndAnAnswerWithErrorCarriesItsText() throws Exception {
        DemoRequest request = new DemoRequest();
        Answers answers = new Answers();
        request.execute(screen("nocode"), answers);
        DemoResponse noCode = answers.next(10);
        // The "nocode" branch answers content without code, which the request layer reports as
        // 6000 with an error set.
        assertEquals(6000, noCode.code);
        assertNotNull(noCode.error);
        request.execute(screen("error"), answers);
        // The "error" branch sends an error field, and its text becomes the exception message.
        assertEquals("Server said no", answers.next(10).error.getMessage());
    }

    @Test
    public void aJsExceptionDoesNotHangTheCaller() throws Exception {
        DemoRequest request = new DemoRequest();
        Answers answers = new Answers();
        request.execute(screen("throw"), answers);
        // The "throw" branch raises inside COMMON_API before calling back, so no result comes
        // within 1 s.
        assertNull(answers.next(1));
        request.execute(screen("after"), answers);
        DemoResponse next = answers.next(10);
        assertNotNull(next);
        // The next request is still answered with code 0, so the failed call left the handler
        // thread free.
        assertEquals(0, next.code);
    }

    @Test
    public void aStuckHandlerThreadIsReplacedAndLoadersRebuildTheirEngine() throws Exception {
        ScreenCardLoader loader = new ScreenCardLoader(app, null, null);
        DemoRequest before = loader.getOrCreateDataSource();
        Answers answers = new Answers();
        before.execute(screen("home"), answers);
        assertNotNull(answers.next(10));
        HandlerThread stuck = app.handlerThread;
        CountDownLatch release = new CountDownLatch(1);
        // Blocks the handler thread for up to 10 s, so the next request cannot start.
        app.handler.post(() -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        // Queued behind the blocking task.
        before.execute(screen("home"), answers);
        // the call has not started after 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Released only after the replacement, so the old thread's task can return and the thread
        // can end.
        release.countDown();
        assertNotSame(stuck, app.handlerThread);
        stuck.join(5000);
        assertFalse(stuck.isAlive());

        DemoRequest after = loader.getOrCreateDataSource();
        // The loader sees the new handler thread and builds a new DemoRequest.
        assertNotSame(before, after);
        after.execute(screen("home"), answers);
        assertNotNull(answers.next(10));
        // Answered on the replacement thread.
        assertSame(app.handlerThread, answers.thread);
    }
}
