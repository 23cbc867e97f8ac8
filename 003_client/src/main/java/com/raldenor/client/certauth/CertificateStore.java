package com.raldenor.client.certauth;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

/**
 * <p> A base interface of certificate stores.</p>
 */
public interface CertificateStore {
	/**
	 * Return all certificates in current certificates store.
	 * @return An array of certificates.
	 * @throws IOException An I/O error occurs.
	 * @throws GeneralSecurityException An encryption or decryption error occurs.
	 */
	public MyX509Certificate[] getCertificates() throws IOException, GeneralSecurityException;
	
	/**
	 * Generate a pkcs#10 certificate signing request.
	 * @param dn The subject dn to be included in the certificate signing request.
	 * @param keyLength The key length of the pair of keys.
	 * @throws IOException An I/O error occurs.
	 * @throws GeneralSecurityException An encryption or decryption error occurs.
	 */
	public void generateCSR(final String dn, final int keyLength) throws IOException, GeneralSecurityException;
	
	/**
	 * Install the certification in <code>cert</code> with the specified alias.
	 * @param alias The specified alias of the certificate to distinguish it from others.
	 * @param cert The certificate in base64 encoding. 
	 * @throws IOException An I/O error occurs.
	 * @throws GeneralSecurityException An encryption or decryption error occurs.
	 */
	public void installCertificate(final String alias, final String cert) throws IOException, GeneralSecurityException;
		
	/**
	 * Remove the certificate from the store.
	 * @param certificate The certificate to be removed from the store.
	 * @throws IOException An I/O error occurs.
	 * @throws GeneralSecurityException An encryption or decryption error occurs.
	 */
	public void removeCertificate(MyX509Certificate certificate) throws IOException, GeneralSecurityException;
	
	/**
	 * Return the generated certificate signing requests.
	 * @return The csr in binary data, keyed by name.
	 */
	public Map<String, byte[]> getCSR();
	
	/**
	 * Returns a signature over data for the given certificate. The applet passes the UTF-8 bytes
	 * of the challenge code and base64-encodes the result without line breaks.
	 */
	public byte[] sign(MyX509Certificate certificate, byte[] data) throws IOException, GeneralSecurityException;
	
	public void add(CertificateStore store);
	
	public KeyStore getKeyStore();
}
