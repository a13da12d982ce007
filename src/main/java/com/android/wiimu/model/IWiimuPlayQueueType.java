/*
 * Defines the string constants that tag play queues and their sources; WiimuPlayQueueTypeImpl
 * tests source strings against them, mostly by suffix. The device-local names are built once, when
 * the interface is initialized, from a prefix plus PhoneUUIDBuilder.uuidBuild(), so they differ
 * from phone to phone, while the service names are fixed. Many suffixes share the ExtBaseSuffix
 * delimiter.
 */
package com.android.wiimu.model;

import org.lanvalia.mediaserver.PhoneUUIDBuilder;

public interface IWiimuPlayQueueType {
    
    /*
     * 本地设备的队列前缀
     * */
    final static String ExtLocalPreffix = "Android_" + PhoneUUIDBuilder.uuidBuild();
    /**
     * No underscore is added here, unlike ExtLocalQueue, so the value ends in ExtTTPodSearchSuffix
     * and isExtTianTianMusic accepts it.
     */
    final static String ExtTTPodSearch = ExtLocalPreffix+"ttpod_search";
    /**
     * Ends with ExtRemoteLocalSuffix, so it passes both isExtLocalQueue (exact match) and
     * isExtRemoteLocalQueue (suffix match).
     */
    final static String ExtLocalQueue = ExtLocalPreffix+"_RemoteLocal";
    final static  String ExtTianTianMusic =ExtLocalPreffix+"天天动听";

	final static String EXTQPLAY = "QPLAY";
	final static String ExtRecentlyQueue = "RecentlyQueue";
	final static String ExtSpotify = "SPOTIFY";
	final static String EXTDEEZER = "Deezer";
	final static String EXTRHAPSODY = "Rhapsody";
	final static String EXTTIDAL ="Tidal";
	final static String RADIODE = "RadioNet";
	final static String EXTIHeartRadio ="iHeartRadio";
	final static String EXTQingtingFM ="Qingtingfm";
	final static String ExtQingTingSuffix ="_#~qingting";
	final static String ExtTianTianMusicSearchSuffix = "天天动听"+"搜索";
	final static String ExtTianTianMusicSuffixSearch = "_#~ttpodsearch";
	final static String ExtTianTianDongTingSuffix = "_#~ttdt";
	final static String ExtTianTianMusicSuffix = "天天动听";
	final static String ExtTTPodSearchSuffix = "ttpod_search";
	final static String ExtTuneRadio ="TuneIn";
	final static String ExtDoubanRadio = "Douban";
	final static String ExtPandoraRadio ="Pandora";
	final static String ExtMyFavouriteQueue = "MyFavouriteQueue";
	final static String ExtXimalaya = "Ximalaya";
	final static String AmazonMusic = "Amazon Music";
	final static String SAAVN = "SAAVN";
	final static String Qobuz = "Qobuz";
	final static String Kindle = "Kindle Books";
	final static String ExtXimalayaSuffix = "_#~xmly";
	final static String ExtHistoryQueue = "HistoryDiskQueue";
	final static String ExtUSBDiskQueue = "USBDiskQueue";
	final static String ExtCustomListQueue = "WiimuCustomList";
	final static String ExtPreset = "PresetSongs";
	final static String ExtTFCardSuffix = "_#~mytfcard";
	final static String ExtUpnpServer = "UPnPServer";
	final static String EXTVTUNER ="vTuner";
	final static String EXTALEXA = "ALEXA";
	final static String SiriusXM="SIRIUSXM";

	final static String ExtRemoteLocalSuffix = "_RemoteLocal";
	final static  String EXTALI_RPC ="ALI-RPC";
	final static  String ExtSpotifySuffix ="_#~spotify";
	final static  String ExtCurrentQueue ="CurrentQueue";
	/**
	 * Holds the same string as ExtMyFavouriteQueue, so both constants match the same queues.
	 */
	final static  String ExtFavouriteQueue = "MyFavouriteQueue";
	final static  String ExtTotalQueue = "TotalQueue";
	
	/** The delimiter of the Queue String. */
	final static  String ExtBaseSuffix = "_#~";
	/**
	 * Built from the delimiter, giving "_#~download".
	 */
	final static  String ExtDownloadSuffix = ExtBaseSuffix + "download";
	
	final static  String ALDI_LIFE_MUSIK = "AldiLife";
}
