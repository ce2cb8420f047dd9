/*
 * Reads the request line, skips the header lines up to the blank line and maps the GET path onto a
 * file under libPath_. The query string is cut off and the path is URL-decoded and made canonical.
 * Anything that is not a regular file strictly inside the root gets an empty 404; a match gets a
 * 200 with its length and its raw bytes. cancel runs when the exchange ends, whether or not it
 * failed.
 */
package com.welnomex.kernel.codebase;

import com.welnomex.kernel.rmi.CynExpTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.StringTokenizer;

/**
 * Answers one HTTP GET with a file under the library path.
 */
public class CodeBaseTask extends CynExpTask {

  private String libPath_;

  public CodeBaseTask(Socket socket, String libPath) {
    super(socket);
    libPath_ = libPath;
  }

  public void start() {
    try {
      // ISO-8859-1 maps each byte to one char, so the header lines read without decoding errors.
      BufferedReader in = new BufferedReader(new InputStreamReader(socket_.getInputStream(), "ISO-8859-1"));
      String request = in.readLine();
      String line = request;
      while (line != null && line.length() > 0) {
        line = in.readLine();
      }
      OutputStream out = socket_.getOutputStream();
      File file = null;
      // A connection closed before sending any line gives a null request, which is handled as an
      // empty one and answered with 404.
      StringTokenizer st = new StringTokenizer(request == null ? "" : request);
      if (st.countTokens() >= 2 && st.nextToken().equals("GET")) {
        String path = st.nextToken();
        if (path.indexOf('?') >= 0) {
          path = path.substring(0, path.indexOf('?'));
        }
        File root = new File(libPath_).getCanonicalFile();
        file = new File(root, URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
        // Requiring the root plus a separator as the prefix rejects the root itself and any
        // sibling directory whose name merely starts with the root's name.
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
          file = null;
        }
      }
      if (file == null) {
        out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
      } else {
        out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + file.length()
            + "\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("ISO-8859-1"));
        FileInputStream fin = new FileInputStream(file);
        try {
          byte[] buf = new byte[8192];
          int n;
          // Copies in 8 KB chunks until read returns -1.
          while ((n = fin.read(buf)) > 0) {
            out.write(buf, 0, n);
          }
        } finally {
          fin.close();
        }
      }
      out.flush();
    } catch (Exception e) {
    } finally {
      cancel();
    }
  }
}
