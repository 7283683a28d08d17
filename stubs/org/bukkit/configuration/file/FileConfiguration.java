// Stand-in for the Bukkit API, not the real one: a YAML config whose dotted paths are nested sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{
	private Map<Object, Object> root = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		Map<Object, Object> section = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			section = (Map<Object, Object>) section.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
		}
		// Setting null stores a null entry in this stub, unlike Bukkit, which removes the key.
		section.put(keys[keys.length - 1], value);
	}

	// YAML reads a key such as 1 as a number, so keys are matched by their text
	public Object get(String path)
	{
		Object value = root;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			Object found = null;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (String.valueOf(entry.getKey()).equals(key)) {
					found = entry.getValue();
				}
			}
			value = found;
		}
		return value;
	}

	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public void load(File file)
	{
		// A missing file leaves the config unchanged here, while Bukkit's FileConfiguration.load
		// throws FileNotFoundException.
		if (!file.exists()) {
			return;
		}
		try (Reader in = new FileReader(file)) {
			Map<Object, Object> loaded = new Yaml().load(in);
			root = loaded == null ? new LinkedHashMap<>() : loaded;
		} catch (IOException e) {
			throw new RuntimeException("Cannot load " + file, e);
		}
	}

	public void save(File file)
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer out = new FileWriter(file)) {
			new Yaml(options).dump(root, out);
		} catch (IOException e) {
			throw new RuntimeException("Cannot save " + file, e);
		}
	}
}
