package com.raldenor.client.certauth;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class StoreBuilder {

    /**
     * Build the stores of the browser that userAgent names: Firefox's, else the smart card
     * (when one is set up) and the local default store.
     */
    public static CertificateStore build(String ua) throws IOException, GeneralSecurityException {
        // A Firefox user agent gets only Firefox's stores.
        if (ua.contains("firefox")) {
            return FirefoxStoreBuilder.build(ua);
        }
        CertificateStore comp = new CompositeStore();
        // A smart card that fails to load is printed and skipped, so the default store is still
        // offered.
        try{
            comp.add(SmartCardStoreBuilder.build());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        comp.add(DefaultStoreBuilder.build());
        return comp;
    }

}
