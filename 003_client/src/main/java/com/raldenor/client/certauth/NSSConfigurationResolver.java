package com.raldenor.client.certauth;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class NSSConfigurationResolver extends AbstractConfigurationResolver {
    private static final String Folder = "nss";

    public NSSConfigurationResolver(String name) {
        super(Folder, name);
    }
    
    @Override
    public String resolve() throws IOException {
        // The file is generated only once and then reused as it is. Later changes to the browser
        // profile are not picked up until the file is deleted.
        File f = super.resolveFile();
        if (!f.exists()) {
            Map<String, String> data = generateConfiguration();
            save(data, f);
        }
        return f.getAbsolutePath();
    }

    @Override
    public void save(Map<String, String> data) throws IOException {
        save(data, super.resolveFile());
    }

    private Map<String, String> generateConfiguration() throws IOException {
        Map<String, String> data = new HashMap<String, String>();
        data.put("name", super.getName());
        data.put("nssDbMode", "readWrite");
        data.put("nssModule", "keystore");
        // These values may be null when the subclass cannot find a directory.
        data.put("nssLibraryDirectory", getNSSLibraryDirectory());
        data.put("nssSecmodDirectory", getNSSSecmodDirectory());
        return data;
    }
    
    protected abstract String getNSSLibraryDirectory();
    protected abstract String getNSSSecmodDirectory() throws IOException;
}
