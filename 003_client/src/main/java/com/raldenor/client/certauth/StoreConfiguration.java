package com.raldenor.client.certauth;

import java.io.IOException;
import java.security.Provider;

/**
 * The configuration of a store's security provider.
 */
public interface StoreConfiguration {
	/**
	 * @return The provider the configuration sets up, or null when there is none.
	 * @throws IOException Fail to read the configuration.
	 */
	Provider getProvider() throws IOException;
}
