/*
 * Caches album-art images as .jpeg files in a MediaServerPics folder under the path
 * FileUtils.getSDDirt returns, and loads art back as Bitmaps. Each public method first calls
 * getFileRootDir, which recomputes the static FileRootDir and creates that folder if it is absent;
 * later path joins rely on this. copyImage writes with plain file streams. copyImageByMedia
 * instead registers the folder and the target file through MediaStore and writes through the
 * content resolver. getImage reads a cached file by name, while getMusicBitemp and getArtAlbum
 * decode art straight from the media provider's albumart URIs.
 */
package org.lanvalia.mediaserver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.android.wiimu.app.WiimuUpnpApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.log.LogUtil;

/**
 * local temp cache for jpeg "pics" storage. 
 *
 */
public class ImageSaveTask {
	public static final String MediaServerPics = "MediaServerPics";
	public static String FileRootDir = null;

	/**
	 * Takes the text after the last slash and appends .jpeg, so "/a/b/cover.png" gives
	 * "cover.png.jpeg". With no slash, lastIndexOf yields -1, so the whole string is used.
	 */
	public static String getFileName(String sUrl)
	{
		return String.format("%s.jpeg",sUrl.substring(sUrl.lastIndexOf("/")+1));
	}
	
	public static String getFileRootDir() {
	
		// Reassigned on every call, so FileRootDir follows whatever FileUtils.getSDDirt currently
		// returns. mkdir creates only the last path segment.
		FileRootDir = String.format("%s/%s",FileUtils.getSDDirt(), MediaServerPics);
		File f = new File(FileRootDir);
		 if (!f.exists())
	        {   
	        	f.mkdir();
	        }
		return FileRootDir;
	}
	
