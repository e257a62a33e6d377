/*
 * Sends JSON POST requests and plain GET requests over HttpURLConnection, wrapping the body,
 * status code and status message in an HttpResponse. postJson adds a timestamp from
 * ReflectionUtils to the JSON, signs the serialized text, inserts the signature before the last
 * closing brace, and gzips the bytes when the text is longer than 256 characters. Both request
 * methods read the body through readResponse, and each logs and returns null when anything in it
 * throws. Request strings come from decode, which reads the shared static table and key.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * HTTP transport that posts signed JSON payloads and sends GET requests.
 * <p>
 * The POST body is gzip-compressed when it is longer than 256 characters.
 */
public final class HttpTransport {

    /**
     * Source characters for decode, read at position offset + index.
     */
    private static char[] table = {};
    /**
     * Multiplied by the character index and XORed into each character decode produces.
     */
    private static long key = -7093705567753875874L;

    /**
     * Written by decode as a value from 0 to 127 on every loop step and again before it returns.
     */
    private static int flowState = 1;
    private static int flowSeed;

    /**
     * POST a JSON payload to the given URL.
     *
     * @param json      The JSON payload to send
     * @param serverUrl The URL to post to
     * @return The server response, or null if the request failed
     */
    public static HttpResponse postJson(JSONObject json, String serverUrl) {
        HttpURLConnection connection = null;
        DataOutputStream os = null;

        try {
            URL url = new URL(serverUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(decode('\u2cba', 4, 95).intern());
            connection.setRequestProperty(decode('\u3368', 12, 99).intern(), decode('\ue548', 31, 111).intern());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            // The timestamp is added before serializing, so the signed text includes it.
            long timestamp = ReflectionUtils.getTimestamp();
            json.put(decode('\0', 2, 167).intern(), timestamp);

            String jsonStr = json.toString();
            String signature = ReflectionUtils.sign(jsonStr);
            // Insert the signature before the closing brace of the JSON object
            int lastBrace = jsonStr.lastIndexOf('}');
            // With jsonStr {"a":1}, the prefix kept is {"a":1, and the signature is placed between
            // two decoded fragments to rebuild the object's end.
            String modified = jsonStr.substring(0, lastBrace) + decode('\ucdd4', 7, 169).intern()
                    + signature + decode('\u01a6', 2, 176).intern();
            byte[] body = modified.getBytes(decode('\0', 5, 70).intern());

            // The threshold counts characters of the string, not bytes of body: 300 characters are
            // compressed, exactly 256 are not.
            boolean shouldCompress = modified.length() > 256;
            if (shouldCompress) {
                connection.setRequestProperty(decode('\0', 16, 75).intern(), decode('\u1ed3', 4, 91).intern());
                body = gzipCompress(body);
            }

            connection.connect();

            os = new DataOutputStream(connection.getOutputStream());
            os.write(body);
            os.flush();
            // The output stream is closed before reading, so the whole body is sent before the
            // response is requested.
            try { os.close(); } catch (Exception ignored) {}

            // For status 400 and above, HttpURLConnection's getInputStream throws, so readResponse
            // logs and returns null and the response carries a null body with the real code.
            String response = readResponse(connection);
            int httpCode = connection.getResponseCode();
            String httpMessage = connection.getResponseMessage();

            // Only error statuses disconnect here; for other statuses the connection is left open.
            if (httpCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                connection.disconnect();
            }
            return new HttpResponse(response, httpCode, httpMessage);

        } catch (Exception e) {
            LogUtils.LogError(decode('\0', 15, 0).intern(), decode('\ued50', 28, 15).intern() + e.getLocalizedMessage(), e);
            return null;
        }
    }

    /**
     * Send a GET request.
     *
     * @param url Full GET URL
     * @return The server response, or null if the request failed
     */
    public static HttpResponse sendGet(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // There is no explicit connect call; getInputStream inside readResponse opens the
            // connection.
            connection.setRequestMethod(decode('\0', 3, 142).intern());

            String response = readResponse(connection);
            int httpCode = connection.getResponseCode();
            String httpMessage = connection.getResponseMessage();

            if (httpCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                connection.disconnect();
            }

            return new HttpResponse(response, httpCode, httpMessage);

        } catch (Exception e) {
            LogUtils.LogError(decode('\0', 15, 0).intern(), decode('\0', 27, 43).intern() + e.getLocalizedMessage(), e);
            return null;
        }
    }

    /**
     * Read the full response body from an HTTP connection.
     */
    private static String readResponse(HttpURLConnection connection) {
        BufferedReader reader = null;
        InputStream is = null;
        try {
            is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            // readLine strips line terminators and lines are rejoined with '\r', so "a\nb\n"
            // becomes "a\rb".
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                if (buffer.length() > 0) {
                    buffer.append('\r');
                }
                buffer.append(line);
            }
            return buffer.toString();
        } catch (Exception e) {
            LogUtils.LogError(decode('\0', 15, 0).intern(), decode('\u3ff0', 22, 145).intern(), e);
            return null;
        } finally {
            // Each close sits in its own try, so a failure closing the stream still lets the
            // reader be closed.
            if (is != null) {
                try { is.close(); } catch (Exception ignored) {}
            }
            if (reader != null) {
                try { reader.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Gzip compress a byte array.
     */
    private static byte[] gzipCompress(byte[] input) {
        GZIPOutputStream gzos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            gzos = new GZIPOutputStream(baos);
            gzos.write(input);
            gzos.flush();
            // Closing writes the gzip trailer; calling toByteArray before it would return
            // truncated data.
            gzos.close();
            return baos.toByteArray();
        } catch (Exception e) {
            // The failure is rethrown unchecked, and in postJson it reaches that method's catch,
            // which returns null.
            throw new RuntimeException(e);
        } finally {
            if (gzos != null) {
                // After a successful close this second close has no further effect; it releases
                // the stream when write or flush throws.
                try { gzos.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Extract body from response, or null if response itself is null.
     */
    public static String extractBody(HttpResponse response) {
        // Lets callers take a body from a null result of postJson or sendGet without a null check.
        return response == null ? null : response.getBody();
    }

    // Decodes an obfuscated string constant from the table
    private static String decode(char seed, int length, int offset) {
        char[] result = new char[length];
        int index = 0;
        while (index < length) {
            // flowSeed is never assigned, so flow is 123, which is odd, and every step takes the
            // XOR branch with index rising by one.
            int flow = flowSeed + 123;
            flowState = flow % 128;
            if (flow % 2 == 0) {
                result[index] = (char) ((long) seed * ((long) table[offset % index] - ((long) index & key)));
                index += 18;
                continue;
            }
            // Each character is the table entry at offset + index, XORed with index * key and with
            // seed.
            result[index] = (char) ((long) table[offset + index] ^ ((long) index * key) ^ (long) seed);
            index++;
        }
        String decoded = new String(result);
        int flow = flowSeed + 35;
        flowState = flow % 128;
        return decoded;
    }
}
