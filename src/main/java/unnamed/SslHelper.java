/*
 * Builds and caches one OkHttpClient whose TLS setup pairs client key material, loaded from a
 * keystore in the app's assets, with the platform's default X509 trust manager. It also keeps the
 * default hostname verifier. The trust manager is resolved once at class load. getClient builds
 * the socket factory from AppContext's context on first use, then reuses the client.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import okhttp3.OkHttpClient;

public final class SslHelper
{
  private static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
  private static OkHttpClient client = null;
  /**
   * Runs during class initialization, so an IllegalStateException here surfaces as
   * ExceptionInInitializerError on first use of the class.
   */
  private static X509TrustManager trustManager = defaultTrustManager();

  private static X509TrustManager defaultTrustManager()
  {
    try
    {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default trust anchors.
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers())
      {
        if (manager instanceof X509TrustManager)
        {
          return (X509TrustManager) manager;
        }
      }
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
    throw new IllegalStateException("no default X509TrustManager");
  }

  /**
   * Returns null after logging when loading the keystore or setting up TLS fails, and getClient
   * turns that null into a RuntimeException. A null context throws before any loading.
   */
  private static SSLSocketFactory createSocketFactory(Context context)
  {
      SSLSocketFactory factory = null;
	  if (context == null)
      {
        throw new NullPointerException("context == null");
      }
      try
      {
        InputStream stream = context.getResources().getAssets().open("telvilix.bks");
        KeyStore keyStore;
        try
        {
          keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
          keyStore.load(stream, "KEYSTORE_PASSWORD".toCharArray());
        }
        finally
        {
          // Closes the asset stream whether or not loading succeeded.
          stream.close();
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
        keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Key managers come from the bundled keystore and trust from the platform default. A null
        // SecureRandom lets the context pick its default.
        sslContext.init(keyManagerFactory.getKeyManagers(), new TrustManager[] { trustManager }, null);
        factory = sslContext.getSocketFactory();
		}
      catch (Exception e)
      {
        Logger.errorThrowable(null, e);
      }
    
    return factory;
  }

  public static OkHttpClient getClient()
  {
    // Once a client has been built it is returned as is. A failed build throws before assignment,
    // so client stays null and the next call tries again.
    if (client != null)
    {
      return client;
    }
    SSLSocketFactory socketFactory = createSocketFactory(AppContext.getContext());
    if (socketFactory == null) {
      throw new RuntimeException("SSLSocketFactory == null");
    }
    client = new OkHttpClient.Builder().hostnameVerifier(hostnameVerifier).sslSocketFactory(socketFactory, trustManager).build();
    return client;
  }
}
