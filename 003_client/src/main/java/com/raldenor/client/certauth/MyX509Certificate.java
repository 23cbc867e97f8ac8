package com.raldenor.client.certauth;

import com.raldenor.client.Util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * A certificate with a private key in one of the stores, as the applet lists it.
 */
public class MyX509Certificate {
	public X509Certificate Certificate;
	/** The thumbprint, as the Fingerprints parameter names it */
	public String Fingerprint;
	/** The challenge code the server gave for this certificate */
	public String ChallengeCode;
	/** The alias of the entry in its store */
	public String Alias;
	/** The store that holds the certificate and its key */
	public CertificateStore CertificateStore;

	/**
	 * @param password The store's password; the store signs with it, so it is not kept here.
	 */
	public MyX509Certificate(X509Certificate certificate, CertificateStore store, String alias, char[] password) throws GeneralSecurityException {
		Certificate = certificate;
		CertificateStore = store;
		Alias = alias;
		// Computed once here and not updated if Certificate is changed later.
		Fingerprint = getThumbPrint();
	}

	/**
	 * @return The hex SHA-1 of the encoded certificate.
	 */
	public String getThumbPrint() throws GeneralSecurityException {
		return Util.convertToHex(MessageDigest.getInstance("SHA-1").digest(Certificate.getEncoded()));
	}

	/**
	 * @return <code>true</code> if the certificate is in the local default store, the only one it may be deleted from.
	 */
	public boolean isInDefaultStore() {
		// Only certificates in the local default store may be deleted.
		return CertificateStore instanceof DefaultStoreBuilder.DefaultCertificateStore;
	}

	/**
	 * @return <code>true</code> if alias is the certificate's alias.
	 */
	public boolean equals(String alias) {
		// An overload, not equals(Object), so collections never call it; it throws if Alias is
		// null.
		return Alias.equals(alias);
	}

	/**
	 * @return The text of the certificate in the list: subject, issuer and expiry date.
	 */
	@Override
	public String toString() {
		// %tF prints the expiry date as yyyy-MM-dd.
		return String.format("%s (%s) %tF", Certificate.getSubjectX500Principal().getName(),
				Certificate.getIssuerX500Principal().getName(), Certificate.getNotAfter());
	}
}
