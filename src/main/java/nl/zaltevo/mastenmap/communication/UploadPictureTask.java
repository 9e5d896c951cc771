/*
 * Sends one image with its marker data as a multipart/form-data POST and returns the server's
 * response body as text. The two public methods differ only in the image source: a content Uri
 * opened through the ContentResolver, or a file path. Both write six text parts through addParam,
 * then the image part and the closing boundary, and then read the reply with readStream. They
 * return null when the image source cannot be opened, an empty string when sending or reading
 * fails, and otherwise the response body.
 */
package nl.zaltevo.mastenmap.communication;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import nl.zaltevo.mastenmap.misc.Log;

public class UploadPictureTask {

    /**
     * The catch blocks below all return, so connection is always assigned by the time the response
     * is read after the first try.
     */
    public static String handlePictureByUri(String mimeType, String id_token, String mid, String lat, String lng,
                                            String author, String comment, Uri uri, Context cxt) {
        String body = "";
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The same boundary appears in the Content-Type header and in every separator. Each part
        // opens with "--*****" and CRLF, and the body ends with "--*****--" and CRLF, so the three
        // strings must stay consistent.
        String boundary = "*****";
        int maxBufferSize = 5 * 1024 * 1024; // 5MB
        InputStream inputStream;
        HttpURLConnection connection;


        try {
            try {
                inputStream = cxt.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                Log.e("FileNotFoundException");
                return null;
            }
            URL url = new URL("https://upload-api.example/api/image");
            connection = (HttpURLConnection) url.openConnection();

            // Do output
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream can be used to write the request body.
            connection.setDoOutput(true);

            // Configuration
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            // Set the values of required header fields
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Produces the header value "multipart/form-data;boundary=*****", which tells the
            // server how to split the body.
            connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

            // Prepare to write request
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());

            // Add parameters to stream
            outStream.writeBytes(addParam("token", id_token, twoHyphens, boundary, lineEnd));
            // The text parts go out in the order token, id, lat, lng, author, comment, all before
            // the image part.
            outStream.writeBytes(addParam("id", mid, twoHyphens, boundary, lineEnd));
            outStream.writeBytes(addParam("lat", lat, twoHyphens, boundary, lineEnd));
            outStream.writeBytes(addParam("lng", lng, twoHyphens, boundary, lineEnd));
            outStream.writeBytes(addParam("author", author, twoHyphens, boundary, lineEnd));
            outStream.writeBytes(addParam("comment", comment, twoHyphens, boundary, lineEnd));

            // Add the image itself
            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            // The filename sent is the Uri's path component, and the part name is "images".
            outStream.writeBytes("Content-Disposition: form-data; " + "name=\"images\";" + "filename=\"" + uri.getPath() + "\"" + lineEnd);
            outStream.writeBytes("Content-Type: " + mimeType + lineEnd);
            outStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

            // The blank line ends the part headers; the raw image bytes start right after it.
            outStream.writeBytes(lineEnd);

            // Write image to stream

            int bytesAvailable = inputStream.available();
            // The buffer is sized from available(), at least 8 KB and at most 5 MB (5,242,880
            // bytes): a pipe or remote provider may report 0 or less than the whole image.
            int bufferSize = Math.max(8192, Math.min(bytesAvailable, maxBufferSize));
            // With available() at 0 the buffer is 8,192 bytes, at 20,000 it is 20,000, and at 10
            // MB it is capped at 5,242,880.
            byte[] buffer = new byte[bufferSize];

            // Read bytes from the stream
            int bytesRead = inputStream.read(buffer, 0, bufferSize);

            // Write bytes to stream
            while (bytesRead > 0) {
                // Only bytesRead bytes are written, because a read can fill the buffer only
                // partly. The loop ends when read returns -1 at the end of the stream.
                outStream.write(buffer, 0, bytesRead);

                bytesRead = inputStream.read(buffer, 0, bufferSize);
            }

            // This CRLF closes the image part before the final delimiter.
            outStream.writeBytes(lineEnd);

            // End multipart/form-data
            outStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // Close streams
            inputStream.close();
            // The body is flushed and closed before getInputStream, so the whole request is
            // written before the reply is read.
            outStream.flush();
            outStream.close();

        } catch (MalformedURLException ex) {
            Log.e("[MalformedURLException while sending a picture]");
            // body is still the empty string here, so send failures return "" rather than null.
            return body;
        } catch (IOException ioe) {
            Log.e("[IOException while sending a picture]");
            return body;
        }

