package com.raldenor.client.certauth;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class FirefoxStoreBuilder {

    /**
     * NSS and smart card failures are logged and skipped, while a failure of the default store
     * propagates. The add order decides the listing order.
     */
    public static CertificateStore build(String ua) throws IOException, GeneralSecurityException {
        CertificateStore comp = new CompositeStore();
        try{
            comp.add(NSSStoreBuilder.build(new FirefoxNSSConfigurationResolver(ua)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            comp.add(SmartCardStoreBuilder.build());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        comp.add(DefaultStoreBuilder.build());
        return comp;
    }

}