	/**
	 * Wraps the root folder with the activity's ContentResolver in MediaFile and asks it to create
	 * the folder; an IOException is only printed.
	 */
	public static void mkdirByMedia(Activity act)
	{
		getFileRootDir();
		File f = new File(FileRootDir);
		MediaFile mf = new MediaFile(act.getContentResolver(),f);

		try {
			mf.mkdir();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Copies imgPath into the root folder under getFileName's name and returns that name. It
	 * returns null, after printing the exception, when anything fails, such as a missing source.
	 */
	public static String copyImage(String imgPath)
	{
		getFileRootDir();
		String fname = getFileName(imgPath);
		makeRootDir();
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(imgPath)));
			
			File f = new File(FileRootDir + "/" + fname);
			 if (!f.exists())
		        {
		           try {
		        	   f.createNewFile();
					  
				} catch (IOException e) {
					e.printStackTrace();
				}
		        }
			
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
			// A single read fills a buffer sized from available() plus 8 bytes, and that one chunk
			// is what gets written.
			byte[] buf = new byte[bis.available()+8];
			int len = 0;
			if ((len = bis.read(buf)) != -1)
			{
				bos.write(buf, 0, len);
			}
			bos.flush();
			bis.close();
			bos.close();
			return fname;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	


	/**
	 * Returns null when the named file is absent or cannot be opened. BitmapFactory also yields
	 * null for data it cannot decode.
	 */
	public static Bitmap getImage(String fname)
	{
		getFileRootDir();
		File f = new File(FileRootDir + "/" + fname);
		 if (!f.exists())
	        {
	           return null;
	        }
		 
		 try {
			return BitmapFactory.decodeStream(new FileInputStream(f));
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * Synchronized on the class, so concurrent calls do not interleave while creating and
	 * registering the same MediaStore rows and file.
	 */
	@SuppressLint("NewApi")
	public static synchronized String copyImageByMedia(String[] args)
	{// args[0]: source image path, args[1]: prefix of the cached file name
		getFileRootDir();
		File f = new File(FileRootDir);
		
		ContentResolver resolver=null;
		Uri filesUri=null;
		Uri imagesUri=null;
		// When the folder is missing, a Files row for the folder and an Images row for a temp.jpg
		// inside it are inserted through the media provider, and then the image row is deleted
		// again.
		if (!f.exists()){
			resolver = WiimuUpnpApplication.instance.getContentResolver();
			 filesUri = MediaStore.Files.getContentUri("external");
		     imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		     ContentValues values = new ContentValues();
		    values.put(MediaStore.Files.FileColumns.DATA, f.getAbsolutePath());
		    resolver.insert(filesUri, values);
		    values = new ContentValues();
		    values.put(MediaStore.Images.Media.DATA, f.getAbsolutePath()+"/temp.jpg");//必须是文件
		    Uri img =  resolver.insert(imagesUri, values);
		    resolver.delete(img, null, null);
		}
		
			String imgPath = args[0];
			// Example: args {"/x/cover.png", "12"} gives "12_cover.png.jpeg".
			String fname = args[1]+"_"+getFileName(imgPath);
			f = new File(FileRootDir + "/" + fname);
			
			 // An existing file is left alone and the method returns null; only a new name gets
			 // copied.
			 if (!f.exists()&&!f.isDirectory())
		        {
				  resolver = WiimuUpnpApplication.instance.getContentResolver();
			      filesUri = MediaStore.Files.getContentUri("external");
			     imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			     // Removes any provider row already holding this path before a new one is
			     // inserted.
			     resolver.delete(filesUri, MediaStore.MediaColumns.DATA + "=?", new String[]{ f.getAbsolutePath()});
			    ContentValues values = new ContentValues();
			    values.put(MediaStore.Files.FileColumns.DATA, f.getAbsolutePath());
			        
			    Uri uriFiles = resolver.insert(filesUri, values);
			    LogUtil.debug("imagecopy","uri:"+uriFiles);
			   
			    if (uriFiles != null) {
					
							try {
								OutputStream outStream = resolver.openOutputStream(uriFiles);
								LogUtil.debug("imagecopy","outStream:"+outStream);
								if(outStream!=null) {
									FileInputStream fis = null;
									try {
										fis = new FileInputStream(new File(args[0]));
									} catch (Exception e) {
										e.printStackTrace();
									}
									// If the source cannot be opened, fname is still returned
									// although nothing was copied.
									if(fis==null)
										return fname;
									LogUtil.debug("imagecopy","outStream:fis:"+fis);
									BufferedInputStream bis = new BufferedInputStream(fis);
									// Bytes go to f through the provider's outStream, which scoped
									// storage allows where a direct file write is denied.
									BufferedOutputStream bos = new BufferedOutputStream(outStream);
									byte[] buf = new byte[bis.available()+8];
									
									LogUtil.debug("imagecopy","outStream:size:"+buf.length);
									int len = 0;
									if ((len = bis.read(buf)) != -1){
										bos.write(buf, 0, len);
									}
									bos.flush();
									bis.close();
									bos.close();
									outStream.close();
									fis.close();
									LogUtil.debug("imagecopy","image copy ok:fname-->"+fname);
									return fname;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
					
				}
		        }
			 
		
		return null;
	}
	
	public static Bitmap getMusicBitemp(Context context, long song_id, long album_id) {
		getFileRootDir();

		Bitmap bm = null;
		Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
		try {
			if (album_id < 0&&song_id<0)
				return null;
			if (album_id < 0) {
				Uri uri = Uri.parse("content://media/external/audio/media/" + song_id + "/albumart");
				ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					return bm;
				}
			} else {
				Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
				ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
				}
			}
		} catch (FileNotFoundException ex) {
		}
		return bm;
	}
	/**
	 * Decodes the art the media provider exposes for song_id. It returns null when there is no
	 * descriptor or a FileNotFoundException is thrown.
	 */
	public static Bitmap getArtAlbum(Activity act,long song_id) {
		getFileRootDir();

		Bitmap bm = null;
		Uri uri = Uri.parse("content://media/external/audio/media/" + song_id + "/albumart");
		try {
			ParcelFileDescriptor pfd =null;
	
				 pfd = act.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd == null)
					return null;
			
			
			FileDescriptor fd = pfd.getFileDescriptor();
			bm = BitmapFactory.decodeFileDescriptor(fd);
			
		} catch (FileNotFoundException ex) {
			return null;
		}
		
		LogUtil.debug("imagecopy","getArtAlbum:imageid:"+song_id);
		
		return bm;
	}
	
/**
 * Ensures the root folder exists, repeating the existence check getFileRootDir has just made.
 */
public static void makeRootDir(){
	getFileRootDir();
	File file = new File(FileRootDir);
	if (!file.exists())
    {   
    	file.mkdir();
    }
}

}
