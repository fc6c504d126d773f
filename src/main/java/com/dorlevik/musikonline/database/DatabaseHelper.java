/*
 * SQLite store for user playlists and their songs, in database music_db at version 1. tbl_playlist
 * holds an auto-numbered id and a title. tbl_content holds one row per song, with the playlist id
 * stored as text linking back to tbl_playlist. The readers map cursor columns by position into
 * Playlist and Song objects, so the column order of the CREATE statements must match the indexes
 * they read. Deleting a playlist also deletes its songs.
 */
package com.dorlevik.musikonline.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorlevik.musikonline.model.Playlist;
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.ui.ToastUtils;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "music_db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table is created only when sqlite_master does not already list it.
		if (!tableExists(db, "tbl_content")) {
			db.execSQL("CREATE TABLE tbl_content("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "id_playlist TEXT,"
					+ "title TEXT,"
					+ "link_image TEXT,"
					+ "link_song TEXT,"
					+ "link_lyric TEXT,"
					+ "duration INTEGER,"
					+ "singer TEXT"
					+ ")");
		}
		if (!tableExists(db, "tbl_playlist")) {
			db.execSQL("CREATE TABLE tbl_playlist(" 
					+ "id_playlist INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "title TEXT"
					+ ")");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	public ArrayList<Playlist> getPlaylists() {
		ArrayList<Playlist> playlistItems = new ArrayList<Playlist>();
		SQLiteDatabase db = getWritableDatabase();
		// Column 0 is id_playlist and column 1 is the title. The integer id is read back as a
		// string to fit Playlist.setId.
		Cursor cursor = db.rawQuery("select * from 'tbl_playlist'",null);
		// moveToFirst is false on an empty table, which leaves the returned list empty.
		if (cursor.moveToFirst()) {
			do {
				Playlist item = new Playlist();
				item.setId(cursor.getString(0));
				item.setName(cursor.getString(1));
				playlistItems.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return playlistItems;
	}
	public void addPlaylist(String title) {
		SQLiteDatabase db = getWritableDatabase();
		String query = "insert into 'tbl_playlist'(title) values(?)";
		db.execSQL(query, new Object[]{String.valueOf(title)});
	}
	/**
	 * Counts by fetching every matching row and reading the cursor size, so an id with no songs
	 * gives 0.
	 */
	public int countContents(String id_playlist) {
		String query = "select * from 'tbl_content' where id_playlist=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(id_playlist)});
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	public ArrayList<Song> getContents(String id_playlist) {
		ArrayList<Song> songInfos = new ArrayList<Song>();
		String query = "select * from 'tbl_content' where id_playlist=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(id_playlist)});
		Log.d("test_count",cursor.getCount()+"");
		if (cursor.moveToFirst()) {
			do {
				// Indexes 2 to 7 follow the CREATE order: title, link_image, link_song,
				// link_lyric, duration, singer. Columns 0 and 1, the row id and the playlist id,
				// are not copied into the Song.
				Song song = new Song();
				song.setTitle(cursor.getString(2));
				song.setImageLink(cursor.getString(3));
				song.setLink(cursor.getString(4));
				song.setLyricLink(cursor.getString(5));
				song.setDuration(cursor.getInt(6));
				song.setArtist(cursor.getString(7));
				songInfos.add(song);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return songInfos;
	}
	public void deletePlaylist(String id) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes the playlist row, then every song row carrying that playlist id.
		String query = "delete from 'tbl_playlist' where id_playlist =?";
		db.execSQL(query, new Object[]{String.valueOf(id)});
		query = "delete from 'tbl_content' where id_playlist =?";
		db.execSQL(query, new Object[]{String.valueOf(id)});

	}
	/**
	 * Matches on title alone, so songs with that title are removed from every playlist.
	 */
	public void deleteContentByTitle(String title) {
		SQLiteDatabase db = getWritableDatabase();
		String query = "delete from 'tbl_content' where title=?";
		db.execSQL(query, new Object[]{String.valueOf(title)});
	}
	public void addContent(Song song) {
		String query = "insert into 'tbl_content'"
				+ "(id_playlist,title,link_image,link_song,link_lyric,duration,singer) values(?,?,?,?,?,?,?)";
		// getPlaylistId and getTitle must be non-null. The other values go through String.valueOf,
		// so null is stored as "null". Apostrophes in the first two become hyphens, for example
		// "Don't" becomes "Don-t".
		Object[] args = new Object[]{
				song.getPlaylistId().replaceAll("'", "-"),
				song.getTitle().replaceAll("'", "-"),
				String.valueOf(song.getImageLink()),
				String.valueOf(song.getLink()),
				String.valueOf(song.getLyricLink()),
				String.valueOf(song.getDuration()),
				String.valueOf(song.getArtist())};
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(query, args);
		// execSQL throws on an SQL error, so the confirmation appears only after a completed
		// insert.
		ToastUtils.show("Added to playlist");
	}
	/**
	 * Looks up sqlite_master by table name, and any matching row means the table exists.
	 */
	private boolean tableExists(SQLiteDatabase db, String tableName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select DISTINCT tbl_name from sqlite_master where tbl_name = '"
							+ tableName + "'", null);
			result = cursor != null && cursor.getCount() != 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
}
