package org.lanvalia.mediaserver;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.model.AlbumInfo;
import com.android.wiimu.model.IWiimuPlayQueueType;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

public class MediaServer {
	/**
	 * Derived from the system identity plus a fixed salt, so the device's UDN stays the same
	 * across restarts on one machine.
	 */
	private UDN udn = UDN.uniqueSystemIdentifier("GNaP-MediaServer");
	private LocalDevice localDevice;
	private static final String LOGTAG = "GNaP-MediaServer";
	private static final String deviceType = "MediaServer";
	private static final int version = 1;
	/**
	 * nextInt(30000) yields 0..29999, so the server port ranges from 8192 to 38191 and is chosen
	 * anew each time the class loads.
	 */
	private static int portExt = new Random(System.currentTimeMillis()).nextInt(30000);
	public static final int port = 8192 + portExt;

	/**
	 * Static, and set by each constructor call, so getAddress reports the address passed to the
	 * most recent instance.
	 */
	private static InetAddress localAddress;
	
	/**
	 * Stays null until setLocalIp is called; the search methods then fall back to a placeholder
	 * host in the URLs they build.
	 */
	private static String localIp = null;

	static {
		// Runs once at class load, before any device exists, so the server that answers the
		// resource URLs is already listening on port; if the port cannot be bound, the whole
		// process exits.
		try {
			new HttpServer(port);
			
		} catch (IOException ioe) {
			System.err.println("Couldn't start server:\n" + ioe);
			System.exit(-1);
		}
		
	}
	
	/**
	 * The friendly name, manufacturer and model strings include Math.random(), so they differ on
	 * every construction, unlike the fixed UDN.
	 */
	public MediaServer(InetAddress localAddress) throws ValidationException {
		UDADeviceType type = new UDADeviceType(deviceType, version);
		String strUUID = "Wiimu android server" + "-" + String.valueOf(Math.random());
		DeviceDetails details = new DeviceDetails(strUUID, "ssidName-" + strUUID, "uuid-" + strUUID, new ManufacturerDetails(Build.MANUFACTURER), new ModelDetails("GNaP",
				"GNaP MediaServer for Android", "v1"));

		// The binder reads the service's annotations, and the manager instantiates
		// ContentDirectoryService to answer actions; the device exposes only this one service.
		LocalService<ContentDirectoryService> service = new AnnotationLocalServiceBinder().read(ContentDirectoryService.class);
		service.setManager(new DefaultServiceManager<ContentDirectoryService>(service, ContentDirectoryService.class));

		localDevice = new LocalDevice(new DeviceIdentity(udn), type, details, service);

		MediaServer.localAddress = localAddress;
		Log.v(LOGTAG, "MediaServer device created: ");
		Log.v(LOGTAG, "friendly name: " + details.getFriendlyName());
		Log.v(LOGTAG, "manufacturer: " + details.getManufacturerDetails().getManufacturer());
		Log.v(LOGTAG, "model: " + details.getModelDetails().getModelName());
	}

	/**
	 * Returns everything before the last slash, for example "/sdcard/Music/a.mp3" gives
	 * "/sdcard/Music"; a path with no slash, or whose only slash is the first character such as
	 * "/a.mp3", gives "".
	 */
	private static String getFileDir(String filePath) {
		if (filePath == null || filePath.length() <= 0) {
			return "";
		}

		int index = filePath.lastIndexOf("/");
		if (index == -1) {
			return "";
		}

		String result = filePath.substring(0, index);
		if (result != null && result.length() > 0) {
			return result;
		}

		return "";
	}

	/**
	 * Returns the name of the immediate parent directory: "/sdcard/Music/a.mp3" gives "Music",
	 * while "Music/a.mp3" gives "" because the directory part has no further slash.
	 */
	private static String getFolderName(String filePath) {
		if (filePath == null || filePath.length() <= 0) {
			return "";
		}

		int index = filePath.lastIndexOf("/");
		if (index == -1) {
			return "";
		}

		String dir = filePath.substring(0, index);
		if (dir == null || dir.length() <= 0) {
			return "";
		}

		index = dir.lastIndexOf("/");
		if (index == -1) {
			return "";
		}

		String result = dir.substring(index + 1);
		if (result != null && result.length() > 0) {
			return result;
		}

		return "";
	}

	/**
	 * Matching is case-insensitive and by substring, so "x-flac", "MPEG" and "mp4a-latm" are all
	 * accepted; this one filter decides both the counted and the published audio set.
	 */
	private static boolean isSupportedSubType(String subType) {
		if (subType == null) {
			return false;
		}
		
		subType = subType.toLowerCase();
		
		if(subType.contains("aac")
				|| subType.contains("m4a")
				|| subType.contains("mp3")
				|| subType.contains("flac")
				|| subType.contains("ape")
				|| subType.contains("wma")
				|| subType.contains("mpeg")
				|| subType.contains("mp4")
				|| subType.contains("ogg")
				|| subType.contains("wav")
				|| subType.contains("monkeys")) {
			return true;
		}

		return false;
	}

