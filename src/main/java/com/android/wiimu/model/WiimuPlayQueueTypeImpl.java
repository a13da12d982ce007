/*
 * Classifies a queue source or name string against the IWiimuPlayQueueType constants, and each
 * static test returns false for null. Most tests match by suffix, so a name with a device prefix
 * or a delimiter still matches. A few use exact equality or a case-insensitive substring search
 * instead.
 */
package com.android.wiimu.model;

public class WiimuPlayQueueTypeImpl implements IWiimuPlayQueueType {

	public static boolean isvTuner(String source){
		if(source ==null){
			return false;
		}
		// Case-sensitive suffix match: "my_vTuner" passes, "VTUNER" does not.
		return source.endsWith(EXTVTUNER);
	}

	public static boolean isExtALIRPC(String source){
		if(source ==null){
			return false;
		}
		// The input is upper-cased before a substring search, and the constant is already upper
		// case, so "ali-rpc" anywhere in the string matches.
		return source.toUpperCase().contains(EXTALI_RPC);
	}
	
	public static boolean isExtQPlay(String source){
		if(source ==null){
			return false;
		}
		return source.toUpperCase().contains(EXTQPLAY);
	}
	
	public static boolean isExtSpotify(String source){
		if(source ==null){
			return false;
		}
		return source.endsWith(ExtSpotify);
	}
	
	/**
	 * 是否为本地队列
	 */
	public static boolean isExtLocalQueue(String source){
		if(source ==null){
			return false;
		}
		// Exact match on this phone's ExtLocalQueue; another phone's local queue fails here but
		// still passes isExtRemoteLocalQueue.
		return source.equals(ExtLocalQueue);
		
	}
	
	public static boolean isExtRemoteLocalQueue(String source){
		if(source ==null){
			return false;
		}
		return source.endsWith(ExtRemoteLocalSuffix);
	}

	public static boolean isExtUpnpServer(String source){
		if(source ==null){
			return false;
		}
		// Whole-string match ignoring case, so "upnpserver" passes but "UPnPServer_x" does not.
		return source.equalsIgnoreCase(ExtUpnpServer);
	}
	
	/**
	 * 是否为天天动听搜索来源
	 */
	public static boolean isExtTTPODSearchSource(String source){
		if(source ==null){
			return false;
		}
		// Tests the search-name suffix, not the "_#~ttpodsearch" delimiter form that
		// isExtTTPODSearchName checks.
		return source.endsWith(ExtTianTianMusicSearchSuffix);
	}
	
	public static boolean isExtTTPODSearchName(String source){
		if(source ==null){
			return false;
		}
		return source.endsWith(ExtTianTianMusicSuffixSearch);
	}
	/**
	 * 是否为天天动听搜索
	 */
	private static boolean isExtTTPODSearch(String source){
		if(source ==null){
			return false;
		}
		return source.endsWith(ExtTTPodSearchSuffix);
	}
	
	public static boolean isExtTianTianMusic(String source){
		if(source ==null){
			return false;
		}
		// Also true for ExtTTPodSearch, since that constant ends in ExtTTPodSearchSuffix.
		return  source.endsWith(ExtTianTianMusicSuffix) || isExtTTPODSearch(source);
	}
	
	public static boolean isExtTuneRadio(String source){
		if(source ==null){
			return false;
		}
		return source.endsWith(ExtTuneRadio);
	}
	
	public static boolean isExtDoubanRadio(String source){
		if(source ==null){
			return false;
		}
		return source.endsWith(ExtDoubanRadio);
	}
	
	public static boolean isExtPandoraRadio(String source){
		if(source ==null){
			return false;
		}
		// Both sides are upper-cased, so this is the only case-insensitive radio suffix test;
		// isExtRadios compares with case.
		return source.toUpperCase().endsWith(ExtPandoraRadio.toUpperCase());
	}
	
	
	public static boolean isExtRecentlyQueue(String source){
		if(source ==null){
			return false;
		}
		return source.endsWith(ExtRecentlyQueue);
	}
	
	public static boolean isExtFavouriteQueue(String source){
		if(source ==null){
			return false;
		}
		return source.endsWith(ExtMyFavouriteQueue);
	}

	public static boolean isExtXimalayaMusic(String source){
		if(source ==null){
			return false;
		}
		return source.endsWith(ExtXimalaya);
	}
	
	public static boolean isQingTingRadio(String source){
		if(source ==null){
			return false;
		}
		return source.endsWith(EXTQingtingFM);
	}
	
	public static boolean isExtIHeartRadio(String source){
		if(source ==null){
			return false;
		}
		return source.endsWith(EXTIHeartRadio);
	}

	public static boolean isExtUSBDiskQueue(String source){
		if(source ==null){
			return false;
		}
		// Exact, case-sensitive equality, unlike the suffix match used for most other queues.
		return source.equals(ExtUSBDiskQueue);
	}
	
	public static boolean isExtCustomListQueue(String source){
		if(source ==null){
			return false;
		}
		return source.endsWith(ExtCustomListQueue);
	}
	
	public static boolean isExtRadios(String source){
		if( source == null )
			return false;
		
		// True when the string ends with either the Douban or the Pandora name.
		return source.endsWith(ExtDoubanRadio) || source.endsWith(ExtPandoraRadio);
	}
}
