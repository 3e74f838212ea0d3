/*
 * Wraps one HTTP POST exchange: the constructor opens the connection and its output stream, send
 * writes request text, get reads the whole reply, and close releases everything. Send must come
 * before get, because opening the input stream ends the request-writing phase of the connection.
 */
package vz.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class Http {
    public HttpConnection conn = null;
    public OutputStream out = null;
    public InputStream in = null;

    public Http(final String url) throws IOException {
        conn = (HttpConnection) Connector.open(url);
        try {
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            out = conn.openOutputStream();
        } catch (final IOException ioe) {
            // Releases the half-opened connection before rethrowing, so a failed setup leaves
            // nothing open.
            close();
            throw ioe;
        }
    }

    public void send(final String text) throws IOException {
        if (out == null) out = conn.openOutputStream();
        out.write(text.getBytes("UTF-8"));
    }

    public String get() throws IOException {
        if (in == null) in = conn.openInputStream();
        int length = 1;
        byte[] data = new byte[0];
        // Reads in 64 KiB chunks until read returns 0 or -1, copying into a larger array each
        // time.
        while (length > 0) {
            byte[] newdata = new byte[65536];
            length = in.read(newdata);
            if (length > 0) {
                byte[] real = new byte[data.length + length];
                for (int i = 0; i < data.length; i++) real[i] = data[i];
                for (int i = 0; i < length; i++) real[data.length + i] = newdata[i];
                data = real;
            }
        }
        String s = "";
        try {
            s = new String(data, "UTF-8");
        } catch (final Exception e) {
            // Falls back to the platform default encoding if UTF-8 decoding fails; the result is
            // empty if both fail.
            try {
                s = new String(data);
            } catch (final Exception ex) { }
        }
        return s.trim();
    }

    /**
     * Each field is set to null after closing, so a second close does nothing.
     */
    public void close() {
        try { if (out != null) { out.close(); out = null; } } catch (final IOException ioe) { }
        try { if (in != null) { in.close(); in = null; } } catch (final IOException ioe) { }
        try { if (conn != null) { conn.close(); conn = null; } } catch (final IOException ioe) { }
    }
}