        // Get response from server here
        try {
            // HttpURLConnection throws IOException from getInputStream for error status codes, so
            // such replies also come back as "".
            InputStream in = new BufferedInputStream(connection.getInputStream());
            body = readStream(in);
            in.close();
        } catch (IOException ioex) {
            Log.e("[IOException while receiving the response]");
        }

        return body;
    }

    /**
     * Follows the same request layout as handlePictureByUri, but reads from a file and puts the
     * full filePath in the image part's filename.
     */
    public static String handlePictureByPath(String filePath, String mimeType, String id_token,
                                             String mid, String lat, String lng,
                                             String author, String comment) {
        String body = "";
        FileInputStream fileInputStream;
        HttpURLConnection connection;
        DataOutputStream outStream;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        int maxBufferSize = 5 * 1024 * 1024; // 5MB

        try {
            // Open a stream on the file
            try {
                fileInputStream = new FileInputStream(new File(filePath));
            } catch (FileNotFoundException e) {
                Log.e("FileNotFoundException");
                return null;
            }

            // Open a HTTP connection to the host
            URL url = new URL("https://upload-api.example/api/image");
            connection = (HttpURLConnection) url.openConnection();

            // Do output
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // Configuration
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            // Set the values of required header fields
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

            // Prepare to write request
            outStream = new DataOutputStream(connection.getOutputStream());

            // Add parameters to stream
            outStream.writeBytes(addParam("token", id_token, twoHyphens, boundary, lineEnd));
            outStream.writeBytes(addParam("id", mid, twoHyphens, boundary, lineEnd));
            outStream.writeBytes(addParam("lat", lat, twoHyphens, boundary, lineEnd));
            outStream.writeBytes(addParam("lng", lng, twoHyphens, boundary, lineEnd));
            outStream.writeBytes(addParam("author", author, twoHyphens, boundary, lineEnd));
            outStream.writeBytes(addParam("comment", comment, twoHyphens, boundary, lineEnd));

            // Add the image itself
            outStream.writeBytes(twoHyphens + boundary + lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; " + "name=\"images\";" + "filename=\"" + filePath + "\"" + lineEnd);
            outStream.writeBytes("Content-Type: " + mimeType + lineEnd);
            outStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

            outStream.writeBytes(lineEnd);

            // Write image to stream

            int bytesAvailable = fileInputStream.available();
            // The buffer is sized once. For a 3,000,000-byte file it is 3,000,000 bytes and one
            // read takes the whole file; larger files get a 5,242,880-byte buffer.
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            // Read bytes from the file
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            // Write bytes to stream
            while (bytesRead > 0) {
                outStream.write(buffer, 0, bytesRead);
                // The read length is recomputed on each pass and never exceeds the buffer. For
                // 12,000,000 bytes the reads are 5,242,880, 5,242,880 and 1,514,240. Then
                // available() is 0, read of length 0 returns 0, and the loop stops.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);

                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            outStream.writeBytes(lineEnd);

            // End multipart/form-data
            outStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // Close streams
            fileInputStream.close();
            outStream.flush();
            outStream.close();

        } catch (MalformedURLException ex) {
            Log.e("[MalformedURLException while sending a picture]");
            return body;
        } catch (IOException ioe) {
            Log.e("[IOException while sending a picture]");
            return body;
        }

        // Get response from server here
        try {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            body = readStream(in);
            in.close();
        } catch (IOException ioex) {
            Log.e("[IOException while receiving the response]");
        }

        return body;
    }

    /**
     * Reads one byte at a time until -1. The caller wraps the stream in a BufferedInputStream, so
     * each read is served from memory. toString decodes with the platform default charset. An
     * IOException returns "" and drops any bytes already read.
     */
    private static String readStream(InputStream is) {
        String s = "";
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            return bo.toString();
        } catch (IOException e) {
            return s;
        }
    }

    /**
     * Builds one text part. For key "id" and value "12" the result is "--*****", CRLF, the line
     * Content-Disposition: form-data; name="id", CRLF, an empty line, "12" and CRLF. A null value
     * is concatenated as the text "null".
     */
    private static String addParam(String key, String value,
                                   String twoHyphens, String boundary, String lineEnd) {
        return twoHyphens
                + boundary
                + lineEnd
                + "Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd
                + lineEnd
                + value + lineEnd;
    }
}
