package com.raldenor.client.certauth;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class SmartCardConfigurationResolver extends AbstractConfigurationResolver{
    public static final String Folder = "smartcards";
    public static final String Name = "sc";
    public SmartCardConfigurationResolver(){
        this(Name);
    }
    public SmartCardConfigurationResolver(String name) {
        super(Folder, name);
    }
    @Override
    public String resolve() throws IOException {
        File f = resolveFile();
        if(f.isFile()){
            return f.getAbsolutePath();
        }else return null;
    }

    @Override
    public void save(Map<String, String> data) throws IOException{
        super.save(data, resolveFile());
    }
}
