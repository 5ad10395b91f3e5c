/*
 * The backend stand-in's in-memory store: collections of JSON objects seeded from seed.json, the
 * signed-in tokens and the verify codes sent. Part of the backend stand-in (see BackendServer).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {

    static final byte[] PLACEHOLDER_PNG = placeholderPng(16, 16, 0xB0BEC5);

    private final JSONObject mData;
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private int mNextId = 1;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            mData = new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    /** The collection NAME, made empty on first use. */
    JSONArray all(String name) {
        JSONArray items = mData.optJSONArray(name);
        if (items == null) {
            items = new JSONArray();
            try {
                mData.put(name, items);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return items;
    }

    /** The first item of NAME whose KEY equals VALUE, or null. */
    JSONObject find(String name, String key, String value) {
        JSONArray items = all(name);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && value != null && value.equals(item.optString(key, null))) {
                return item;
            }
        }
        return null;
    }

    JSONObject byId(String name, String id) {
        return find(name, "_id", id);
    }

    /** Adds ITEM to NAME with a new _id, and returns it. */
    JSONObject insert(String name, JSONObject item) throws JSONException {
        item.put("_id", name + "-" + (mNextId++));
        all(name).put(item);
        return item;
    }

    void remove(String name, JSONObject item) {
        JSONArray items = all(name);
        for (int i = 0; i < items.length(); i++) {
            if (items.opt(i) == item) {
                items.remove(i);
                return;
            }
        }
    }

    String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, userId);
        return token;
    }

    void endToken(String token) {
        mTokens.remove(token);
    }

    JSONObject userByToken(String token) {
        return token == null ? null : byId("users", mTokens.get(token));
    }

    String newCode(String mobile, String purpose) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        mCodes.put(mobile + "/" + purpose, code);
        return code;
    }

    /** Whether CODE is the one sent to MOBILE for PURPOSE; a used code is good no more. */
    boolean checkCode(String mobile, String purpose, String code, boolean use) {
        boolean good = code != null && code.equals(mCodes.get(mobile + "/" + purpose));
        if (good && use) {
            mCodes.remove(mobile + "/" + purpose);
        }
        return good;
    }

    // what the tests read, as JSON text

    /** The verify code last sent to MOBILE for PURPOSE (what the user reads off the SMS), or null. */
    public synchronized String sentCode(String mobile, String purpose) {
        return mCodes.get(mobile + "/" + purpose);
    }

    /** The first item of NAME whose KEY equals VALUE, as JSON text, or null. */
    public synchronized String findJson(String name, String key, String value) {
        JSONObject item = find(name, key, value);
        return item == null ? null : item.toString();
    }

    /** The whole collection NAME as JSON text. */
    public synchronized String allJson(String name) {
        return all(name).toString();
    }

    /** Adds an item given as JSON text to NAME (tests' own data) and returns its _id. */
    public synchronized String insertJson(String name, String json) {
        try {
            return insert(name, new JSONObject(json)).getString("_id");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject copy(JSONObject item, String... without) throws JSONException {
        JSONObject copy = new JSONObject(item.toString());
        for (String key : without) {
            copy.remove(key);
        }
        return copy;
    }

    static boolean matches(JSONObject item, String key, String value) {
        return value == null || value.isEmpty() || value.equals(item.optString(key));
    }

    private static byte[] placeholderPng(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(rgb >> 16);
                    raw.write((rgb >> 8) & 0xFF);
                    raw.write(rgb & 0xFF);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            byte[] buffer = new byte[4096];
            int length = deflater.deflate(buffer);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            byte[] data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
            chunk(out, "IDAT", data);
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
