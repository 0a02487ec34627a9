/*
 * Builds a TLS SSLSocketFactory that trusts only one X.509 certificate, read from a raw app
 * resource. The certificate is parsed and placed in an empty in-memory keystore of the platform
 * default type. That keystore initialises a TrustManagerFactory, whose trust managers then
 * initialise the SSLContext. Any failure is logged and rethrown, and the resource stream is closed
 * if it was opened.
 */
package com.meizu.router.lib.request2;

import android.content.Context;

import com.meizu.router.lib.AppResources.ResourceIds;
import com.meizu.router.lib.net.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslHelper {
    public static SSLSocketFactory createSSLSocketFactory(Context context) throws IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        InputStream in = null;

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            in = context.getResources().openRawResource(ResourceIds.mplus);
            Certificate certificate = certificateFactory.generateCertificate(in);

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty keystore that can accept entries.
            keyStore.load(null, null);
            // This is the only entry, so the trust managers accept only chains that lead to this
            // certificate.
            keyStore.setCertificateEntry("mplus", certificate);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            trustManagerFactory.init(keyStore);

            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. A null SecureRandom selects
            // the default source.
            ctx.init(null, trustManagerFactory.getTrustManagers(), null);

            SSLSocketFactory ssf = ctx.getSocketFactory();

            return ssf;
        } catch (CertificateException | KeyStoreException | NoSuchAlgorithmException
                | KeyManagementException | IOException e) {
            Log.appLog.error("SSLSocketFactoryUtils", "getSSLSocketFactory", e);
            // Rethrows the same exception so callers see its original type.
            throw e;
        } finally {
            if (in != null) {
                try {
                    // A failure to close is only printed and does not replace the result or the
                    // exception.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
