/*
 * Holds metadata for one track as public fields with defaults, filled from a UPnP content item,
 * from another instance or from a MusicTrack. convertFromItem builds a new instance, while the
 * parse overloads update an existing one in place. Each two-argument parse runs its one-argument
 * form first and then overwrites sourceType. Fields that a given path does not set keep their
 * initializer values: strings start empty and numbers start at zero, except duration, which starts
 * at 1.
 */
package com.android.wiimu.model;

import com.velsanor.mqtt.NotProguard;

import java.io.Serializable;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

/**
 * A simple container for the value object which the music service gives us
 * about the track currently played or to play
 */
@NotProguard
public class AlbumInfo implements Serializable {

    public String title = "";
    public String album = "";
    public String creator = "";
    public String artist = "";
    public String albumArtURI = "";
    public String playUri = "";
    public long duration = 1;
    public int songCount = 0;
    public String sourceType = "";
    public int pick_count = 0;
    public int bitrate = 0;
    public int quality = 0;
    public String subid = "";
    public long song_id = 0;
    public long Singer_ID = 0;
    public String Format = "";
    public String Size = "";
    public String Type_Description = "";
    public int type = 0;
    public long album_id = 0;
    public String publish_time = "";
    public String song_ids = "";
    public int fileId = 0;
    public String firDir = "";
    public String filePath = "";
    public String folderName = "";

    /**
     * Returns null for a null item; otherwise fills title, creator, artist, playUri and
     * albumArtURI and leaves every other field at its default.
     */
    public static AlbumInfo convertFromItem(Item item) {
        if (item == null) {
            return null;
        }

        AlbumInfo albumInfo = new AlbumInfo();

        albumInfo.title = item.getTitle();
        albumInfo.creator = item.getCreator();
        // A missing creator becomes "Unknown" and artist copies the same value, so neither is null
        // after this step.
        albumInfo.creator = albumInfo.creator == null ? "Unknown" : albumInfo.creator;
        albumInfo.artist = albumInfo.creator;

        String strUri = null;
        // Takes the first resource whose value has a non-whitespace character and skips null or
        // blank values. If none qualifies, the fixed placeholder address below is used, so playUri
        // is never null here.
        for (Res res : item.getResources()) {
            if (res.getValue() != null && res.getValue().trim().length() != 0) {
                strUri = res.getValue();
                break;
            }
        }
        strUri = strUri == null ? "http://www.unknown.com/unknown.mp3" : strUri;
        albumInfo.playUri = strUri;
        albumInfo.albumArtURI = DIDLContentScanner.getAlbumArtURI(item);

        return albumInfo;
    }

    /**
     * Keeps Object's identity comparison, so two instances with identical fields are still
     * unequal.
     */
    @Override
    public boolean equals(Object o) {

        return super.equals(o);
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumArtURI() {

        return albumArtURI;
    }

    public String getArtist() {

        return artist;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getCreator() {
        return creator;

    }

    public long getDuration() {
        return duration;
    }

    public int getPick_Count() {
        return pick_count;
    }

    public String getPlayUri() {
        return playUri;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Copies 19 fields from the given instance. songCount, quality, subid, fileId, firDir,
     * filePath and folderName keep their current values. A null argument throws
     * NullPointerException.
     */
    public void parse(AlbumInfo albumInfo) {
        this.title = albumInfo.title;
        this.album = albumInfo.album;
        this.creator = albumInfo.creator;
        this.artist = albumInfo.artist;
        this.albumArtURI = albumInfo.albumArtURI;
        this.playUri = albumInfo.playUri;
        this.duration = albumInfo.duration;
        this.sourceType = albumInfo.sourceType;
        this.pick_count = albumInfo.pick_count;
        this.bitrate = albumInfo.bitrate;
        this.publish_time = albumInfo.publish_time;
        this.song_id = albumInfo.song_id;
        this.Singer_ID = albumInfo.Singer_ID;
        this.Format = albumInfo.Format;
        this.Size = albumInfo.Size;
        this.Type_Description = albumInfo.Type_Description;
        this.type = albumInfo.type;
        this.album_id = albumInfo.album_id;
        this.song_ids = albumInfo.song_ids;
    }

    /**
     * sourceType is assigned after the copy, so the passed value wins over the one copied from
     * albumInfo.
     */
    public void parse(AlbumInfo albumInfo, String sourceType) {
        parse(albumInfo);
        this.sourceType = sourceType;
    }

    /**
     * Updates title, creator, album, artist and album art from a MusicTrack; a null track changes
     * nothing.
     */
    public void parse(MusicTrack musicTrack) {

        if (musicTrack == null) {
            return;
        }

        // All values are read before any field is assigned, so an exception while reading, which
        // is caught below, leaves every field unchanged.
        try {
            String title = musicTrack.getTitle();
            String creator = musicTrack.getCreator();
            String album = musicTrack.getAlbum();

            PersonWithRole[] artistlist = musicTrack.getArtists();
            String artist = "";
            if (artistlist != null && artistlist.length > 0) {
                // Joins artist names with semicolons and no trailing separator: names A, B and C
                // give "A;B;C", and no artists give an empty string.
                for (int i=0; i<artistlist.length; i++) {
                    if (i == artistlist.length-1) {
                        artist += artistlist[i].getName();
                    } else {
                        artist += artistlist[i].getName() + ";";
                    }
                }
            }

            String albumArtURI = "";
            for (DIDLObject.Property property : musicTrack.getProperties()) {
                // The descriptor name is compared in lower case and the first match wins. A
                // matching property whose value is null throws here, and the catch below handles
                // it.
                if (property.getDescriptorName().toLowerCase().equals("albumarturi")){
                    albumArtURI = property.getValue().toString();
                    break;
                }
            }

            // Null values never overwrite a field. artist and albumArtURI cannot be null at this
            // point, so an empty result replaces whatever was stored.
            if (title != null && !title.equals(this.title))
                this.title = title;
            if (creator != null && !creator.equals(this.creator))
                this.creator = creator;
            if (album != null && !album.equals(this.album))
                this.album = album;
            if (artist!=null && !artist.equals(this.artist))
                this.artist = artist;
            if (albumArtURI != null && !albumArtURI.equals(this.albumArtURI))
                this.albumArtURI = albumArtURI;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * sourceType is set even for a null track, because the one-argument parse returns early
     * without throwing.
     */
    public void parse(MusicTrack musicTrack, String sourceType) {
        parse(musicTrack);
        this.sourceType = sourceType;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumArtURI(String albumArtURI) {
        this.albumArtURI = albumArtURI;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPick_Count(int pick_count) {
        this.pick_count = pick_count;
    }

    public void setPlayUri(String playUri) {
        this.playUri = playUri;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints a subset of the fields; songCount, pick_count, bitrate, quality, subid, song_ids
        // and the file and folder fields are left out.
        return "AlbumInfo [title=" + title + ", album=" + album + ", creator="
                + creator + ", artist=" + artist + ", albumArtURI="
                + albumArtURI + ", playUri=" + playUri + ", duration="
                + duration + ", sourceType=" + sourceType + ", song_id="
                + song_id + ", Singer_ID=" + Singer_ID + ", Format=" + Format
                + ", Size=" + Size + ", publish_time=" + publish_time
                + ", Type_Description=" + Type_Description + ", type=" + type
                + ", album_id=" + album_id + "]";
    }

}
