package com.raldenor.client.certauth;

import com.raldenor.client.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;

import org.apache.commons.codec.binary.Hex;

public class DefaultStoreBuilder {
    /**
     * File-backed keystore in the local directory. The file is rewritten on every change.
     */
    static class DefaultCertificateStore extends CertificateStoreImpl{
    	
    	private static final String StoreFile = "certstore.jks";
    	public DefaultCertificateStore() throws GeneralSecurityException, IOException {
			super(KeyStore.getDefaultType(), Security.getProvider("SUN"));
		}
		protected InputStream getInputStore() throws IOException{
			InputStream fin = null;
			File f = Util.getLocalFile(StoreFile, false, false);
			// With no file yet, null is returned and the store starts empty.
			if(f.isFile()){
				fin = new FileInputStream(f);
			}
			return fin;
		}
		protected OutputStream getOutputStore() throws IOException{
			return new FileOutputStream(Util.getLocalFile(StoreFile, false, true));
		}
		/**
		 * The password is the hex encoding of Util.sha over the user SID. A file written under one
		 * password cannot be loaded with a different one, such as another user's or the fallback.
		 */
		protected char[] getPassword(){
			String password = retrievePassword();
			return Hex.encodeHex(Util.sha(password));
		}
		
		// The Windows user SID serves as the store password when available
		private String retrievePassword(){
			try {
				// This class exists only on Windows runtimes. Elsewhere the lookup throws and the
				// fixed fallback is used.
				Class<?> clz = Class.forName("com.sun.security.auth.module.NTSystem");
				Object obj = clz.newInstance();
				Method m = clz.getMethod("getUserSID");
				String id = (String)m.invoke(obj);
				return id;
			} catch (Exception e) {
				//No matter what happen during the password retrieval, keep going with default password
			}
			return "changeit";
		}
		
		/**
		 * Uses the default provider rather than the keystore's.
		 */
		protected Signature createSignature() throws GeneralSecurityException{
			return Signature.getInstance("SHA1withRSA");
		}
    }
    
    public static CertificateStore build() throws GeneralSecurityException, IOException{
    	return new DefaultCertificateStore();
    }
}
