package com.raldenor.client.certauth;

import java.io.IOException;
import java.security.Provider;

import sun.security.pkcs11.SunPKCS11;

public class SmartCardConfigurationImpl implements StoreConfiguration{
	private ConfigurationResolver _resolver;
	public SmartCardConfigurationImpl(ConfigurationResolver resolver){
		_resolver = resolver;
	}
	@Override
	public Provider getProvider() throws IOException{
		String cfg = _resolver.resolve();
		if(cfg != null)
			try{
				return new SunPKCS11(cfg);
			}catch(Exception e){
				e.printStackTrace();
			}
		return null;
	}
}
