// Stand-in for the app's backend web service, not the real one: request parameter parsing.
package com.lanneza.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Query string plus body fields (x-www-form-urlencoded or multipart/form-data) of one request.
 * Multipart parts sent as application/json (what Retrofit's Gson converter does for String and
 * int parts) are decoded as JSON, so "abc" (with quotes) reads as abc.
 */
final class Form {
    static final class FilePart {
        final String fileName;
        final byte[] data;

        FilePart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final Map<String, List<String>> fields = new HashMap<>();
    private final Map<String, FilePart> files = new HashMap<>();

    static Form parse(HttpExchange ex) throws IOException {
        Form form = new Form();
        form.addEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            form.addMultipart(body, boundary(type));
        } else if (body.length > 0) {
            form.addEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** First value of a field, or null. */
    String get(String name) {
        List<String> values = fields.get(name);
        return values == null ? null : values.get(0);
    }

    List<String> all(String name) {
        return fields.getOrDefault(name, new ArrayList<>());
    }

    FilePart file(String name) {
        return files.get(name);
    }

    private void add(String name, String value) {
        fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void addEncoded(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        int i = contentType.toLowerCase().indexOf("boundary=");
        if (i < 0) throw new IllegalArgumentException("Multipart body without a boundary");
        return contentType.substring(i + 9).split(";")[0].trim().replace("\"", "");
    }

    private void addMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return; // closing delimiter
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) return;
            int dataStart = headersEnd + 4;
            int dataEnd = indexOf(body, nextDelimiter, dataStart);
            if (dataEnd < 0) return;
            addPart(new String(body, start, headersEnd - start, StandardCharsets.UTF_8),
                    Arrays.copyOfRange(body, dataStart, dataEnd));
            pos = dataEnd + 2;
        }
    }

    private void addPart(String headers, byte[] data) {
        String name = null, fileName = null, type = null;
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = param(line, "name");
                fileName = param(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = lower.substring(13).trim();
            }
        }
        if (name == null) return;
        if (fileName != null) {
            files.put(name, new FilePart(fileName, data));
            return;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        if (type != null && type.contains("json")) {
            try {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonNull()) return;
                if (json.isJsonPrimitive()) text = json.getAsString();
            } catch (JsonParseException notJson) {
                // keep the raw text
            }
        }
        add(name, text);
    }

    /** Value of name="..." in a Content-Disposition line (not matching inside filename=). */
    private static String param(String line, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
