package com.raldenor.client.certauth;

import java.io.IOException;
import java.security.Provider;

import java.security.Security;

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
				// configure returns a new provider instance set up from the file.
				return Security.getProvider("SunPKCS11").configure(cfg);
			}catch(Exception e){
				e.printStackTrace();
			}
		return null;
	}
}
