package com.raldenor.client.certauth;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;

public class SmartCardStoreBuilder {
    /**
     * Returns null when no smart card configuration exists, and CompositeStore.add ignores that.
     */
    public static CertificateStore build() throws IOException, GeneralSecurityException {
        StoreConfiguration conf = new SmartCardConfigurationImpl(new SmartCardConfigurationResolver());
        Provider p = conf.getProvider();
        if (p != null) {
            Security.addProvider(p);
            return new SmartCardCertificateStoreImpl("PKCS11", p);
        }
        return null;
    }
}
