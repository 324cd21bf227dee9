/*
 * Holds process-wide static state shared across screens: integer type codes, XML file names, the
 * current device's connection fields, and the history and playback record lists. Settings reads
 * the connection fields into its form. It writes them back when an edited record matches the first
 * playback entry, and it saves the lists under RecordXmlname and PlaybacksXmlname.
 */
package com.Pelrolix.Pelrolix;

import android.content.Context;

import com.Pelrolix.Pelrolix.Device.Record;

import java.util.ArrayList;

public class StreamData {
	/**
	 * Integer type codes. Each value here is distinct.
	 */
	public static final int HBGK = 2;
	public static final int HZDH = 7;
	public static final int HKSTREAM = 9;
	public static final int HZZL = 8;
	public static final int ZSLB = 1;
	public static final int RMSX = 3;
	public static final int HZXM = 4;
	public static final int ZHAL = 5;
	public static final int ZSXW = 6;
	
	public static final int OWSPOLD = 100;
	public static final int OWSPOLDVOD = 101;

	public static final int HZZLNAT = 20;	
	
	public static final int HZXMNAT = 11;
	public static final int RTSP = 10;
	public static final int OWSP = 0;

	public static final int BJKLX = 12;
	public static final int HBHY = 13;
	
	public static final int QHKJ = 14;
	
	
	/**
	 * Set to the application context by Settings.onCreate.
	 */
	public static Context mContext;
	public final static String STR_STATUS_READY = "Ready";
	public static String ConfigXmlname_1 = "ConfigXml.xml";
	public static String RecordXmlname_1 = "History.xml";
	public static String FavoriteXmlname_1 = "Favorite.xml";

	public static String PlaybacksXmlname_1 = "Playbacks.xml";
	public static String LocalConfigXmlname_1 = "LocalConfig.xml";

	/**
	 * Settings passes RecordXmlname and PlaybacksXmlname to SaveRecord.saveRecordXml.
	 */
	public static String ConfigXmlname = "ConfigXml.xml";
	public static String RecordXmlname = "History.xml";
	public static String FavoriteXmlname = "Favorite.xml";

	public static String PlaybacksXmlname = "Playbacks.xml";
	public static String LocalConfigXmlname = "LocalConfig.xml";

	public static String versionName = "0.0.0";

	public static String ALBUM_PATH = "//sdcard//snapshot//";
	public static int densityDpi = 0;

	public static String ADDRESS = "";
	/**
	 * Settings treats "-1" as a record saved in spinner mode 1.
	 */
	public static String PORT = "0";
	/**
	 * Settings maps this to a channel radio button; it must be non-null.
	 */
	public static String MaxChannel = "16";
	public static String USERID = "";
	public static String PASSWORD = "";
	public static String SHOWNAME = "";
	public static int ptzStep = 5;
	public static ArrayList<String> CurrentMaxChannels = new ArrayList<String>();
	public static int CurrentChannel = 0;// 当前选择通道

	public static String STR_URL = "";
	
	/**
	 * Settings keeps the most recently added or edited record at index 0 and indexes this list
	 * with its Param.
	 */
	public static ArrayList<Record> myHistoryRecList = new ArrayList<Record>();
	/**
	 * The 4 is only the initial capacity. Settings compares index 0 against an edited record.
	 */
	public static ArrayList<Record> myPlaybacksRecList = new ArrayList<Record>(
			4);

	
	/**
	 * 定义解码的种类
	 */
	public static int StreamParserType = HZZL;
	public static int MediaStreamType = 1;

	public static VodPlayInfo VODPlayInfo = new VodPlayInfo();
	
	/**
	 * Starts at -1.
	 */
	public static int getChannel = -1;
}
