/*
 * Keeps process-wide playback state as plain fields. The setters store the given references and
 * the getters return the same objects, so every caller shares the arrays. The title, artist, album
 * and path arrays must be set together so that index i names one song in each.
 */
package cn.com.tortevan.ott.musicplayer.app;

import android.app.Application;
import android.media.MediaPlayer;

/**
 * The application: holds the player that MusicPlayerService creates and the now-playing list,
 * four index-aligned arrays that the list screens publish before PlayActivity starts.
 */
public class MusicApp extends Application {
	/**
	 * Stays null until setmMediaPlayer stores a player. The getter returns whatever was last set.
	 */
	private MediaPlayer mMediaPlayer;
	private String[] titles;
	private String[] artists;
	private String[] albums;
	private String[] file_path;
	private String[] albumarts;

	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	public void setmMediaPlayer(MediaPlayer mMediaPlayer) {
		this.mMediaPlayer = mMediaPlayer;
	}

	public String[] getTitles() {
		return titles;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	public String[] getArtists() {
		return artists;
	}

	public void setArtists(String[] artists) {
		this.artists = artists;
	}

	public String[] getAlbums() {
		return albums;
	}

	public void setAlbums(String[] albums) {
		this.albums = albums;
	}

	public String[] getFile_path() {
		return file_path;
	}

	public void setFile_path(String[] file_path) {
		this.file_path = file_path;
	}

	public void setAlbumarts(String[] albumarts) {
		this.albumarts = albumarts;
	}
}
