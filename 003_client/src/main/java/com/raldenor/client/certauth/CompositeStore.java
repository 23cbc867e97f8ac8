package com.raldenor.client.certauth;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Aggregates other stores. Its own keystore is never loaded, so every operation goes to the
 * children.
 */
public class CompositeStore extends CertificateStoreImpl {
	List<CertificateStore> _stores = new ArrayList<CertificateStore>();
	@Override
	public void add(CertificateStore store){
		if(store != null)
			_stores.add(store);
	}
	@Override
	public MyX509Certificate[] getCertificates() throws IOException, GeneralSecurityException{
		List<MyX509Certificate> allCerts = new ArrayList<MyX509Certificate>();
		for(CertificateStore store : _stores){
			MyX509Certificate[] certs = store.getCertificates();
			// Results keep the order the stores were added in. Duplicates are not removed, and one
			// failing store aborts the whole listing.
			allCerts.addAll(Arrays.asList(certs));
		}
		return allCerts.toArray(new MyX509Certificate[0]);
	}

	@Override
    public void removeCertificate(MyX509Certificate cert)
            throws IOException, GeneralSecurityException {
	    for(CertificateStore store : _stores){
	        store.removeCertificate(cert);
	    }
    }
    @Override
	public byte[] sign(MyX509Certificate cert, byte[] data) throws IOException, GeneralSecurityException{
		// Signing goes to the store the certificate came from.
		return cert.CertificateStore.sign(cert, data);
	}
}
