// Stand-in for the Bukkit API, not the real one: a plug-in with its data folder and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin
{
	private File dataFolder;
	private FileConfiguration config;

	public final void init(File dataFolder)
	{
		this.dataFolder = dataFolder;
	}

	public void onEnable()
	{
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public FileConfiguration getConfig()
	{
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig()
	{
		config = new FileConfiguration();
		config.load(new File(dataFolder, "config.yml"));
	}

	public void saveConfig()
	{
		getConfig().save(new File(dataFolder, "config.yml"));
	}
}
