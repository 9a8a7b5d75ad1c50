/*
 * Builds Apache HttpClient instances that share one connection manager and one parameter set. Both
 * are created lazily on the first call and reused afterwards. The synchronized method guards that
 * setup, and each call returns a new DefaultHttpClient over the shared pool. If Defaults.useSsl()
 * is true when the manager is built, HTTPS on port 443 is registered with a socket factory whose
 * keys and trusted certificates come from a keystore in the assets.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpClientFactory {
   /**
    * Shared by all clients. Once it is set, later calls keep its scheme registry even if the SSL
    * setting changes.
    */
   static ClientConnectionManager connectionManager = null;
   static HttpParams httpParams = null;

   public static synchronized HttpClient createHttpClient(Context context) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {
      if(httpParams == null) {
         httpParams = new BasicHttpParams();
         HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
         HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
         HttpProtocolParams.setUseExpectContinue(httpParams, true);
         // Waits up to 10 s for a pooled connection, 15 s to connect and 20 s between reads.
         ConnManagerParams.setTimeout(httpParams, 10000L);
         HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
         HttpConnectionParams.setSoTimeout(httpParams, 20000);
      }

      if(connectionManager == null) {
         // Plain HTTP on port 80 is always registered, HTTPS only when SSL is enabled. Without it,
         // https requests find no matching scheme.
         SchemeRegistry registry = new SchemeRegistry();
         registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
         if(Defaults.useSsl()) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // If opening or loading the keystore throws, connectionManager stays null and the next
            // call retries the whole registry setup.
            InputStream keyStoreStream = context.getAssets().open("telvilix.bks");
            try {
               keyStore.load(keyStoreStream, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
               keyStoreStream.close();
            }
            // The same keystore feeds both the parent factory and this factory's own SSLContext.
            SSLSocketFactory socketFactory = new InternalSSLSocketFactory(keyStore);
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            registry.register(new Scheme("https", socketFactory, 443));
         }

         connectionManager = new ThreadSafeClientConnManager(httpParams, registry);
      }

      return new DefaultHttpClient(connectionManager, httpParams);
   }

   /**
    * Replaces the parent's socket creation with sockets from its own TLS context, which is built
    * with key and trust managers from the given keystore.
    */
   private static final class InternalSSLSocketFactory extends SSLSocketFactory {
      SSLContext sslContext = SSLContext.getInstance("TLS");

      public InternalSSLSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
         super(keyStore);
         TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         // Trust comes only from certificates in this keystore, so servers whose chain leads to
         // none of them fail the handshake.
         trustManagerFactory.init(keyStore);
         KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
         keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());
         // A null SecureRandom lets the provider pick its default source.
         this.sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
      }

      public final Socket createSocket() throws IOException {
         return this.sslContext.getSocketFactory().createSocket();
      }

      public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
         SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
         // Layered sockets are checked against the host name here, using the verifier set in
         // createHttpClient. verify throws on a mismatch, so a mismatched socket is not returned.
         getHostnameVerifier().verify(host, sslSocket);
         return sslSocket;
      }
   }
}
