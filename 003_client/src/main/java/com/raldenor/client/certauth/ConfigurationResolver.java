package com.raldenor.client.certauth;

import java.io.IOException;
import java.util.Map;

public interface ConfigurationResolver {
    public static final String Extension = ".conf";
    /**
     * Returns the configuration file path, or null where a resolver has none.
     */
    String resolve() throws IOException;
    void save(Map<String, String> data) throws IOException;
}
