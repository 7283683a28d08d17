/*
 * Bukkit plugin that, when the config enables it, periodically sends each online operator a chat
 * report of tick rate, heap memory, player count and uptime. onEnable loads or creates the config,
 * then mainPlugin schedules three repeating tasks. The first records a timestamp every tick into a
 * static ring buffer. The second counts uptime seconds off the main thread. The third builds the
 * report from both. getTPS turns the ring buffer into ticks per second, and getFormattedTimeString
 * turns the seconds counter into an "Xh Ym Zs" string.
 */
package ramUsage.Main;

import java.io.File;
import java.text.DecimalFormat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin
{
	
	/**
	 * Formats the memory percentage to at most three decimals with trailing zeros dropped, e.g.
	 * 41.66666 becomes "41.667".
	 */
	private DecimalFormat df = new DecimalFormat("#.###");
	/**
	 * Formats TPS to at most two decimals, e.g. 19.98765 becomes "19.99" and 20.0 becomes "20".
	 */
	private DecimalFormat d = new DecimalFormat("##.##");

	
	/**
	 * The config must be loaded first because mainPlugin reads "enabled" and the report interval
	 * from it.
	 */
	public void onEnable()
	{
		loadConfig();
		mainPlugin();
	}
	
	/**
	 * When "enabled" is false, no task is scheduled, so TICK_COUNT and uptimeSeconds stay at 0 and
	 * getTPS keeps returning 20.0.
	 */
	public void mainPlugin(){
		if(getConfig().getBoolean("enabled") == true){
			// records every server tick for getTPS
			new BukkitRunnable() {
				  public void run() {
				      // The qualified call is needed because an unqualified run() here would
				      // resolve to this runnable's own run and recurse.
				      Main.this.run();
				    }
			}.runTaskTimer(this, 0, 1);
			
			// counts the seconds the plugin has been running
			new BukkitRunnable() {
				  public void run() {
				      // Runs off the main thread every 20 ticks, nominally once a second; the
				      // report task reads the value on the main thread.
				      uptimeSeconds += 1;
				    }
			}.runTaskTimerAsynchronously(this, 0, 20);
			
			// The interval is in seconds and is later multiplied by 20 ticks, so the default of
			// 300 gives a period of 6000 ticks.
			int timersecs = getConfig().getInt("Message.Print.Every");
			final Runtime r = Runtime.getRuntime();
			new BukkitRunnable() {
				  public void run() {
					  // All values are recomputed for each operator, and players who are not
					  // operators receive nothing.
					  for(Player all : Bukkit.getOnlinePlayers()){
							int online = Bukkit.getOnlinePlayers().size();
							int maxsize = Bukkit.getMaxPlayers();
							
						    if (all.isOp()){
							    final long maxmem = r.totalMemory();
							    final long memUsed = r.totalMemory() - r.freeMemory();
							    // The division is long integer division before widening, so both
							    // values are whole decimal megabytes, e.g. 1,536,500,000 bytes
							    // gives 1536.0; totalMemory is the current heap size, not the
							    // maximum.
							    final double mU = memUsed / 1000000;
							    final double m = maxmem / 1000000;
							    // Uses the truncated megabyte values, e.g. 512 / 1536 * 100 =
							    // 33.333..., which df formats as "33.333".
							    double percent = (mU / m) * 100.0;
							    double tps = getTPS();
							    String tpss = d.format(tps);
							    String oPlayers = "" + online;
							    String mPlayers = "" + maxsize;
							    // Concatenating a double keeps the ".0", so 1536 MB is shown as
							    // "1536.0".
							    String memoryUsed = "" + mU;
								String memoryMax = "" + m;
								String mpercent = df.format(percent);
							    String srsmsg0 = getConfig().getString("Messages.1");
							    String srsmsg1 = getConfig().getString("Messages.2");
							    String srsmsg2 = getConfig().getString("Messages.3");
							    String srsmsg3 = getConfig().getString("Messages.4");
							    String srsmsg4 = getConfig().getString("Messages.5");
							    String srsmsg5 = getConfig().getString("Messages.6");
							    String extra = getConfig().getString("extraMessage");
							    String extra1 = getConfig().getString("extraMessage1");
							    String headline = getConfig().getString("headline");
							    // Colour codes are translated before placeholders are substituted,
							    // so an '&' inside a substituted value is left as is.
							    srsmsg0 = ChatColor.translateAlternateColorCodes('&', srsmsg0);
							    srsmsg1 = ChatColor.translateAlternateColorCodes('&', srsmsg1);
							    srsmsg2 = ChatColor.translateAlternateColorCodes('&', srsmsg2);
							    srsmsg3 = ChatColor.translateAlternateColorCodes('&', srsmsg3);
							    srsmsg4 = ChatColor.translateAlternateColorCodes('&', srsmsg4);
							    srsmsg5 = ChatColor.translateAlternateColorCodes('&', srsmsg5);
							    extra = ChatColor.translateAlternateColorCodes('&', extra);
							    extra1 = ChatColor.translateAlternateColorCodes('&', extra1);
							    headline = ChatColor.translateAlternateColorCodes('&', headline);
							    // Each of the six message lines supports the same seven
							    // placeholders; the uptime string is rebuilt for every
							    // replacement.
							    srsmsg5 = srsmsg5.replace("<tps>", tpss);
							    srsmsg5 = srsmsg5.replace("<uMemory>", memoryUsed);
							    srsmsg5 = srsmsg5.replace("<maxMemory>", memoryMax);
							    srsmsg5 = srsmsg5.replace("<oPlayers>", oPlayers);
							    srsmsg5 = srsmsg5.replace("<mPlayers>", mPlayers);
							    srsmsg5 = srsmsg5.replace("<mPerc>", mpercent);
							    srsmsg5 = srsmsg5.replace("<timeOnline>", getFormattedTimeString());
							    srsmsg0 = srsmsg0.replace("<tps>", tpss);
							    srsmsg0 = srsmsg0.replace("<uMemory>", memoryUsed);
							    srsmsg0 = srsmsg0.replace("<maxMemory>", memoryMax);
							    srsmsg0 = srsmsg0.replace("<oPlayers>", oPlayers);
							    srsmsg0 = srsmsg0.replace("<mPlayers>", mPlayers);
							    srsmsg0 = srsmsg0.replace("<mPerc>", mpercent);
							    srsmsg0 = srsmsg0.replace("<timeOnline>", getFormattedTimeString());
							    srsmsg1 = srsmsg1.replace("<tps>", tpss);
							    srsmsg1 = srsmsg1.replace("<uMemory>", memoryUsed);
							    srsmsg1 = srsmsg1.replace("<maxMemory>", memoryMax);
							    srsmsg1 = srsmsg1.replace("<oPlayers>", oPlayers);
							    srsmsg1 = srsmsg1.replace("<mPlayers>", mPlayers);
							    srsmsg1 = srsmsg1.replace("<mPerc>", mpercent);
							    srsmsg1 = srsmsg1.replace("<timeOnline>", getFormattedTimeString());
							    srsmsg2 = srsmsg2.replace("<tps>", tpss);
							    srsmsg2 = srsmsg2.replace("<uMemory>", memoryUsed);
							    srsmsg2 = srsmsg2.replace("<maxMemory>", memoryMax);
							    srsmsg2 = srsmsg2.replace("<oPlayers>", oPlayers);
							    srsmsg2 = srsmsg2.replace("<mPlayers>", mPlayers);
							    srsmsg2 = srsmsg2.replace("<mPerc>", mpercent);
							    srsmsg2 = srsmsg2.replace("<timeOnline>", getFormattedTimeString());
							    srsmsg3 = srsmsg3.replace("<tps>", tpss);
							    srsmsg3 = srsmsg3.replace("<uMemory>", memoryUsed);
							    srsmsg3 = srsmsg3.replace("<maxMemory>", memoryMax);
							    srsmsg3 = srsmsg3.replace("<oPlayers>", oPlayers);
							    srsmsg3 = srsmsg3.replace("<mPlayers>", mPlayers);
							    srsmsg3 = srsmsg3.replace("<mPerc>", mpercent);
							    srsmsg3 = srsmsg3.replace("<timeOnline>", getFormattedTimeString());
							    srsmsg4 = srsmsg4.replace("<tps>", tpss);
							    srsmsg4 = srsmsg4.replace("<uMemory>", memoryUsed);
							    srsmsg4 = srsmsg4.replace("<maxMemory>", memoryMax);
							    srsmsg4 = srsmsg4.replace("<oPlayers>", oPlayers);
							    srsmsg4 = srsmsg4.replace("<mPlayers>", mPlayers);
							    srsmsg4 = srsmsg4.replace("<mPerc>", mpercent);
							    srsmsg4 = srsmsg4.replace("<timeOnline>", getFormattedTimeString());
							    // Output order: extra line, blank, headline, blank, the six
							    // message lines, blank, closing extra line.
							    all.sendMessage(extra);
							    all.sendMessage("");
							    all.sendMessage(headline);
							    all.sendMessage("");
							    all.sendMessage(srsmsg0);
							    all.sendMessage(srsmsg1);
							    all.sendMessage(srsmsg2);
							    all.sendMessage(srsmsg3);
							    all.sendMessage(srsmsg4);
							    all.sendMessage(srsmsg5);
							    all.sendMessage("");
							    all.sendMessage(extra1);
						    }
					  }
				    }
			}.runTaskTimer(this, 0, 20 * timersecs);
		}
	}

    /**
     * Splits the seconds into hours, minutes and seconds by repeated division and remainder. For
     * example, 3725 gives 1 hour with 125 left, then 2 minutes with 5 left, producing "1h 2m 5s ".
     * Zero parts are skipped, so 3600 gives "1h " and 0 gives an empty string.
     */
    public String getFormattedTimeString()
    {
        String timeStr = new String();
        
        final long sec_term = 1;
        final long min_term = 60 * sec_term;
        final long hour_term = 60 * min_term;
        
        // Works on the absolute value and adds a "-" prefix separately, so a negative count keeps
        // its sign only once.
        long result = Math.abs(uptimeSeconds);
        
        final int hour = (int)(result / hour_term);        
        result = result % hour_term;
        
        final int min = (int)(result / min_term);       
        result = result % min_term;

        final int sec = (int)(result / sec_term);
        
        //add prepending -
        if (uptimeSeconds < 0)
        {
           timeStr = "-";
        }               
        
        if (hour > 0)
        {
           timeStr += hour + "h ";
        }  
        
        if (min > 0)
        {
            timeStr += min + "m ";
        }
        
        if (sec > 0)
        {
            timeStr += sec + "s ";
        }
        
        return timeStr;
    }
    
    /**
     * Written by the asynchronous counter task and read on the main thread, hence volatile.
     */
    private volatile int uptimeSeconds = 0;
    
	public void loadConfig(){
		// The defaults below are written only when config.yml is missing.
		if(new File(getDataFolder(), "config.yml").exists()){
			// An existing file is read as it is; keys missing from it are not added here.
			reloadConfig();
		}
			else{
				getConfig().set("enabled", true);
				// Interval in seconds between reports.
				getConfig().set("Message.Print.Every", 300);
				getConfig().set("extraMessage", "&4=================================");
				getConfig().set("extraMessage1", "&4=================================");
				getConfig().set("headline", "&a&l(!) &aMonitor Report &7\u00bb &8(&7Factions&8)'");
				getConfig().set("Messages.1", "&3 TPS: <tps>");
				getConfig().set("Messages.2", "&4 Used Memory: <uMemory> MB");
				getConfig().set("Messages.3", "Max Memory: <maxMemory> MB");
				getConfig().set("Messages.4", "Server uses <mPerc>% of Memory!");
				getConfig().set("Messages.5", "(!) PLAYERS: <oPlayers>/<mPlayers>");
				getConfig().set("Messages.6", "Server runs since: <timeOnline>");
				saveConfig();
				}
	}
	
	
	
	 /**
	  * Total ticks recorded since enable, shared statically between the tick task and getTPS.
	  */
	 public static int TICK_COUNT= 0;
	    /**
	     * Ring buffer of the last 600 tick timestamps in milliseconds; older slots are
	     * overwritten.
	     */
	    public static long[] TICKS= new long[600];
	    public static long LAST_TICK= 0L;
	    
	    public static double getTPS() {
	        return getTPS(100);
	    }
	    
	    /**
	     * Returns 20.0 until more than `ticks` ticks are recorded. Otherwise it takes the
	     * timestamp from `ticks` ticks ago. For example, with TICK_COUNT=1000 and ticks=100,
	     * target is 899 % 600 = 299; if 5000 ms have passed since then, the result is 100 / 5.0 =
	     * 20.0. `ticks` must be below 600, or the slot has already been overwritten.
	     */
	    public static double getTPS(int ticks) {
	        if (TICK_COUNT<= ticks) {
	            return 20.0D;
	        }
	        int target= (TICK_COUNT- 1 - ticks) % TICKS.length;
	        long elapsed= System.currentTimeMillis() - TICKS[target];
	        
	        return ticks / (elapsed / 1000.0D);        
	    }
	    
	    /**
	     * Milliseconds since the given tick was recorded; only meaningful for the last 600 ticks.
	     */
	    public static long getElapsed(int tickID) {
	        long time= TICKS[(tickID % TICKS.length)];
	        return System.currentTimeMillis() - time;
	    }

	    // records the time of the current tick in the ring buffer
	    public void run() {
	        // The modulo makes the index wrap at 600, reusing the oldest slot.
	        TICKS[(TICK_COUNT% TICKS.length)]= System.currentTimeMillis();
	        
	        TICK_COUNT+= 1;
	    }
	
}
