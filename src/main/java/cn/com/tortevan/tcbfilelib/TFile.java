/*
 * A plain set of public, mutable fields describing one media file or directory. toString prints
 * the identity, type, size, duration, artist, album, bucket and parent fields, and leaves out the
 * image, location, resolution and thumbnail data.
 */
package cn.com.tortevan.tcbfilelib;

/**
 * 媒体文件信息，由FileMgmt根据媒体数据库填充
 */
public class TFile {
    public String id;
    public String title;
    public String data;
    public String displayName;
    public String album;
    public String albumId;
    public String albumImage;
    public String artist;
    public long dateModify;
    /**
     * size is an int, so it holds at most 2147483647 bytes. dateModify and duration are longs.
     */
    public int size;
    public long duration;
    public int width;
    public int height;
    public int orientation;
    public long longitude;
    public long latitude;
    public String resolution;
    public String bucketName;
    public String bucketPath;
    public String parentId;
    public String thumbnailPath;
    public int fileType;
    public boolean isDirectory;
    public int dirFileCount;

    @Override
    public String toString() {
        return "TFile{id=" + id + ", title=" + title + ", data=" + data + ", displayName=" + displayName
                + ", fileType=" + fileType + ", isDirectory=" + isDirectory + ", dirFileCount=" + dirFileCount
                + ", size=" + size + ", duration=" + duration + ", artist=" + artist + ", album=" + album
                + ", bucketName=" + bucketName + ", parentId=" + parentId + "}";
    }
}
