/*
 * Runs FileUploadRequest through UploadRequestManager against a local backend. It checks that the
 * caller's Handler gets a message both when the server stores the file and when it refuses with
 * 401. Each test starts its own backend and registers the upload route before uploading, and the
 * helper pumps the paused main looper until the message arrives.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellavan.dhcloud.testing.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import app.network.UploadRequestManager;
import app.response.ResponseObject;
import stub.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class FileUploadRequestTest {

    private Backend backend;

    @After
    public void stop() {
        // The field stays null when a test fails before its backend starts.
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void uploadPostsTheFileAndHandsTheReplyToTheHandler() throws Exception {
        backend = TestBackend.start();
        backend.route("/fhUpload/", call -> {
            String body = new String(call.body, StandardCharsets.UTF_8);
            // Answers "stored" only when the multipart body carries the tenantId field, the tenant
            // value T01 and the file's content, so the first test fails if any of them is missing
            // from the request.
            return Backend.ok(body.contains("name=\"tenantId\"") && body.contains("T01") && body.contains("receipt body")
                    ? "stored" : "incomplete");
        });
        Message message = upload();
        assertNotNull(message);
        // The stored upload and the refused one below both arrive as message code 12.
        assertEquals(12, message.what);
        assertTrue(((ResponseObject) message.obj).getRsp().contains("stored"));
    }

    @Test
    public void uploadRefusedByTheServerStillAnswersTheHandler() throws Exception {
        backend = TestBackend.start();
        // the session has lapsed: the upload server answers 401
        backend.route("/fhUpload/", call -> new Backend.Answer(401, Backend.fail("401", "登录已失效，请重新登录")));
        Message message = upload();
        assertNotNull(message);
        assertEquals(12, message.what);
    }

    /** Uploads a small receipt file and waits up to 10 s for the handler's message (null if none). */
    private static Message upload() throws Exception {
        File file = File.createTempFile("receipt", ".txt");
        Files.write(file.toPath(), "receipt body".getBytes(StandardCharsets.UTF_8));

        final AtomicReference<Message> received = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept for
                // the test to read afterwards.
                received.set(Message.obtain(msg));
            }
        };
        UploadRequestManager.getInstance().addRequest(new FileUploadRequest(handler, file.getName(),
                String.valueOf(file.length()), "T01", "receipts", "file", file.getPath()));

        long deadline = System.currentTimeMillis() + 10_000;
        while (received.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Robolectric's main looper is paused, so posted messages are delivered only when the
            // test idles it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received.get();
    }
}
