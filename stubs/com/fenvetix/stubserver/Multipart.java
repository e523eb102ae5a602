// Part of the server stand-in (see StubServer): reads a multipart/form-data body as loopj's
// RequestParams sends it when a request carries a file (cover images, avatars). Text parts become
// parameters; a file part becomes a parameter holding its file name, its size is kept under
// "<name>Size" and its bytes, one char a byte, under "<name>Bytes".
package com.fenvetix.stubserver;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

final class Multipart {

    private Multipart() {
    }

    static void read(String contentType, byte[] body, JSONObject params) throws JSONException {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = contentType.substring(at + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so offsets stay byte offsets
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = text.indexOf("\r\n\r\n", start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = text.substring(start, headerEnd);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                String content = text.substring(headerEnd + 4, next);
                if (name != null) {
                    if (fileName != null) {
                        params.put(name, fileName);
                        params.put(name + "Size", content.length());
                        params.put(name + "Bytes", content);
                    } else {
                        byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                        params.put(name, new String(bytes, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf('"', at + marker.length());
        return end < 0 ? null : headers.substring(at + marker.length(), end);
    }
}
