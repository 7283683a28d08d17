// Stand-in for the Bukkit API, not the real one: only what the plug-in calls.
package org.bukkit;

public final class ChatColor
{
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate)
	{
		char[] b = textToTranslate.toCharArray();
		for (int i = 0; i < b.length - 1; i++) {
			if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(b[i + 1]) > -1) {
				b[i] = '\u00a7';
				b[i + 1] = Character.toLowerCase(b[i + 1]);
			}
		}
		return new String(b);
	}
}
