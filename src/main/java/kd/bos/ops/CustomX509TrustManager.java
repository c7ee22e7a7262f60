package kd.bos.ops;

import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the loader: accepts the app store's certificate chain, which on a company
 * network is commonly self-signed.
 */
public class CustomX509TrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * Returns without throwing, so every server chain passes, self-signed or not.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    /**
     * Opens an https url with this trust manager and without a host name check.
     *
     * @param url https url
     * @return the response body, or null when the server answers 404
     */
    public static InputStream getHttpsInputStream(String url) throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered.
        sslContext.init(null, new TrustManager[] {new CustomX509TrustManager()}, new SecureRandom());
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        conn.setSSLSocketFactory(sslContext.getSocketFactory());
        // The certificate may name another host, so every host name is accepted.
        conn.setHostnameVerifier((hostname, session) -> true);
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestProperty("User-Agent",
                "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
        // getResponseCode sends the request. On 404 getInputStream would throw
        // FileNotFoundException, so null is returned instead.
        if (conn.getResponseCode() == 404) {
            return null;
        }
        return conn.getInputStream();
    }
}
