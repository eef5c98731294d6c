/*
 * Builds form bodies and posts them. sendPost opens the connection and writes the body. It then
 * reads the response to its end and drops it. Exceptions in either stage are printed, not thrown,
 * so the caller learns nothing of the outcome. buildQuery joins map entries as key=value pairs
 * separated by "&". Values are encoded as UTF-8 and keys go in as they are.
 */
package ru.talnefen.adverlaba.sdk.net;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class HttpHelper {
    public static void sendPost(String address, String dataToSend) {
        System.out.println(address);
        HttpURLConnection urlConnection = null;
        try {
            // The property "spravochnik.server" (for example http://127.0.0.1:8080), when set,
            // takes the place of the scheme, host and port and keeps the path.
            String server = System.getProperty("spravochnik.server");
            if (server != null && !server.isEmpty())
                address = server + address.substring(address.indexOf('/', address.indexOf("//") + 2));
            URL url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");

            // Both timeouts are in milliseconds: 50 s to read and 5 s to connect. A timeout
            // arrives as a SocketTimeoutException, which is caught below.
            urlConnection.setReadTimeout(50000);
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char, so the body must be ASCII.
            // buildQuery's percent-encoding of values provides that.
            wr.writeBytes(dataToSend);
            wr.flush();
            wr.close();
        } catch (SocketTimeoutException s) {
            s.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            assert urlConnection != null;
            // The response lines are gathered into a local builder that is never returned. The
            // read only drains the reply.
            InputStream in = urlConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

                String line;
                StringBuilder response = new StringBuilder();

                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line);
                }
            } catch (SocketTimeoutException s) {
                s.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        urlConnection.disconnect();
    }

    public static String buildQuery(HashMap<String, String> hashMap) {
        // i counts the entries already written, so "&" goes before every pair but the first. For
        // example, {a="1", b="x y"} becomes "a=1&b=x+y", because URLEncoder turns a space into
        // "+".
        int i = 0;
        StringBuilder parameters = new StringBuilder();
        for (String key : hashMap.keySet()) {
            try {
                if (i != 0) {
                    parameters.append("&");
                }
                parameters.append(key).append("=").append(URLEncoder.encode(hashMap.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {

            }
            i++;
        }
        return parameters.toString();
    }
}
