package com.raldenor.client.certauth;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ini4j.Ini;
import org.ini4j.Profile;

public class FirefoxNSSConfigurationResolver extends NSSConfigurationResolver {
    private final String _os;
    public FirefoxNSSConfigurationResolver(String os) {
        super("FireFox-NSS");
        _os = os;
    }

    @Override
    protected String getNSSLibraryDirectory() {
        // The check is case-sensitive, so the caller must pass a lower-case OS string. Any
        // non-Windows value yields null directories.
        if (_os.contains("windows")) {
            return getWindowsNSSLibraryDirectory();
        }
        return null;
    }

    @Override
    protected String getNSSSecmodDirectory() throws IOException {
        if (_os.contains("windows")) {
            return getWindowsNSSSecmodDirectory();
        }
        return null;
    }
    
    private String getWindowsNSSLibraryDirectory() {
        return String.format("%s/Mozilla Firefox",
                _os.contains("64") ? System.getenv("ProgramFiles(x86)") : System.getenv("ProgramFiles"));
    }

    private String getWindowsNSSSecmodDirectory() throws IOException {
        String home = String.format("%s/Mozilla/Firefox", System.getenv("APPDATA"));
        File f = new File(home + "/profiles.ini");
        Ini ini = new Ini(f);
        String path = null;
        List<String> paths = new ArrayList<String>();
        Profile.Section section;
        int i = 0;
        // Walk the profiles until the default one is found
        do {
            section = ini.get(String.format("Profile%d", i++));
            if (section == null)
                break;
            paths.add(section.get("Path"));
            if (section.containsKey("Default") && "1".equals(section.get("Default"))) {
                break;
            }
        } while (true);
        // paths.size() equals i only when the loop stopped on a default profile. With Profile0 and
        // Profile1 not default and Profile2 missing, i is 3 but two paths were added, so null is
        // returned.
        if (paths.size() == i && i > 0) {
            path = paths.get(i - 1);
        }
        if (path != null) {
            path = String.format("%s/%s", home, path);
        }
        return path;
    }

}
