/*
 * Bridges sysfs counter files under the gameport directory to a listener: when a status broadcast
 * arrives, each counter file is read through ShellUtil and every non-zero value is reported
 * through one of the three listener callbacks. Writes go the other way with echo into the same
 * directory, and per-port gift types and speeds are kept in the GamePort SharedPreferences. A
 * single instance lives in sIntance; the static insert_coins reaches preferences through it, so
 * getInstance(Context, listener) must have run and exit must not have been called.
 */
package com.braletro.android.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.braletro.android.utils.ShellUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class GamePort 
{
	private static final String TAG = "GamePort";
	private static final String  mPath = "/sys/class/gpio_sw/gameport/";

	private Context mcontext;
	public static GamePort sIntance = null;
	private int[] mcoins = {0, 0};
	private int[] mgifts = {0, 0};
	private int[] mreservs = {0,0};

	/**
	 * Static and shared by every instance; index 0 is port 1. Per port it is 1 after insert_coins
	 * and 0 after the port reports coins, and it is passed with each gift report.
	 */
	private static int[] mgifts_type = {0, 0};
	private static String[] gifts_type_flag = {"gifts_type1","gifts_type2"};

	public static int[] getMgifts_type() {
		return mgifts_type;
	}

	public static void setMgifts_type(int[] gifts_type) {
		mgifts_type = gifts_type;
	}

	private static String[] coinsPath = {"coins1","coins2"};
	private static String[] giftsPath = {"gifts1","gifts2"};
	/**
	 * Order is reversed relative to the other path arrays, so index 0 reads reserv2.
	 */
	private String[] reservsPath = {"reserv2","reserv1"};

	public static final int Port1 = 1;
	public static final int Port2 = 2;


	public static final int Port_Level_LOW = 0;
	public static final int Port_Level_HIGH = 1;



	public static int Coins_Level_Default = 0;
	public final int Coins_Speed_Default = 60;

	public final int Gifts_Level_Default = 0;
	public final int Gifts_Speed_Default = 60;

	private final static String coins_level = "coins_level";
	private final static String coins_speed = "coins_speed";
	private final static String gifts_level = "gifts_level";
	private final static String gifts_speed = "gifts_speed";

	private static final String NOTIFY_PORT_STATUS = "hs.android.intent.gameport.status";


	public GamePort(Context context,GamePortChangedListener Listener)
	{
		mcontext = context;


		IntentFilter filter = new IntentFilter();
		filter.addAction(NOTIFY_PORT_STATUS);
		// The receiver stays registered until exit unregisters it.
		context.registerReceiver(mReceiver, filter);

		mGamePortChangedListener = Listener;
	}

	/**
	 * Only the first call, or the first after exit, creates the instance and takes its listener.
	 * Later calls ignore both arguments.
	 */
	public static GamePort getInstance(Context context,GamePortChangedListener Listener)
	{
		if(sIntance == null)
		{
			sIntance = new GamePort(context,Listener);
			// Runs after sIntance is set, since insert_coins inside it calls getInstance().
			sIntance.restore_gameport_info();
		}

		return sIntance;
	}

	public static GamePort getInstance()
	{
		return sIntance;
	}

	private SharedPreferences getPreferences(){
		return mcontext.getSharedPreferences("GamePort", Context.MODE_PRIVATE);
	}

	private void restore_gameport_info(){

		mgifts_type[0] = getPreferences().getInt(gifts_type_flag[0],0);
		if(mgifts_type[0] == 1){
			// Re-marks a port whose stored type was 1 by writing 0 coins, which also saves the
			// flag again.
			GamePort.insert_coins(Port1,0);
		}
		mgifts_type[1] = getPreferences().getInt(gifts_type_flag[1],0);
		if(mgifts_type[1] == 1) {
			GamePort.insert_coins(Port2, 0);
		}

		check_gameport();


	}


	public interface GamePortChangedListener
	{
		public void onCoins(int num,int value);
		public void onGifts(int num,int value,int type);
		public void onWawaPulled(int num);
	}

	private GamePortChangedListener mGamePortChangedListener;

	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(NOTIFY_PORT_STATUS)){
				check_gameport();
			}
		}
	};

	private void check_gameport()
	{
		int value = 0;

		// Port indexes here are 0-based; the listener gets i+1, so ports 1 and 2.
		for(int i=0;i<2;i++)
		{

			value = get_coins(i);
			if(value != 0)
			{
				if(mGamePortChangedListener != null)
					mGamePortChangedListener.onCoins(i+1, value);

				// A coin report clears the port's gift type, so later gift reports carry type 0.
				mgifts_type[i] = 0;
				getPreferences().edit().putInt(gifts_type_flag[i],mgifts_type[i]).apply();
			}
		}

		for(int i=0;i<2;i++)
		{
			value = get_gifts(i);
			if(value != 0)
			{
				if(mGamePortChangedListener != null)
					mGamePortChangedListener.onGifts(i+1, value,mgifts_type[i]);
			}
		}
		// Only index 0, which is the reserv2 file; onWawaPulled gets the counter value, not a port
		// number.
		for(int i=0;i<1;i++)
		{
			value = get_reservs(i);
			if(value != 0)
			{
				if(mGamePortChangedListener != null)
					mGamePortChangedListener.onWawaPulled(value);
			}
		}
	}

	private void WriteInt2File(File file,int num)
	{
		// Writes only to a file that already exists; IO errors are dropped silently.
		if(file != null)
		{
			if(file.exists())
			{
				try
				{
					FileOutputStream fout = new FileOutputStream(file);
					PrintWriter pWriter = new PrintWriter(fout);
					pWriter.println(num);
					pWriter.flush();
					pWriter.close();
					fout.close();
				}
				catch (IOException re)
				{
					return ;
				}

			}
		}

	}

	private int toNum(String str)
	{
		int value = 0;
		for(int i=0;i<str.length();i++)
		{
			// Folds decimal digits: "42" gives 4*10+2 = 42 and an empty string gives 0; there is
			// no sign or whitespace handling.
			value = value * 10 + (str.charAt(i) - '0');
		}
		return value;

	}



	public int get_coins(int port)
	{
		String value = ShellUtil.execCommand("cat "+mPath + coinsPath[port] , false).successMsg;
		return toNum(value);
	}

	private int get_gifts(int port)
	{

		String value = ShellUtil.execCommand("cat "+mPath + giftsPath[port] , false).successMsg;
		return toNum(value);
	}

	private int get_reservs(int port)
	{

		String value = ShellUtil.execCommand("cat "+mPath + reservsPath[port] , false).successMsg;
		return toNum(value);
	}
	public static boolean insert_coins(int port,int num)
	{
		// Takes a 1-based port, unlike push_PaperGifts and the readers, which take 0-based
		// indexes.
		port -= 1;

		ShellUtil.execCommand("echo " + num + " > " + mPath + coinsPath[port],false);
		mgifts_type[port] = 1;
		getInstance().getPreferences().edit().putInt(gifts_type_flag[port],mgifts_type[port]).apply();
		return true;
	}

	public static void set_coins_level(int level)
	{
		ShellUtil.execCommand("echo " + level + " > " + mPath + coins_level,false);
	}

	public void  restore_coins_level()
	{
		String value = ShellUtil.execCommand("cat " + mPath + coins_level,false).successMsg;
		int level = toNum(value);

		// The hardware value wins: it replaces the stored level when they differ, and is then
		// written back to the file.
		int stored = getPreferences().getInt(coins_level,Coins_Level_Default);

		if(level != stored)
		{
			getPreferences().edit().putInt(coins_level,level).apply();

		}

		set_coins_level(level);

	}

	public void set_coins_speed(int speed)
	{
		ShellUtil.execCommand("echo " + speed + " > " + mPath + coins_speed,false);
		// Speed is stored after the echo; set_coins_level and set_gifts_level store nothing.
		getPreferences().edit().putInt(coins_speed,speed).apply();
	}

	public static boolean push_PaperGifts(int port,int num)
	{
		ShellUtil.execCommand("echo " + num + " > " + mPath + giftsPath[port],false);
		return true;

	}

	public void set_gifts_level(int level)
	{
		ShellUtil.execCommand("echo " + level + " > " + mPath + gifts_level,false);
	}

	public void  restore_gifts_level()
	{
		String value = ShellUtil.execCommand("cat " + mPath + gifts_level , false).successMsg;
		int level = toNum(value);

		int stored = getPreferences().getInt(gifts_level,Gifts_Level_Default);
		if(level != stored)
		{
			getPreferences().edit().putInt(gifts_level, level).apply();
		}
	}

	public void set_gifts_speed(int speed)
	{
		ShellUtil.execCommand("echo " + speed + " > " + mPath + gifts_speed,false);
		getPreferences().edit().putInt(gifts_speed, speed).apply();
	}

	public void exit()
	{
		mGamePortChangedListener = null;
		mcontext.unregisterReceiver(mReceiver);
		// Clearing the singleton lets the next getInstance build a fresh one with a new listener.
		sIntance = null;
	}
}
