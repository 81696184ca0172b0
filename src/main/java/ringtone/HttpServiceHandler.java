/*
 * Sends one blocking HTTP request with Apache's DefaultHttpClient and returns the response body as
 * text. POST sends params as a URL-encoded form body, and GET appends them to the URL as a UTF-8
 * query string. Any exception is printed, and the method then returns whatever the response field
 * already holds.
 */
package ringtone;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpServiceHandler {

    public final static int GET = 1;
    public final static int POST = 2;
    /**
     * Kept between calls on the same instance. A failed call returns the previous successful body,
     * or null if no call has succeeded yet.
     */
    String response = null;

    public String makeServiceCall(int method, List<NameValuePair> params, String url) {
        try {

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = null;

            if (method == POST) {
                HttpPost httpPost = new HttpPost(url);
                if (params != null) {
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                }
                httpResponse = httpClient.execute(httpPost);
            } else if (method == GET) {
                // appending params to url
                if (params != null) {
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    // For example, params a=1 and b=x y turn url into url?a=1&b=x+y.
                    url += "?" + paramString;
                }
                HttpGet httpGet = new HttpGet(url);
                httpResponse = httpClient.execute(httpGet);
            }

            // Reads the whole body into memory as one string.
            response = EntityUtils.toString(httpResponse.getEntity());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;

    }
}
