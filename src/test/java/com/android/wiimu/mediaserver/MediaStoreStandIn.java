package com.android.wiimu.mediaserver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Android host's media store (MediaProvider, authority "media"), which Robolectric does not have:
 * one SQLite table of files under content://media/external/{audio/media,images/media,file}[/id], each file's MIME
 * type, title and media type taken from its name as the media scanner would, and the albums
 * (content://media/external/audio/albums/id) of the audio files, an album's art being a cover.jpg or folder.jpg
 * beside them. Open for writing through openFile.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Set in onCreate; every other method relies on the provider having been created first.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives a memory-backed database, so each provider starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, _data text, title text, artist text, album text,"
                + " album_id integer, mime_type text, _size integer, duration integer, media_type integer, is_music integer,"
                + " date_added integer, date_modified integer)");
        // album is unique, so the insert or ignore in insert adds each album name only once.
        db.execSQL("create table albums (_id integer primary key autoincrement, album text unique, album_art text)");
        return true;
    }

    /** The rows uri names: its media type and id, then the caller's selection. */
    private static String where(Uri uri, String selection) {
        List<String> s = uri.getPathSegments(), w = new ArrayList<>();
        if (s.get(1).equals("audio")) w.add("media_type=2");
        if (s.get(1).equals("images")) w.add("media_type=1");
        // The last segment counts as an id only when it is all digits, so a URI ending in media or
        // file adds no _id condition.
        String last = s.get(s.size() - 1);
        if (last.matches("\\d+")) w.add("_id=" + last);
        if (selection != null) w.add("(" + selection + ")");
        // null means no condition at all, which SQLite applies to every row.
        return w.isEmpty() ? null : String.join(" and ", w);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> s = uri.getPathSegments();
        if (s.size() == 4 && s.get(2).equals("albums"))
            return db.query("albums", projection, "_id=?", new String[]{s.get(3)}, null, null, null);
        return db.query("files", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The defaults below go into this copy, not into the caller's values.
        ContentValues v = new ContentValues(values);
        File f = new File(v.getAsString("_data"));
        // The extension is whatever follows the last dot, lowercased. A name without a dot gives
        // the whole name, which matches none of the types below, so mime stays null.
        String name = f.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = ext.equals("mp3") ? "audio/mpeg" : ext.matches("jpe?g") ? "image/jpeg" : ext.equals("png") ? "image/png" : null;
        if (!v.containsKey("mime_type")) v.put("mime_type", mime);
        // Morning.mp3 gets the title Morning.
        if (!v.containsKey("title")) v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        // File.length is 0 for a file that does not exist.
        if (!v.containsKey("_size")) v.put("_size", f.length());
        // String.valueOf turns a null mime_type into the text "null", so startsWith below does not
        // throw.
        String type = uri.getPathSegments().get(1), m = String.valueOf(v.getAsString("mime_type"));
        // Audio is checked first, from the URI kind or the MIME type, then images. beach.png
        // inserted at the images URI gets 1, and an mp3 inserted at the file URI still gets 2 from
        // audio/mpeg.
        int media = type.equals("audio") || m.startsWith("audio/") ? 2 : type.equals("images") || m.startsWith("image/") ? 1 : 0;
        v.put("media_type", media);
        if (media == 2) {
            String album = v.getAsString("album") == null || v.getAsString("album").isEmpty() ? f.getParentFile().getName() : v.getAsString("album");
            // cover.jpg wins, folder.jpg is tried only without it, and album_art stays null when
            // neither exists.
            File art = new File(f.getParentFile(), "cover.jpg").exists() ? new File(f.getParentFile(), "cover.jpg") : new File(f.getParentFile(), "folder.jpg");
            // insert or ignore keeps an album's first row, so its art is whatever was found beside
            // its first track.
            db.execSQL("insert or ignore into albums (album, album_art) values (?, ?)", new Object[]{album, art.exists() ? art.getPath() : null});
            // The id is read back by name because the insert may have been ignored.
            try (Cursor c = db.rawQuery("select _id from albums where album=?", new String[]{album})) {
                c.moveToFirst();
                v.put("album_id", c.getLong(0));
            }
        }
        long id = db.insert("files", null, v);
        // An id already on the URI is removed before the new one is appended, so inserting at
        // .../images/media returns .../images/media/<new id>.
        Uri base = uri.getLastPathSegment().matches("\\d+") ? Uri.parse(uri.toString().replaceFirst("/\\d+$", "")) : uri;
        // db.insert returns -1 on failure, and that yields null.
        return id < 0 ? null : ContentUris.withAppendedId(base, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Same URI rules as query, so a URI ending in an id deletes only that row.
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Values are written as given; mime_type, title and media_type are not derived again.
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Goes through query, so the URI must name a files row; when several match, only the first
        // is opened.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            // parseMode turns a mode string such as "r" or "rw" into the flags that open needs.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
