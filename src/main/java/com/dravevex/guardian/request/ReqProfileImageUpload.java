/*
 * A standalone Volley request, not built on the base request class, that builds a
 * multipart/form-data body in memory. The body holds one part per string entry, then the file
 * part, then the closing boundary. getBody reads the whole file into a byte array and reports
 * progress while reading, so progress follows the reading of the file, not the network transfer.
 * The raw answer goes to the listener as a UTF-8 string.
 */
package com.dravevex.guardian.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one file as multipart/form-data; the answer is the JSON {success, result = the stored path}.
 */
public class ReqProfileImageUpload extends Request<String> {

    /**
     * Called after each chunk is read from the file, with the bytes read so far and that count as
     * a percentage of the fileLength passed in.
     */
    public interface MultipartProgressListener {
        void transferred(long transferred, int progress);
    }

    /**
     * Fixed separator written before every part; no part's content may contain this exact text.
     */
    private static final String BOUNDARY = "----guardian-upload-boundary";

    private final Response.Listener<String> mListener;
    private final File mFile;
    /**
     * Supplied by the caller and used only as the divisor of the progress percentage; 0 or less
     * makes every report say 100.
     */
    private final long mFileLength;
    private final Map<String, String> mHeaders;
    private final Map<String, String> mStringParts;
    private final String mFilePartName;
    private final MultipartProgressListener mProgressListener;

    public ReqProfileImageUpload(String url, Response.ErrorListener errorListener,
                                 Response.Listener<String> listener, File file, long fileLength,
                                 Map<String, String> headers, Map<String, String> stringParts,
                                 String filePartName, MultipartProgressListener progressListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFile = file;
        mFileLength = fileLength;
        mHeaders = headers;
        mStringParts = stringParts;
        mFilePartName = filePartName;
        mProgressListener = progressListener;
        // The answer is not kept in Volley's cache.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers become an empty map; this class adds no token of its own, so only headers
        // the caller passes are sent.
        return mHeaders == null ? new HashMap<String, String>() : mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            if (mStringParts != null) {
                for (Map.Entry<String, String> part : mStringParts.entrySet()) {
                    // Each form field becomes its own part: a boundary line, a disposition header,
                    // a blank line, then the value.
                    write(body, "--" + BOUNDARY + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"\r\n\r\n"
                            + part.getValue() + "\r\n");
                }
            }
            // The file part uses the file's own name and a generic binary content type, whatever
            // the file holds.
            write(body, "--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + mFilePartName + "\"; filename=\""
                    + mFile.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(mFile);
            try {
                byte[] buffer = new byte[8192];
                long transferred = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                    transferred += read;
                    if (mProgressListener != null) {
                        // Integer percentage, rounded down: with fileLength 20000 and 8192-byte
                        // reads, the reports are 8192/40, 16384/81 and 20000/100.
                        int progress = mFileLength > 0 ? (int) (transferred * 100 / mFileLength) : 100;
                        mProgressListener.transferred(transferred, progress);
                    }
                }
            } finally {
                // Closes the stream even when a read throws.
                in.close();
            }
            // The leading CRLF ends the file bytes, and the two trailing dashes after the boundary
            // mark the end of the body.
            write(body, "\r\n--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            // A read failure is wrapped in AuthFailureError because it is the only checked
            // exception getBody's signature allows.
            throw new AuthFailureError("cannot read " + mFile, e);
        }
        return body.toByteArray();
    }

    /**
     * Writing a byte range to a ByteArrayOutputStream throws no IOException, so this helper needs
     * no try block.
     */
    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The whole answer is decoded as UTF-8, whatever charset the server declares.
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Runs on Volley's delivery thread, which is the main thread by default.
        mListener.onResponse(response);
    }
}
