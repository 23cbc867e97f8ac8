package com.raldenor.client.certauth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import sun.security.pkcs10.PKCS10;
import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateIssuerName;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateSubjectName;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Keystore-backed store. Subclasses supply the stream and password hooks. Pending CSRs are kept
 * only in memory, keyed by key alias.
 */
public class CertificateStoreImpl implements CertificateStore {
	protected KeyStore _ks;
	protected char[] _password;
	private final Map<String, byte[]> _csr = new HashMap<String, byte[]>();
	public CertificateStoreImpl(){ }
	/**
	 * The hooks are called from this constructor, before a subclass's own instance fields are
	 * initialized, so overrides must not rely on them.
	 */
	public CertificateStoreImpl(String storeType, Provider provider) throws GeneralSecurityException, IOException{
		_ks = KeyStore.getInstance(storeType, provider);
		_password = getPassword();
		// A null stream makes load create an empty keystore instead of reading one.
		InputStream fin = getInputStore();
		_ks.load(fin, _password);
		if(fin != null)
			fin.close();
	}
	/**
	 * Null by default, so the keystore starts empty unless a subclass supplies data.
	 */
	protected InputStream getInputStore() throws IOException{
		return null;
	}
	/**
	 * Whatever is returned is passed straight to KeyStore.store, including null.
	 */
	protected OutputStream getOutputStore() throws IOException{
		return null;
	}
	protected char[] getPassword(){
		return null;
	}
	protected Signature createSignature() throws GeneralSecurityException{
		return Signature.getInstance("SHA1withRSA", _ks.getProvider());
	}
	public void add(CertificateStore store){
		
	}
	public KeyStore getKeyStore(){
		return _ks;
	}
	/**
	 * The private key is looked up under the certificate's alias with the store password, and the
	 * algorithm comes from createSignature.
	 */
	public byte[] sign(MyX509Certificate cert, byte[] data) throws IOException, GeneralSecurityException{
		Key key = _ks.getKey(cert.Alias, _password);
		Signature signature = createSignature();
		signature.initSign((PrivateKey)key);
		signature.update(data);
		return signature.sign();
	}

    @Override
    public MyX509Certificate[] getCertificates() throws IOException, GeneralSecurityException {
        KeyStore ks = _ks;
        Enumeration<String> aliases = ks.aliases();
        List<MyX509Certificate> res = new ArrayList<MyX509Certificate>();
        while(aliases.hasMoreElements()){
            String alias = aliases.nextElement();
            X509Certificate certificate = (X509Certificate) ks.getCertificate(alias);
            // Entries without a private key, such as trusted certificates, are left out because
            // they cannot sign.
            PrivateKey key = (PrivateKey) ks.getKey(alias, _password);
            if(key != null){
                res.add(new MyX509Certificate(certificate, this, alias, _password));  
            }
            
        }
        return res.toArray(new MyX509Certificate[0]);
    }
    
    @Override
	public void generateCSR(String dn, int keyLength) throws GeneralSecurityException, IOException{
	    // The CSR itself lives only in the in-memory map and is not written with the keystore.
	    KeyPair keyPair = generateKeyPair(keyLength);
	    X500Name x500Name = new X500Name(dn);
	    byte[] csr = generatePKCS10(keyPair, x500Name);
	    // A private key entry needs a certificate chain, so a self-signed certificate holds the
	    // slot until installCertificate replaces it under the same random alias.
	    String alias = writeKeyPair(keyPair, x500Name);
	    _csr.put(alias, csr);
	    OutputStream fout = getOutputStore();
	    _ks.store(fout, _password);
	    if(fout != null)
	        fout.close();
	}
	/**
	 * Returns the live map, so callers see pending requests and can change them.
	 */
	public Map<String, byte[]> getCSR(){
	    return _csr;
	}
	/**
	 * The alias must already hold a private key. Only its chain is replaced, with the certificates
	 * parsed from the text.
	 */
	public void installCertificate(String alias, String cert) throws GeneralSecurityException, IOException{
	    X509Certificate[] chain = toCertificateChain(cert).toArray(new X509Certificate[0]);
	    _ks.setKeyEntry(alias, _ks.getKey(alias, _password), _password, chain);
	    OutputStream fout = getOutputStore();
	    _ks.store(fout, _password);
        if(fout != null)
            fout.close();
	}
	
