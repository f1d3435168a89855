package com.sytalor.im.sdk.image3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HttpURLConnection wrapper: GET, form POST and multipart POST, each returning the response body
 * as UTF-8 text. One request at a time; close() releases the last connection.
 */
public class HttpClient {

    private static final String CHARSET = "UTF-8";
    private static final String BOUNDARY = "----HttpClientFormBoundary7MA4YWxkTrZu0gW";

    private int connectTimeout = 0;
    private int readTimeout = 0;
    private HttpURLConnection connection;

    public HttpClient() {
    }

    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    public String get(String url) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("GET");
        return readResponse(conn);
    }

    /**
     * POST of params as application/x-www-form-urlencoded.
     */
    public String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), CHARSET));
                body.append('=');
                body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET));
            }
        }
        byte[] data = body.toString().getBytes(CHARSET);

        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
        conn.setFixedLengthStreamingMode(data.length);
        write(conn, data);
        return readResponse(conn);
    }

    /**
     * multipart/form-data POST of one file part named fieldName.
     */
    public String post(String url, String fieldName, byte[] data, String fileName, String contentType)
            throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String head = "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: " + contentType + "\r\n\r\n";
        body.write(head.getBytes(CHARSET));
        body.write(data);
        body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(CHARSET));
        byte[] bytes = body.toByteArray();

        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        conn.setFixedLengthStreamingMode(bytes.length);
        write(conn, bytes);
        return readResponse(conn);
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        close();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        connection = conn;
        return conn;
    }

    private static void write(HttpURLConnection conn, byte[] data) throws IOException {
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * A status of 400 or more ends in an IOException from getInputStream.
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }
}
