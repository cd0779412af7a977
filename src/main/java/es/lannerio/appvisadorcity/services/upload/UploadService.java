/*
 * Runs each upload on IntentService's worker thread, one intent at a time. startUpload packs an
 * UploadRequest into an Intent, and onHandleIntent streams a multipart body straight into an
 * HttpURLConnection, with the url passed through NetworkManager.rewriteUrl. Each outcome is a
 * local broadcast carrying a new random upload id: progress percentages while the file is copied,
 * then either completed with the response body or error with the exception. Any failure, including
 * an HTTP status of 400 or above, ends in an error broadcast, and the connection is disconnected
 * in every case.
 */
package es.lannerio.appvisadorcity.services.upload;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.lannerio.appvisadorcity.managers.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

/**
 * Posts an UploadRequest as multipart/form-data (file part "image") and broadcasts its progress,
 * error or the server's answer to AbstractUploadServiceReceiver.
 */
public class UploadService extends IntentService {

    /**
     * Action and extra keys shared with AbstractUploadServiceReceiver, hence package-private.
     */
    static final String BROADCAST_ACTION = "es.lannerio.appvisadorcity.upload.BROADCAST";
    static final String STATUS = "status", UPLOAD_ID = "uploadId", PROGRESS = "progress",
            ERROR = "error", ANSWER = "answer";
    /**
     * Must stay nonzero, because the receiver reads a missing status as 0 and ignores it.
     */
    static final int STATUS_PROGRESS = 1, STATUS_ERROR = 2, STATUS_COMPLETED = 3;

    private static final String URL_KEY = "url", FILE = "file", PARAMETERS = "parameters";
    private static final String LINE_END = "\r\n";

    public UploadService() {
        super("es.lannerio.appvisadorcity:UploadService");
    }

    public static void startUpload(UploadRequest request) {
        Intent intent = new Intent(request.getContext(), UploadService.class);
        intent.putExtra(URL_KEY, request.getServerUrl());
        intent.putExtra(FILE, request.getFilePath());
        // HashMap is Serializable, so the parameters travel as one extra and come back through
        // getSerializableExtra.
        intent.putExtra(PARAMETERS, request.getParameters());
        request.getContext().startService(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        // Generated for each intent, so the caller cannot know it in advance; receivers learn it
        // from the broadcasts.
        String uploadId = UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            // A missing file path makes new File throw here, which ends in an error broadcast.
            File file = new File(intent.getStringExtra(FILE));
            Map<String, String> parameters = (HashMap<String, String>) intent.getSerializableExtra(PARAMETERS);
            // Time-based marker that separates the parts; the body must not contain it.
            String boundary = "----UploadBoundary" + System.currentTimeMillis();

            connection = (HttpURLConnection) new URL(NetworkManager.rewriteUrl(intent.getStringExtra(URL_KEY))).openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // Parameter parts come first, then the single file part, then the closing boundary;
            // each part is a boundary line, headers, a blank line and the content.
            OutputStream out = connection.getOutputStream();
            if (parameters != null) {
                for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                    write(out, "--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + parameter.getKey() + "\"" + LINE_END + LINE_END
                            + parameter.getValue() + LINE_END);
                }
            }
            // Guessed from the file name's extension; an unknown one falls back to
            // application/octet-stream.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            write(out, "--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"image\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_END + LINE_END);
            try (InputStream in = new FileInputStream(file)) {
                // Progress is measured against the file size only, since the headers are small.
                copy(in, out, uploadId, file.length());
            }
            // The leading line end closes the file content; the trailing -- marks the last part.
            write(out, LINE_END + "--" + boundary + "--" + LINE_END);
            out.close();

            // Waits for the server's status once the body has been sent and closed.
            int code = connection.getResponseCode();
            // For 400 and above the body comes from getErrorStream, which may be null, hence the
            // check below.
            InputStream answerStream = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (answerStream != null) {
                // A total of 0 makes progress -1, equal to the starting lastProgress, so reading
                // the answer broadcasts no progress.
                copy(answerStream, answer, uploadId, 0);
                answerStream.close();
            }
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // Thrown so that the catch below turns an HTTP error into an error broadcast
                // carrying the status and body.
                throw new IOException("HTTP " + code + ": " + answer.toString("UTF-8"));
            }

            Intent completed = broadcast(STATUS_COMPLETED, uploadId);
            completed.putExtra(ANSWER, answer.toString("UTF-8"));
            send(completed);
        } catch (Exception e) {
            Timber.e(e);
            Intent error = broadcast(STATUS_ERROR, uploadId);
            error.putExtra(ERROR, e);
            send(error);
        } finally {
            // Runs on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        // Headers and text parameters are written as UTF-8.
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Copies in to out; with a known total, broadcasts the progress in percent as it changes.
     */
    private void copy(InputStream in, OutputStream out, String uploadId, long total) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastProgress = -1;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            // Example: a 20000-byte file read in 8192-byte chunks gives 40, 81 and 100. Only a
            // change in the whole percent is broadcast, so one upload sends at most 101 progress
            // broadcasts.
            int progress = total > 0 ? (int) (done * 100 / total) : -1;
            if (progress != lastProgress) {
                lastProgress = progress;
                Intent intent = broadcast(STATUS_PROGRESS, uploadId);
                intent.putExtra(PROGRESS, progress);
                send(intent);
            }
        }
    }

    /**
     * The base intent every broadcast starts from: action, status and upload id.
     */
    private static Intent broadcast(int status, String uploadId) {
        return new Intent(BROADCAST_ACTION).putExtra(STATUS, status).putExtra(UPLOAD_ID, uploadId);
    }

    private void send(Intent intent) {
        // Local broadcasts reach only receivers inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