	@Override
    public void removeCertificate(MyX509Certificate cert) throws IOException, GeneralSecurityException {
        String alias = cert.Alias;
        if(_ks.containsAlias(alias)){
            X509Certificate c = (X509Certificate)_ks.getCertificate(alias);
            MyX509Certificate mc = new MyX509Certificate(c, this, alias, _password);
            // Deletes only when the thumbprints match, so an entry with the same alias but a
            // different certificate is kept. This matters when every store in a composite is
            // asked.
            if(mc.getThumbPrint().equals(cert.getThumbPrint())){
                _ks.deleteEntry(alias);
                OutputStream fout = getOutputStore();
                _ks.store(fout, _password);
                if(fout != null)
                    fout.close();
            }
        }
    }
    private Collection<? extends Certificate> toCertificateChain(String cert) throws GeneralSecurityException {
        // The text is turned into bytes with the platform default charset and may hold several
        // certificates.
        return CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(cert.getBytes()));
    }
    private String writeKeyPair(KeyPair keyPair, X500Name subject) throws GeneralSecurityException, IOException{
        String alias = UUID.randomUUID().toString();
        X509Certificate newCert = selfSign(keyPair, subject);
        _ks.setKeyEntry(alias, keyPair.getPrivate(), _password, new Certificate[]{newCert});
        return alias;
    }
    protected KeyPair generateKeyPair(int keyLength) throws GeneralSecurityException{
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        keyGen.initialize(keyLength);
        return keyGen.genKeyPair();
    }
    private byte[] generatePKCS10(KeyPair keypair, X500Name x500Name) throws GeneralSecurityException, IOException {
        PKCS10 pkcs10 = new PKCS10(keypair.getPublic());
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keypair.getPrivate());
        // Use the X500Signer-based overload when the runtime provides it, otherwise sign directly
        try {
            Class<?> cls = Class.forName("sun.security.x509.X500Signer");
            Method m = pkcs10.getClass().getMethod("encodeAndSign", cls);
            Constructor<?> ctor = cls.getConstructor(Signature.class, X500Name.class);
            Object x500Signer = ctor.newInstance(signature, x500Name);
            m.invoke(pkcs10, x500Signer);
        } catch (Exception ex) {
            // Any reflection failure, not just a missing class, lands here.
            pkcs10.encodeAndSign(x500Name, keypair.getPrivate(), "SHA1withRSA");
        }
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bs);
        // The result is the printed text form of the request, not raw DER.
        pkcs10.print(ps);
        byte[] bytes = bs.toByteArray();
        ps.close();
        bs.close();
        return bytes;
    }
    private X509Certificate selfSign(KeyPair keyPair, X500Name subject) throws GeneralSecurityException, IOException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // The serial comes from a digest of the public key, so the same key always gives the same
        // serial.
        BigInteger serial = new BigInteger(md.digest(keyPair.getPublic().getEncoded()));
        Date notBefore = new Date();
        long validity = 1471228928L;
        Date notAfter = new Date(notBefore.getTime()+ 1L * validity);
        CertificateValidity interval = new CertificateValidity(notBefore, notAfter);
        X509CertInfo certInfo = new X509CertInfo();
        certInfo.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V1));
        certInfo.set(X509CertInfo.VALIDITY, interval);
        certInfo.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(serial));
        // Issuer equals subject, which makes the certificate self-signed.
        certInfo.set(X509CertInfo.ISSUER, subject);
        certInfo.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get("SHA1withRSA")));
        certInfo.set(X509CertInfo.SUBJECT, subject);
        certInfo.set(X509CertInfo.KEY, new CertificateX509Key(keyPair.getPublic()));
        X509CertImpl newCert = new X509CertImpl(certInfo);
        newCert.sign(keyPair.getPrivate(), "SHA1withRSA");
        return newCert;
      }
}
