/*
 * Stand-in for Android's media provider and media scanner, which the Robolectric host does not
 * have. It answers the MediaStore URIs under the authority "media" for the volumes "external" and
 * "internal" from SQLite (one database per volume), and scan() does the media scanner's part:
 * it walks real folders and files and stores what it reads from them (tags and duration through
 * jaudiotagger, image sizes through BitmapFactory). It keeps no album art and decodes no video.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaProvider extends ContentProvider {
    public static final String UNKNOWN = "<unknown>";
    /** the first of the grouped tables, which take no rows of their own */
    private static final int ARTISTS = 4;
    private static final String[] TABLES = {"files", "audio", "video", "images", "audio_artists", "audio_albums"};
    /** media_type of the rows that each table holds; -1: any */
    private static final int[] MEDIA_TYPES = {-1, 2, 3, 1, 2, 2};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /** media files only: like the scanner that the app was written for, other files get no MIME type */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    /** held, so that the level set below stays */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        String[] paths = {"*/file", "*/audio/media", "*/video/media", "*/images/media", "*/audio/artists", "*/audio/albums"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI("media", paths[i], i);
            MATCHER.addURI("media", paths[i] + "/#", i + 100);
        }
        String[] mimes = {"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "flac", "audio/flac",
                "ogg", "audio/ogg", "wav", "audio/x-wav", "wma", "audio/x-ms-wma", "amr", "audio/amr",
                "mp4", "video/mp4", "mkv", "video/x-matroska", "avi", "video/avi", "3gp", "video/3gpp",
                "mov", "video/quicktime", "ts", "video/mp2ts", "wmv", "video/x-ms-wmv", "webm", "video/webm",
                "flv", "video/x-flv", "mpg", "video/mpeg", "dat", "video/mpeg",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp"};
        for (int i = 0; i < mimes.length; i += 2) {
            MIME_TYPES.put(mimes[i], mimes[i + 1]);
        }
        TAGGER_LOG.setLevel(Level.OFF);
    }

    private final Map<String, SQLiteOpenHelper> volumes = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase db(String volume) {
        SQLiteOpenHelper helper = volumes.get(volume);
        if (helper == null) {
            helper = new SQLiteOpenHelper(getContext(), "media_" + volume + ".db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                            + " _display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT,"
                            + " media_type INTEGER DEFAULT 0, parent INTEGER DEFAULT 0, bucket_display_name TEXT,"
                            + " date_added INTEGER, date_modified INTEGER, duration INTEGER, artist TEXT,"
                            + " artist_id INTEGER, album TEXT, album_id INTEGER, album_key TEXT, width INTEGER,"
                            + " height INTEGER, resolution TEXT, orientation INTEGER, latitude REAL, longitude REAL)");
                    db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                    db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                    db.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type = 2");
                    db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = 3");
                    db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type = 1");
                    db.execSQL("CREATE VIEW audio_artists AS SELECT artist_id AS _id, min(artist) AS artist,"
                            + " count(*) AS number_of_tracks FROM audio GROUP BY artist_id");
                    db.execSQL("CREATE VIEW audio_albums AS SELECT album_id AS _id, min(album) AS album,"
                            + " album_key, min(artist) AS artist, NULL AS album_art FROM audio GROUP BY album_id");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            volumes.put(volume, helper);
        }
        return helper.getWritableDatabase();
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** The caller's selection limited to the URI's media type and row id. */
    private static String where(Uri uri, String selection) {
        int code = match(uri);
        String where = MEDIA_TYPES[code % 100] < 0 ? "1" : "media_type = " + MEDIA_TYPES[code % 100];
        if (code >= 100) {
            where += " AND _id = " + ContentUris.parseId(uri);
        }
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLES[code % 100]);
        if (code >= 100) {
            qb.appendWhere("_id = " + ContentUris.parseId(uri));
        }
        return qb.query(db(uri.getPathSegments().get(0)), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (MEDIA_TYPES[code % 100] >= 0 && code % 100 < ARTISTS) {
            values.put("media_type", MEDIA_TYPES[code % 100]);
        }
        long id = insertFile(db(uri.getPathSegments().get(0)), values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db(uri.getPathSegments().get(0)).delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db(uri.getPathSegments().get(0)).update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets null here, whereas Android's media provider answers with a MIME type for
        // each URI it knows, such as the audio media URI.
        return null;
    }

    /** Inserts a files row, linking an audio row to its artist and album rows. */
    private long insertFile(SQLiteDatabase db, ContentValues values) {
        Integer mediaType = values.getAsInteger("media_type");
        if (mediaType != null && mediaType == 2) {
            for (String key : new String[]{"artist", "album"}) {
                if (values.getAsString(key) == null) {
                    values.put(key, UNKNOWN);
                }
            }
            values.put("artist_id", idOf(db, "artists", values.getAsString("artist")));
            String albumKey = values.getAsString("album").toLowerCase(Locale.ROOT);
            values.put("album_key", albumKey);
            values.put("album_id", idOf(db, "albums", albumKey));
        }
        return db.insertOrThrow("files", null, values);
    }

    private static long idOf(SQLiteDatabase db, String table, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        Cursor c = db.query(table, new String[]{"_id"}, "name = ?", new String[]{name}, null, null, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * The media scanner's part: stores a row for the file, or for the folder and everything under
     * it, in the external volume. A path that is already stored is stored anew.
     */
    public void scan(File file) {
        SQLiteDatabase db = db("external");
        if (file.isDirectory()) {
            folderId(db, file);
            File[] children = file.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    scan(child);
                }
            }
        } else if (file.isFile()) {
            ContentValues v = common(db, file);
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mime = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            v.put("title", dot > 0 ? name.substring(0, dot) : name);
            v.put("mime_type", mime);
            v.put("media_type", mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2
                    : mime.startsWith("video/") ? 3 : 0);
            if (mime != null && mime.startsWith("audio/")) {
                readAudio(file, v);
            } else if (mime != null && mime.startsWith("video/")) {
                // Video rows get a duration of 0 here, whereas Android's media scanner stores the
                // length it reads from the file.
                v.put("duration", 0);
            } else if (mime != null && mime.startsWith("image/")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                v.put("width", options.outWidth);
                v.put("height", options.outHeight);
                // Orientation is always 0 here, whereas Android's media scanner takes it from the
                // image's EXIF data.
                v.put("orientation", 0);
            }
            // Deleting and then inserting gives a rescanned file a new _id, whereas Android's
            // media scanner updates the existing row and keeps its id.
            db.delete("files", "_data = ?", new String[]{file.getAbsolutePath()});
            insertFile(db, v);
        }
    }

    /** Title, artist, album and duration from the file's own tags and header. */
    private static void readAudio(File file, ContentValues v) {
        try {
            AudioFile audio = AudioFileIO.read(file);
            v.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            Tag tag = audio.getTag();
            if (tag != null) {
                putIfSet(v, "title", tag.getFirst(FieldKey.TITLE));
                putIfSet(v, "artist", tag.getFirst(FieldKey.ARTIST));
                putIfSet(v, "album", tag.getFirst(FieldKey.ALBUM));
            }
        } catch (Exception e) {
            // not readable as audio: name, size and dates only
        }
    }

    private static void putIfSet(ContentValues v, String key, String value) {
        if (value != null && !value.trim().isEmpty()) {
            v.put(key, value.trim());
        }
    }

    /** The folder's row id, storing the folder and its parents first where they are missing; 0 for the root. */
    private long folderId(SQLiteDatabase db, File dir) {
        if (dir == null || dir.getParentFile() == null) {
            return 0;
        }
        Cursor c = db.query("files", new String[]{"_id"}, "_data = ?", new String[]{dir.getAbsolutePath()}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = common(db, dir);
        v.put("title", dir.getName());
        return insertFile(db, v);
    }

    private ContentValues common(SQLiteDatabase db, File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        ContentValues v = new ContentValues();
        v.put("parent", folderId(db, parent));
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", file.getName());
        v.put("bucket_display_name", parent.getName());
        v.put("_size", file.isFile() ? file.length() : 0);
        v.put("date_added", System.currentTimeMillis() / 1000);
        v.put("date_modified", file.lastModified() / 1000);
        return v;
    }
}
