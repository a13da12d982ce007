/*
 * Keeps one process-wide store of media search results keyed by album id, plus a map of cover
 * URLs, for Android list views. Producers add entries with addItem and reset them with clear.
 * Readers take snapshot lists from getItems or getItemsWithIP, and getItemsWithIP also swaps each
 * play URL's "##" placeholder for a given host. A ReentrantLock guards searchAudios in those four
 * methods. getSingerList and getSpecialList then collapse such a list by artist or by album.
 */
package org.lanvalia.mediaserver;

import android.util.Log;

import com.android.wiimu.model.AlbumInfo;
import com.android.wiimu.model.IWiimuPlayQueueType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * a temporary data source for content items for android list views.
 */
public class ContentItemData {
    private static ContentItemData instance = new ContentItemData();

    private List<AlbumInfo> searchResults = new ArrayList<AlbumInfo>();
    ReentrantLock mutex = new ReentrantLock();
    public Map<String,String> searchCovers = new HashMap<String, String>();
    public Map<String,AlbumInfo> searchAudios = new HashMap<String, AlbumInfo>();
    /**
     * Reported by getCount. It is set only through setAudioSize and is not derived from
     * searchAudios.
     */
    private int audioSize = 0;
    
    private ContentItemData() {
    }
    public int getCount() {
		return this.audioSize;
	}
    public void setAudioSize(int count) {
		this.audioSize = count;
	}
    
    @Deprecated
    private void addItems(List<AlbumInfo> moreItems) {
        try {
            mutex.lock();
            this.searchResults = moreItems;
            
        }
        finally {
            mutex.unlock();
        }

    }
    
    public static ContentItemData me() {
        return instance;
    }

    /**
     * A second item under the same AlbumID replaces the first.
     */
    public void addItem(String AlbumID,AlbumInfo audioItem)
    {
        try {
            mutex.lock();
            searchAudios.put(AlbumID, audioItem);
           
        }
        finally {
            mutex.unlock();
        }
    }

    public void clear() {
        try {
            mutex.lock();
            searchAudios.clear();

        }
        finally {
            mutex.unlock();
        }
    }

    

    public List<AlbumInfo> getItems() {
        try {
            mutex.lock();
            // The copy lets callers iterate after the lock is released; its order follows the
            // HashMap and is unspecified.
            List<AlbumInfo> list = new ArrayList<AlbumInfo>();
            list.addAll(searchAudios.values());
            return list;
        }
        finally {
            mutex.unlock();
        }
    }
    
    public List<AlbumInfo> getItemsWithIP(String ip) {
        try {
            mutex.lock();
            List<AlbumInfo> list = new ArrayList<AlbumInfo>();
            List<AlbumInfo> tmp = new ArrayList<AlbumInfo>();
            tmp.addAll(searchAudios.values());
            for(AlbumInfo album : tmp)
 	       {
            	   // Builds a fresh AlbumInfo so the stored entry keeps its "##" placeholder. Only
            	   // these six fields are copied, and sourceType is forced to ExtLocalQueue.
            	   AlbumInfo tAlbum = new AlbumInfo();
            	   tAlbum.album = album.album;
            	   tAlbum.albumArtURI = album.albumArtURI;
            	   tAlbum.artist = album.artist;
            	   tAlbum.creator = album.creator;
            	   tAlbum.title = album.title;
            	   tAlbum.playUri = album.playUri;
            	   tAlbum.playUri =tAlbum.playUri.replace("##",ip);
            	   tAlbum.sourceType = IWiimuPlayQueueType.ExtLocalQueue;
            	   list.add(tAlbum);
            	   Log.i("mediaserver","PLAYURL:"+tAlbum.playUri);
 	       }
            return list;
        }
        finally {
            mutex.unlock();
        }
    }
    
	/**
	 * Keeps the first item for each distinct artist, in input order, and adds one to its songCount
	 * for every item by that artist. The kept objects are the input's own, so the counts add to
	 * any value already there. Artists A, B, A give [A with +2, B with +1].
	 */
	public List<AlbumInfo> getSingerList(List<AlbumInfo> list)
    {
    	List<AlbumInfo> nlist = new ArrayList<AlbumInfo>();
    	int i;
    	for(i=0;i<list.size();i++)
    	{
    		int j;
    		for(j=0;j<nlist.size();j++)
    		{
    			if(nlist.get(j).artist.equals(list.get(i).artist))
    			{
    				nlist.get(j).songCount+=1;
    				break;
    			}
    		}
    		// j reaching the size means no match was found, so j is also the index of the item
    		// just appended.
    		if(j>=nlist.size())
    		{
    			nlist.add(list.get(i));
    			nlist.get(j).songCount+=1;
    		}
    	}
    	return nlist;
    }
    
    /**
     * Same scan as getSingerList, but keyed on album and without counting: only the first item of
     * each album survives.
     */
    public List<AlbumInfo> getSpecialList(List<AlbumInfo> list)
    {
    	List<AlbumInfo> nlist = new ArrayList<AlbumInfo>();
    	int i;
    	for(i=0;i<list.size();i++)
    	{
    		int j;
    		for(j=0;j<nlist.size();j++)
    		{
    			if(nlist.get(j).album.equals(list.get(i).album))
    			{
    				break;
    			}
    		}
    		if(j>=nlist.size())
    		{
    			nlist.add(list.get(i));
    		}
    	}
    	return nlist;
    }
    /**
     * Returns a new map with the same keys, where each cover URL's "##" is replaced by ip;
     * searchCovers itself is unchanged.
     */
    public Map<String,String> queryImgUrlByIP(String ip) {
    	Map<String,String> map = new  HashMap<String,String>();
		Set<String> keys = searchCovers.keySet();		
		for(String k: keys.toArray(new String[0]))
		{
			String v = searchCovers.get(k);
			v= v.replace("##", ip);
			map.put(k, v);
		}
    	return map;
    }
    
}