	/**
	 * Reads column 0 of the first row of the album's MediaStore entry; ids of zero or below return
	 * null without a query. Callers wrap the call in a try, so a failing query only loses the art.
	 */
	private static String queryAlbumArt(int album_id) {
		if (album_id <= 0) {
			return null;
		}

		String albumArtColumn = "album_art";
		String result = null;
		String[] projection = new String[] { albumArtColumn };
		Cursor cursor = WiimuUpnpApplication.instance.getContentResolver().query(Uri.parse("content://media/external/audio/albums/" + Integer.toString(album_id)), projection, null, null, null);
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			cursor.moveToNext();
			result = cursor.getString(0);
		}
		cursor.close();

		return result;
	}

	/**
	 * Makes two passes over the MediaStore. The first only counts supported MIME types so that
	 * ContentItemData knows the audio size early. The second builds the published items and then
	 * overwrites that size with the number actually added.
	 */
	public static void searchAudios() {
		ContentNode rootNode = ContentTree.getRootNode();

		// New Container "Audios" with Id=2
		Container audios = new org.teleal.cling.support.model.container.Container("2", "0", "Audios", "GNaP MediaServer", new DIDLObject.Class("object.container"), Integer.valueOf(0));
		audios.setRestricted(true);
		audios.setWriteStatus(WriteStatus.NOT_WRITABLE);

		// Query audios for audios' size
		String[] projection = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID };
		Cursor sc = null;
		try {
			String[] projection2 = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE };

			sc = WiimuUpnpApplication.instance.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection2, null, null, null);
			// Any exception in this counting pass is swallowed, which leaves the earlier audio
			// size in place; the second pass still runs.
			if (sc != null && sc.moveToFirst()) {
				int size = 0;
				do {
					int columnIndex = sc.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
					String fullMimeType = sc.getString(columnIndex);
					String mainType = "UNKNOWN";
					String subType = "UNKNOWN";
					if (fullMimeType != null && fullMimeType.contains("/")) {
						mainType = fullMimeType.substring(0, fullMimeType.indexOf("/"));
						int index = fullMimeType.indexOf("/");
						try {
							subType = fullMimeType.substring(index + 1);
						} catch (Exception e) {

						}
					}

					if (isSupportedSubType(subType)) {
						size++;
					}
				} while (sc.moveToNext());

				ContentItemData.me().setAudioSize(size);
			}
		} catch (Exception e) {

		} finally {
			if (sc != null) {
				sc.close();
			}
		}

		Cursor c = null;
		try {
			c = WiimuUpnpApplication.instance.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

			List<AlbumInfo> infos = null;
			if (c != null && c.moveToFirst()) {
				infos = new ArrayList<AlbumInfo>();

				do {
					// Every published item gets the id "audio-item-" followed by the MediaStore
					// _ID; that id is the ContentTree key, the last path segment of the URL and
					// the ContentItemData key.
					int albumId = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					String id = "audio-item-" + c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
					int fileId = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
					int columnIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
					String title = c.getString(columnIndex);
					columnIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
					String artist = c.getString(columnIndex);
					columnIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
					String uri = c.getString(columnIndex);
					columnIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
					String mediaType = c.getString(columnIndex);
					columnIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
					long size = c.getLong(columnIndex);
					columnIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
					long duration = c.getLong(columnIndex);
					columnIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
					String album = c.getString(columnIndex);

					String mainType = "UNKNOWN";
					String subType = "UNKNOWN";

					// A MIME type without a slash, or a null one, keeps subType "UNKNOWN", which
					// fails the filter below, so that row is skipped.
					if (mediaType != null && mediaType.contains("/")) {
						mainType = mediaType.substring(0, mediaType.indexOf("/"));
						int i = mediaType.indexOf("/");
						try {
							subType = mediaType.substring(i + 1);
						} catch (Exception e) {

						}
					}
					if (isSupportedSubType(subType)) {
						String deviceStr = "http://#IP_Param#";
						if (localIp != null) {
							deviceStr = "http://#IP_Param#".replace("#IP_Param#", localIp);
						}
						Res res = new Res(new MimeType(mainType, subType), size, deviceStr + ":" + port + "/" + id);
						// Formats h:m:s from milliseconds without zero padding, for example
						// 3725000 ms gives 1 hour, (3725000 % 3600000) / 60000 = 2 minutes and
						// (3725000 % 60000) / 1000 = 5 seconds, so "1:2:5".
						res.setDuration(duration / (1000 * 60 * 60) + ":" + (duration % (1000 * 60 * 60)) / (1000 * 60) + ":" + (duration % (1000 * 60)) / 1000);

						MusicTrack musicTrack = new MusicTrack(id, "2", title, artist, album, new PersonWithRole(artist, "Performer"), res);
						// The track is added straight to the root container, and the root's child
						// count is raised by hand to match.
						rootNode.getContainer().addItem(musicTrack);
						rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
						// Create a new ContentNode for the MusicTrack Object
						ContentTree.addNode(id, new ContentNode(id, musicTrack, uri));

						AlbumInfo audioInfo = new AlbumInfo();
						audioInfo.album = album == null ? "unkown" : album;
						audioInfo.albumArtURI = "unkown";
						audioInfo.creator = artist == null ? "unkown" : artist;
						audioInfo.artist = audioInfo.creator;
						// Uses "##" as its own placeholder, separate from the Res URL's
						// "#IP_Param#", and substitutes it only when localIp is already known.
						audioInfo.playUri = "http://" + "##" + ":" + port + "/" + id;
						if (localIp != null) {
							audioInfo.playUri = audioInfo.playUri.replace("##", localIp);
						}
						audioInfo.title = title == null ? "unkown" : title;
						audioInfo.fileId = fileId;
						audioInfo.filePath = uri;
						audioInfo.firDir = getFileDir(uri);
						audioInfo.folderName = getFolderName(uri);

						String album_art = null;
						try {
							// Art lookup and copying are each guarded separately so that a failure
							// there never drops the track itself; ImageSaveTask receives the art
							// path together with the item id.
							album_art = queryAlbumArt(albumId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (album_art != null) {
							try {
								ImageSaveTask.copyImageByMedia(new String[] { album_art, id });
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						infos.add(audioInfo);
						audioInfo.sourceType = IWiimuPlayQueueType.ExtLocalQueue;
						ContentItemData.me().addItem(id, audioInfo);
					}

				} while (c.moveToNext());

				ContentItemData.me().setAudioSize(infos.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

	}

	/**
	 * Unlike the audio pass, this registers container "3" under the root first, and each image is
	 * then added to that container and keyed "image-item-" followed by its _ID.
	 */
	public static void searchImage() {
		ContentNode rootNode = ContentTree.getRootNode();

		// New Container "Images" with Id=3
		Container images = new org.teleal.cling.support.model.container.Container("3", "0", "Images", "GNaP MediaServer", new DIDLObject.Class("object.container"), Integer.valueOf(0));
		images.setRestricted(true);
		images.setWriteStatus(WriteStatus.NOT_WRITABLE);
		// Add Container Image to Root Container
		rootNode.getContainer().addContainer(images);
		rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
		// Create a new ContentNode for the Container Image
		ContentTree.addNode("3", new ContentNode("3", images));

		// Query images
		String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE };
		Cursor c = null;

		try {
			c = WiimuUpnpApplication.instance.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
			if (c != null && c.moveToFirst()) {
				do {
					String id = "image-item-" + c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
					int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
					String title = c.getString(columnIndex);
					columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					String uri = c.getString(columnIndex);
					columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
					String mediaType = c.getString(columnIndex);
					columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
					long size = c.getLong(columnIndex);
					String mainType = mediaType;
					// A MIME type without a slash keeps the whole value as the main type with the
					// subtype "jpeg".
					String subType = "jpeg";

					if (mediaType.contains("/")) {
						mainType = mediaType.substring(0, mediaType.indexOf("/"));
						int index = mediaType.indexOf("/");
						try {
							subType = mediaType.substring(index + 1);
						} catch (Exception e) {

						}
					}
					Res res = new Res(new MimeType(mainType, subType), size, "http://" + (localIp != null ? localIp : "#IP_Param#") + ":" + port + "/" + id);

					ImageItem imageItem = new ImageItem(id, "3", title, "unkown", res);
					images.addItem(imageItem);
					images.setChildCount(images.getChildCount() + 1);
					// Create a new ContentNode for the ImageItem Object
					ContentTree.addNode(id, new ContentNode(id, imageItem, uri));

					// Images stored under ImageSaveTask.MediaServerPics are also recorded as
					// covers keyed by title; their URLs keep the "##" placeholder for later
					// substitution.
					if (uri.contains(ImageSaveTask.MediaServerPics)) {
						ContentItemData.me().searchCovers.put(title, "http://" + "##" + ":" + port + "/" + id);
					}
				} while (c.moveToNext());
			}

			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {

		}

	}

	public static void setLocalIp(String _localIp) {
		localIp = _localIp;
	}

	/**
	 * Combines the static address with the static port, so it is valid only after some constructor
	 * has run.
	 */
	public String getAddress() {
		return localAddress.getHostAddress() + ":" + port;
	}

	public LocalDevice getDevice() {
		return localDevice;
	}
}
