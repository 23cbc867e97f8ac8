package com.raldenor.client.certauth;

import com.raldenor.client.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * An abstract class of ConfigurationResolver
 */
public abstract class AbstractConfigurationResolver implements ConfigurationResolver {
	
	/**
	 * Both fields stay null with the no-argument constructor. resolveFile() then formats them as
	 * the text "null", giving "/null/null.conf".
	 */
	private final String _folder;
	private final String _name;
	
	/**
	 * Create an AbstractConfigurationResolver instance.
	 */
	public AbstractConfigurationResolver() {
		_folder = null;
		_name = null;
	}
	
	/**
	 * Create an AbstractConfigurationResolver instance specifying the folder and name
	 * @param folder The file folder to save the configuration information.
	 * @param name The file name to save the configuration information.
	 */
	public AbstractConfigurationResolver(String folder, String name) {
		_folder = folder;
		_name = name;
	}
	
	protected String getName() {
		return _name;
	}
	
	/**
	 * Save the configuration into f.
	 * @param data The configuration information to save.
	 * @param f The configuration file.
	 * @throws IOException Fail to save the configuration file.
	 */
	protected void save(Map<String, String> data, File f) throws IOException {
		// Creating the file first means a missing file becomes an empty one even if serialising
		// the data fails.
		if (!f.exists()) {
			f.createNewFile();
		}
		
		// Save the configuration
		String conf = getConfiguration(data);
		// The stream truncates the file, so earlier content is replaced rather than appended to.
		FileOutputStream fos = new FileOutputStream(f);
		// Text is written in the platform default encoding, so the bytes differ between machines
		// with different defaults.
		fos.write(conf.getBytes(System.getProperty("file.encoding")));
		fos.close();
	}
	
	/**
	 * Resolve the configuration file specified by <code>folder</code> and <code>name</code>.
	 * @return A file instance representing the configuration file.
	 * @throws IOException
	 */
	protected File resolveFile() throws IOException {
		// For example, folder "cfg" and name "p11" resolve "/cfg/p11.conf".
		return resolveFile(_folder, String.format("%s%s", _name, ".conf"));
	}
	
	protected File resolveFile(String folder, String name) throws IOException {
		return Util.getLocalFile(String.format("/%s/%s", folder, name), false, false);
	}
	
	/**
	 * Get the configuration string.
	 * @param data Configuration information.
	 * @return The string representing the configuration.
	 * @throws IOException Fail to serialize the data as configuration.
	 */
	private String getConfiguration(Map<String, String> data) throws IOException {
		final String LineSeparator = System.getProperty("line.separator");
		StringBuffer conf = new StringBuffer();
		
		// The data will be saved as name-value pairs
		for (Map.Entry<String, String> entry : data.entrySet()) {
			// Each entry becomes one "key = value" line with no escaping. A null value is written
			// as "null".
			conf.append(String.format("%s = %s", entry.getKey(), entry.getValue()));
			conf.append(LineSeparator);
		}
		
		return conf.toString();
	}
}
