package com.raldenor.client.certauth;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;

import sun.security.pkcs11.Secmod;

public class NSSStoreBuilder {
    public static CertificateStore build(ConfigurationResolver resolver) throws IOException, GeneralSecurityException {
        Provider p = null;
        Secmod secmod = Secmod.getInstance();
        // An already initialized Secmod keeps its own keystore module provider, and that provider
        // is reused instead of configuring a second one.
        if (secmod.isInitialized()) {
            p = secmod.getModule(Secmod.ModuleType.KEYSTORE).getProvider();
        }
        if (p == null) {
            StoreConfiguration conf = new SmartCardConfigurationImpl(resolver);
            p = conf.getProvider();
            Security.addProvider(p);
        }
        return new CertificateStoreImpl("PKCS11", p);
    }
}
