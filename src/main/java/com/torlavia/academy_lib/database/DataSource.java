/*
 * Stores and reads the app's catalogue in a local SQLite database through MySQLiteHelper. The
 * catalogue has four tables (videos, video categories, resources and resource categories) plus a
 * table linking video categories to nh-code strings. Rows form a tree through the nodeid_p column,
 * which holds a parent's nodeid; list queries filter on it, the count helpers recurse down it, and
 * fetchPath walks back up it. Callers must call open() before any other method and close() when
 * done. The video delete methods also remove the matching downloaded files found through
 * DownloadUtils. The category mappers also fill in computed counts by running further queries as
 * each row is read.
 */
package com.torlavia.academy_lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.torlavia.academy_lib.R;
import com.torlavia.academy_lib.classes.categoria_risorse;
import com.torlavia.academy_lib.classes.categoria_video;
import com.torlavia.academy_lib.classes.resource;
import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.classes.video;
import com.torlavia.academy_lib.tools.DownloadUtils;
import com.torlavia.academy_lib.tools.StringUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The context is kept for two jobs beyond opening the helper: building file paths through
 * DownloadUtils and reading the login state from SharedPreferences.
 */
public class DataSource {

	private Context context;
	/**
	 * Stays null until open() runs, so every query method, isOpen included, throws
	 * NullPointerException if it is called first.
	 */
	protected SQLiteDatabase database;
	private MySQLiteHelper dbHelper;

	/**
	 * These arrays are the projections passed to query(); the cursorTo mappers look columns up by
	 * name with getColumnIndex, so any column a mapper reads must appear in the array it is given,
	 * or its index comes back as -1.
	 */
	public static final String[] columns_SuperCategoryTable = { "name", "lastupdate", "topics", "videos" };

	public static final String[] columns_CategoryVideoTable = { "name", "lastupdate", "image", "nodeid", "ordering",
			"topics", "videos", "nodeid_p" };

	public static final String[] columns_VideosTable = { "name", "lastupdate", "image", "nodeid", "ordering",
			"videohigh", "videolow", "weighthigh", "weightlow", "categorypath", "publicContent", "nodeid_p",
			"weighthighbyte", "vote", "favorite", "new" };

	public static final String[] columns_ResourcesTable = { "name", "nodeid", "ordering", "image", "duration",
			"videohigh", "videolow", "weighthigh", "weighthighbyte", "weightlow", "lastupdate", "pdf", "weightpdf",
			"text", "publicContent", "categorypath", "type", "vote", "nodeid_p", "new" };

	public static final String[] columns_CategoryResourceTable = { "name", "lastupdate", "nodeid", "ordering",
			"nodeid_p" };

	/**
	 * Gates the Log.i calls in the insert methods; with false nothing is logged.
	 */
	private boolean LOG = false;

	public DataSource(Context context) {
		this.context = context;
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * Opens, or reuses, the helper's writable database and keeps the handle that every other
	 * method uses.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes through the helper; the database field still holds the closed handle, so isOpen()
	 * then returns false instead of throwing.
	 */
	public void close() throws SQLiteException {
		dbHelper.close();
	}

	public boolean isOpen() throws SQLiteException {
		return database.isOpen();
	}

	/**
	 * Must be paired with endSuccessfulTransaction; this class has no method that ends a
	 * transaction without marking it successful, so whatever ran inside is committed.
	 */
	public void beginTransaction() throws SQLiteException {
		database.beginTransaction();
	}

	public void endSuccessfulTransaction() throws SQLiteException {
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Writes every column in columns_VideosTable from the model. SQLiteDatabase.insert signals a
	 * failed row, such as a constraint clash, by returning -1 rather than throwing.
	 */
	public void insertVideo(video feed) throws SQLiteException {

		ContentValues values = new ContentValues();
		values.put("name", feed.getName());
		values.put("lastupdate", feed.getLastupdate());
		values.put("image", feed.getImage());
		values.put("nodeid", feed.getNodeid());
		values.put("ordering", feed.getOrder());
		values.put("videohigh", feed.getVideohigh());
		values.put("videolow", feed.getVideolow());
		values.put("weighthigh", feed.getWeighthigh());
		values.put("weightlow", feed.getWeightlow());
		values.put("categorypath", feed.getCategorypath());
		values.put("publicContent", feed.getPublicContent());
		values.put("nodeid_p", feed.getNodeid_p());
		values.put("weighthighbyte", feed.getWeighthighbyte());
		values.put("vote", feed.getVote()); // Vote
		values.put("favorite", feed.getFavorite());
		values.put("new", feed.getNew());

		database.insert("video", null, values);
		if (LOG)
			Log.i("DATABASE INSERT: video", "nodeid: " + feed.getNodeid() + " new:" + feed.getNew());

		values.clear();

	}

	/**
	 * Writes one (nodeid, nhcode) link row per code of the category, reusing a single compiled
	 * statement and clearing its bindings between rows. An empty code list returns before anything
	 * is compiled.
	 */
	private void insertCategoryVideoNhCodes(categoria_video feed) {
		long nodeId = feed.getNodeid();
		if (feed.getNhCodes().isEmpty())
			return;
		SQLiteStatement insert = database
				.compileStatement("INSERT INTO categorie_video_nhcodes(nodeid , nhcodeid ) VALUES(?, ?)");
		// Android nests this inside any transaction the caller already holds, so these rows commit
		// or roll back together with the caller's outer transaction.
		database.beginTransaction();
		try {
			for (String nhCode : feed.getNhCodes()) {
				insert.clearBindings();
				insert.bindLong(1, nodeId);
				insert.bindString(2, nhCode);
				insert.execute();
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			// The compiled statement is closed in finally so it is released even when execute
			// throws.
			insert.close();
		}
	}

	/**
	 * Matches on nodeid and overwrites every column, including favorite and new, with the model's
	 * values, so a model that was not read from the database first can reset those flags.
	 */
	public void updateVideo(video feed) throws SQLiteException {

		ContentValues values = new ContentValues();

		values.put("name", feed.getName());
		values.put("lastupdate", feed.getLastupdate());
		values.put("image", feed.getImage());
		values.put("nodeid", feed.getNodeid());
		values.put("ordering", feed.getOrder());
		values.put("videohigh", feed.getVideohigh());
		values.put("videolow", feed.getVideolow());
		values.put("weighthigh", feed.getWeighthigh());
		values.put("weightlow", feed.getWeightlow());
		values.put("categorypath", feed.getCategorypath());
		values.put("publicContent", feed.getPublicContent());
		values.put("nodeid_p", feed.getNodeid_p());
		values.put("weighthighbyte", feed.getWeighthighbyte());
		values.put("vote", feed.getVote()); // Vote
		values.put("favorite", feed.getFavorite());
		values.put("new", feed.getNew());

		// If no row has this nodeid, update changes nothing and no row is created; new nodes must
		// go through insertVideo.
		database.update("video", values, "nodeid = " + feed.getNodeid(), null);

	}

	/**
	 * Removes every link row for the category and returns how many rows were deleted.
	 */
	private int clearCategoriaVideoNhCodes(categoria_video feed) {
		return database.delete("categorie_video_nhcodes", "nodeid = " + feed.getNodeid(), null);
	}

	public ArrayList<video> getAllVideos() throws SQLiteException {

		ArrayList<video> tasks = new ArrayList<video>();

		// No selection means every video row; ordered by lastupdate, newest first.
		Cursor cursor = database.query("video", columns_VideosTable, null, null, null, null, "lastupdate DESC");

		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			video feed = cursorToVideo(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public ArrayList<video> getAllVideosContainsString(String searched) throws SQLiteException {

		ArrayList<video> tasks = new ArrayList<video>();

		// StringUtils builds a WHERE clause matching the search words against the name column; an
		// empty clause makes query() apply no filter and return every video.
		String query = StringUtils.words_query_generator(searched, "name");

		Cursor cursor = database.query("video", columns_VideosTable, query, null, null, null, "lastupdate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			video feed = cursorToVideo(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public ArrayList<video> getAllVideosContainsStringPublic(String searched) throws SQLiteException {

		ArrayList<video> tasks = new ArrayList<video>();

		String query = StringUtils.words_query_generator(searched, "name");

		// The public restriction is put in front of the word clause; if the generator yields
		// nothing, the filter falls back to public rows alone.
		if (!TextUtils.isEmpty(query)) {
			query = "publicContent = 1 AND " + query;
		} else {
			query = "publicContent = 1";
		}

		Cursor cursor = database.query("video", columns_VideosTable, query, null, null, null, "lastupdate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			video feed = cursorToVideo(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	/**
	 * Lists the videos whose file exists on the device, not just rows in the table.
	 */
	public ArrayList<video> getAllVideosDownloaded() throws SQLiteException {

		ArrayList<video> tasks = new ArrayList<video>();

		Cursor cursor = database.query("video", columns_VideosTable, null, null, null, null, "lastupdate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			video feed = cursorToVideo(cursor);
			DownloadUtils du = new DownloadUtils(context);
			// The file is expected under the videos path as "<nodeid>.mp4", for example node 42
			// maps to "42.mp4"; rows whose file is absent are skipped.
			String videoPath = du.getPathVideos(feed.getNodeid() + ".mp4");
			if (new File(videoPath).exists())
				tasks.add(feed);

			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public ArrayList<video> getAllVideosFavorite() throws SQLiteException {

		ArrayList<video> tasks = new ArrayList<video>();

		// favorite is stored as 1 or 0 by SetVideoFavorite and SetVideoNotFavorite.
		Cursor cursor = database.query("video", columns_VideosTable, "favorite = 1", null, null, null,
				"lastupdate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			video feed = cursorToVideo(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public ArrayList<video> getAllVideosNew() throws SQLiteException {

		ArrayList<video> tasks = new ArrayList<video>();

		// new = 1 marks a video as not yet viewed; SetVideoViewed clears it.
		Cursor cursor = database.query("video", columns_VideosTable, "new = 1", null, null, null, "lastupdate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			video feed = cursorToVideo(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public ArrayList<video> getAllVideosOfNodeid_p(long nodeid_m) throws SQLiteException {

		ArrayList<video> tasks = new ArrayList<video>();

		Cursor cursor = database.query("video", columns_VideosTable, "nodeid_p = " + nodeid_m, null, null, null,
				"lastupdate DESC");

		// Unlike the resource list methods, this returns null rather than an empty list when the
		// parent has no videos, so callers must check for null.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			video feed = cursorToVideo(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public ArrayList<video> getAllVideosUnlockedOfNodeid_p(long nodeid_m) throws SQLiteException {

		ArrayList<video> tasks = new ArrayList<video>();

		Cursor cursor = database.query("video", columns_VideosTable, "nodeid_p = " + nodeid_m
				+ " AND publicContent = 1", null, null, null, "lastupdate DESC");

		// Same null-on-empty contract as getAllVideosOfNodeid_p, restricted to rows with
		// publicContent = 1.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			video feed = cursorToVideo(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public video getVideo(long nodeId) {

		video feed = new video();

		Cursor cursor = database.query("video", columns_VideosTable, "nodeid = " + nodeId, null, null, null, null);

		// No matching row gives null, not the empty model created above.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		// If several rows share the nodeid, the loop keeps overwriting feed, so the last row read
		// is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			feed = cursorToVideo(cursor);

			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return feed;
	}

	/**
	 * Both favorite setters touch only the favorite column of the matching row; an unknown nodeId
	 * changes nothing.
	 */
	public void SetVideoFavorite(long nodeId) {

		ContentValues values = new ContentValues();

		values.put("favorite", 1);

		database.update("video", values, "nodeid = " + nodeId, null);

		values.clear();
	}

	public void SetVideoNotFavorite(long nodeId) {

		ContentValues values = new ContentValues();

		values.put("favorite", 0);

		database.update("video", values, "nodeid = " + nodeId, null);

		values.clear();
	}

	/**
	 * Clearing new removes the video from getAllVideosNew and lowers the counts from
	 * getNewVideosOfNodeid_p for every category above it.
	 */
	public void SetVideoViewed(long nodeId) {

		ContentValues values = new ContentValues();

		values.put("new", 0);

		database.update("video", values, "nodeid = " + nodeId, null);

		values.clear();
	}

	public void SetVideoNotViewed(long nodeId) {

		ContentValues values = new ContentValues();

		values.put("new", 1);

		database.update("video", values, "nodeid = " + nodeId, null);

		values.clear();
	}

	/**
	 * Maps the current cursor row to a model without moving the cursor. Every column it reads is
	 * listed in columns_VideosTable, and columns are found by name, so the order of that array
	 * does not matter.
	 */
	private video cursorToVideo(Cursor cursor) {

		video feed = new video();

		feed.setNodeid(cursor.getLong(cursor.getColumnIndex("nodeid")));
		feed.setName(cursor.getString(cursor.getColumnIndex("name")));
		feed.setLastupdate(cursor.getString(cursor.getColumnIndex("lastupdate")));
		feed.setImage(cursor.getString(cursor.getColumnIndex("image")));
		feed.setOrder(cursor.getInt(cursor.getColumnIndex("ordering")));
		feed.setVideohigh(cursor.getString(cursor.getColumnIndex("videohigh")));
		feed.setVideolow(cursor.getString(cursor.getColumnIndex("videolow")));
		feed.setWeighthigh(cursor.getString(cursor.getColumnIndex("weighthigh")));
		feed.setWeightlow(cursor.getString(cursor.getColumnIndex("weightlow")));
		feed.setCategorypath(cursor.getString(cursor.getColumnIndex("categorypath")));
		feed.setPublicContent(cursor.getInt(cursor.getColumnIndex("publicContent")));
		feed.setNodeid_p(cursor.getLong(cursor.getColumnIndex("nodeid_p")));
		feed.setWeighthighbyte(cursor.getLong(cursor.getColumnIndex("weighthighbyte")));
		feed.setVote(cursor.getFloat(cursor.getColumnIndex("vote"))); // Vote
		feed.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
		feed.setNew(cursor.getInt(cursor.getColumnIndex("new"))); // isNew

		return feed;
	}

	public List<String> getNhCodes(long nodeId) throws SQLiteException {
		List<String> nhCodes = new ArrayList<String>();

		// The id is passed as a bound argument, so the order of codes follows whatever order
		// SQLite returns and is not sorted here.
		Cursor cursor = database.query("categorie_video_nhcodes", new String[] { "nhcodeid" }, "nodeid=?",
				new String[] { String.valueOf(nodeId) }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			nhCodes.add(cursor.getString(0));
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return nhCodes;
	}

	public categoria_video fetchCategoriaVideoByNhCode(String nhCodeId) throws SQLiteException {

		Cursor cursor = database.query("categorie_video_nhcodes", new String[] { "nodeid" }, "nhcodeid=?",
				new String[] { (nhCodeId) }, null, null, "nodeid ASC LIMIT 1");

		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		// get the one node
		cursor.moveToFirst();
		// Column 0 is nodeid, the only column in the projection.
		long nodeId = cursor.getLong(0);
		cursor.close();

		// return the category owning this code
		return getCategoriaVideo(nodeId);
	}

	public void deleteAllVideos() {
		database.delete("video", null, null);
	}

	public void deleteVideo(long nodeId) {
		// Removes the row first, then the downloaded "<nodeid>.mp4" file if present, then both
		// thumbnails through deleteThumb.
		database.delete("video", "nodeid = " + nodeId, null);

		DownloadUtils du = new DownloadUtils(context);
		String videoPath = du.getPathVideos(nodeId + ".mp4");
		File file_video = new File(videoPath);
		if (file_video.exists())
			file_video.delete();

		deleteThumb(nodeId);
	}

	public void deleteCategoriaVideo(long nodeId) {

		// Removes the category row and its thumbnails; the resource delete methods below remove
		// only the table row.
		database.delete("categorie_video", "nodeid = " + nodeId, null);

		deleteThumb(nodeId);
	}

	public void deleteResource(long nodeId) {

		database.delete("resources", "nodeid = " + nodeId, null);

	}

	public void deleteCategoriaResource(long nodeId) {

		database.delete("categorie_risorse", "nodeid = " + nodeId, null);

	}

	/**
	 * Removes up to two image files per node, "<nodeid>.png" and "<nodeid>-big.png", skipping each
	 * one that does not exist.
	 */
	public void deleteThumb(long nodeId) {
		DownloadUtils du = new DownloadUtils(context);
		String imagePath = du.getPathImages(nodeId + ".png");
		File file_image = new File(imagePath);

		if (file_image.exists())
			file_image.delete();

		String BigImagePath = du.getPathImages(nodeId + "-big.png");
		File file_BigImage = new File(BigImagePath);

		if (file_BigImage.exists())
			file_BigImage.delete();

	}

	/**
	 * Inserts the category row, then its nh-code links; the links are written even if the row
	 * insert failed, because insert reports failure through its return value, which is not
	 * checked.
	 */
	public void insertCategoryVideo(categoria_video feed) throws SQLiteException {

		ContentValues values = new ContentValues();
		values.put("name", feed.getName());
		values.put("lastupdate", feed.getLastupdate());
		values.put("image", feed.getImage());
		values.put("nodeid", feed.getNodeid());
		values.put("ordering", feed.getOrder());
		values.put("topics", feed.getTopics());
		values.put("videos", feed.getVideos());
		values.put("nodeid_p", feed.getNodeid_p());

		database.insert("categorie_video", null, values);
		if (LOG)
			Log.i("DATABASE INSERT: categoria_video", "nodeid: " + feed.getNodeid());

		values.clear();

		insertCategoryVideoNhCodes(feed);

	}

	public void updateCategoryVideo(categoria_video feed) throws SQLiteException {
		ContentValues values = new ContentValues();
		values.put("name", feed.getName());
		values.put("lastupdate", feed.getLastupdate());
		values.put("image", feed.getImage());
		values.put("nodeid", feed.getNodeid());
		values.put("ordering", feed.getOrder());
		values.put("topics", feed.getTopics());
		values.put("videos", feed.getVideos());
		values.put("nodeid_p", feed.getNodeid_p());

		database.update("categorie_video", values, "nodeid = " + feed.getNodeid(), null);
		values.clear();

		// Replaces the code links instead of merging them: all old links are deleted and the
		// current list is re-inserted, so an empty list leaves the category with no codes.
		clearCategoriaVideoNhCodes(feed);

		insertCategoryVideoNhCodes(feed);
	}

	public ArrayList<categoria_video> getAllCategoriesVideo() throws SQLiteException {

		ArrayList<categoria_video> tasks = new ArrayList<categoria_video>();

		Cursor cursor = database.query("categorie_video", columns_CategoryVideoTable, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			categoria_video feed = cursorToCategoryVideo(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public ArrayList<categoria_video> getAllCategoriesVideoOfNodeid_p(long nodeid_m) throws SQLiteException {

		ArrayList<categoria_video> tasks = new ArrayList<categoria_video>();

		// Child categories of one parent, sorted by name; getAllCategoriesVideo applies no
		// ordering.
		Cursor cursor = database.query("categorie_video", columns_CategoryVideoTable, "nodeid_p = " + nodeid_m, null,
				null, null, "name");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			categoria_video feed = cursorToCategoryVideo(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public categoria_video getCategoriaVideo(long nodeId) {

		categoria_video feed = new categoria_video();

		Cursor cursor = database.query("categorie_video", columns_CategoryVideoTable, "nodeid = " + nodeId, null, null,
				null, null);

		// Returns null when the nodeid is unknown; fetchPath relies on this to stop at the top of
		// the tree.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			feed = cursorToCategoryVideo(cursor);

			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return feed;
	}

	private categoria_video cursorToCategoryVideo(Cursor cursor) {

		categoria_video feed = new categoria_video();

		// nodeid is read once and reused for the two extra lookups below.
		long nodeid = cursor.getLong(cursor.getColumnIndex("nodeid"));
		feed.setNodeid(nodeid);
		feed.setName(cursor.getString(cursor.getColumnIndex("name")));
		feed.setLastupdate(cursor.getString(cursor.getColumnIndex("lastupdate")));
		feed.setImage(cursor.getString(cursor.getColumnIndex("image")));
		feed.setOrder(cursor.getInt(cursor.getColumnIndex("ordering")));
		feed.setTopics(cursor.getInt(cursor.getColumnIndex("topics")));
		feed.setVideos(cursor.getInt(cursor.getColumnIndex("videos")));
		feed.setNodeid_p(cursor.getLong(cursor.getColumnIndex("nodeid_p")));
		// Runs the recursive new-video count for this category, so mapping one category row can
		// issue many further queries.
		feed.setNew_videos(getNewVideosOfNodeid_p(nodeid));

		// Codes come from the link table, not from the categorie_video row, and are added to the
		// model's own list.
		List<String> nhCodes = getNhCodes(nodeid);
		for (String nhNode : nhCodes) {
			feed.getNhCodes().add(nhNode);
		}

		return feed;
	}

	public void deleteAllCategoriesVideo() {
		database.delete("categorie_video", null, null);
	}

	/*
	 * Counts new videos below a node: directly if it holds videos, otherwise
	 * recursively through its subcategories.
	 */
	public int getNewVideosOfNodeid_p(long nodeid_m) {

		// The first query only checks whether this node has any direct videos; its rows are not
		// read.
		Cursor cursor = database.query("video", columns_VideosTable, "nodeid_p = " + nodeid_m, null, null, null, null);

		// A node with direct videos counts only those; any subcategories it may also have are not
		// visited in this case.
		if (cursor.getCount() != 0) {
			cursor.close();

			Cursor cursor_new = database.query("video", columns_VideosTable, "nodeid_p = " + nodeid_m + " AND new = 1",
					null, null, null, null);
			int number = cursor_new.getCount();
			cursor_new.close();

			return number;
		}

		cursor.close();

		// With no direct videos, the node is treated as a folder and each child category is summed
		// recursively.
		Cursor cursor_categories = database.query("categorie_video", columns_CategoryVideoTable, "nodeid_p = "
				+ nodeid_m, null, null, null, null);

		if (cursor_categories.getCount() != 0) {
			cursor_categories.moveToFirst();

			int New_Videos = 0;

			while (!cursor_categories.isAfterLast()) {

				categoria_video new_category = cursorToCategoryVideo(cursor_categories);

				// For example, node 10 with no videos and children 11 (three videos, one new) and
				// 12 (no videos, one child 13 holding two new videos) gives 1 + 2 = 3. Each child
				// row goes through cursorToCategoryVideo, which runs this count and the nh-code
				// query for that child as well.
				New_Videos += getNewVideosOfNodeid_p(new_category.getNodeid());

				cursor_categories.moveToNext();
			}

			cursor_categories.close();

			return New_Videos;
		}

		cursor_categories.close();

		// A node with neither videos nor child categories counts as zero.
		return 0;
	}

	/**
	 * Writes every column in columns_ResourcesTable; like the other inserts, a failed insert
	 * returns -1 and does not throw.
	 */
	public void insertResource(resource feed) throws SQLiteException {

		ContentValues values = new ContentValues();
		values.put("name", feed.getName());
		values.put("nodeid", feed.getNodeid());
		values.put("ordering", feed.getOrder());
		values.put("image", feed.getImage());
		values.put("duration", feed.getDuration());
		values.put("videohigh", feed.getVideohigh());
		values.put("videolow", feed.getVideolow());
		values.put("weighthigh", feed.getWeighthigh());
		values.put("weighthighbyte", feed.getWeighthighbyte());
		values.put("weightlow", feed.getWeightlow());
		values.put("lastupdate", feed.getLastupdate());
		values.put("pdf", feed.getPdf());
		values.put("weightpdf", feed.getWeightpdf());
		values.put("text", feed.getText());
		values.put("publicContent", feed.getPublicContent());
		values.put("categorypath", feed.getCategorypath());
		values.put("type", feed.getType());
		values.put("vote", feed.getVote()); // Vote
		values.put("nodeid_p", feed.getNodeid_p());
		values.put("new", feed.getNew());

		database.insert("resources", null, values);
		if (LOG)
			Log.i("DATABASE INSERT: resource", "nodeid: " + feed.getNodeid() + " new:" + feed.getNew());

		values.clear();

	}

	public void updateResource(resource feed) throws SQLiteException {

		ContentValues values = new ContentValues();

		values.put("name", feed.getName());
		values.put("nodeid", feed.getNodeid());
		values.put("ordering", feed.getOrder());
		values.put("image", feed.getImage());
		values.put("duration", feed.getDuration());
		values.put("videohigh", feed.getVideohigh());
		values.put("videolow", feed.getVideolow());
		values.put("weighthigh", feed.getWeighthigh());
		values.put("weighthighbyte", feed.getWeighthighbyte());
		values.put("weightlow", feed.getWeightlow());
		values.put("lastupdate", feed.getLastupdate());
		values.put("pdf", feed.getPdf());
		values.put("weightpdf", feed.getWeightpdf());
		values.put("text", feed.getText());
		values.put("publicContent", feed.getPublicContent());
		values.put("categorypath", feed.getCategorypath());
		values.put("type", feed.getType());
		values.put("vote", feed.getVote()); // Vote
		values.put("nodeid_p", feed.getNodeid_p());
		values.put("new", feed.getNew());

		// Matches on nodeid and overwrites all columns, including new; no row is created when
		// nodeid is unknown.
		database.update("resources", values, "nodeid = " + feed.getNodeid(), null);
	}

	public resource getResource(long nodeId) {

		resource feed = new resource();

		Cursor cursor = database.query("resources", columns_ResourcesTable, "nodeid = " + nodeId, null, null, null,
				null);

		// Returns null for an unknown nodeId, and the last row read when several share it.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			feed = cursorToResource(cursor);

			cursor.moveToNext();
		}

		cursor.close();
		return feed;
	}

	public ArrayList<resource> getAllResources() throws SQLiteException {

		ArrayList<resource> tasks = new ArrayList<resource>();

		Cursor cursor = database.query("resources", columns_ResourcesTable, null, null, null, null, "lastupdate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			resource feed = cursorToResource(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public ArrayList<resource> getAllResourcesOfNodeid_p(long nodeid_m) throws SQLiteException {

		ArrayList<resource> tasks = new ArrayList<resource>();

		// Unlike the video variant, an empty result here gives an empty list, not null.
		Cursor cursor = database.query("resources", columns_ResourcesTable, "nodeid_p = " + nodeid_m, null, null, null,
				"lastupdate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			resource feed = cursorToResource(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public ArrayList<resource> getAllResourcesOfNodeid_pPublic(long nodeid_m) throws SQLiteException {

		ArrayList<resource> tasks = new ArrayList<resource>();

		Cursor cursor = database.query("resources", columns_ResourcesTable, "nodeid_p = " + nodeid_m
				+ " AND publicContent = 1", null, null, null, "lastupdate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			resource feed = cursorToResource(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public ArrayList<resource> getAllResourcesContainsStringPublic(String searched) throws SQLiteException {

		ArrayList<resource> tasks = new ArrayList<resource>();

		String sql_query = StringUtils.words_query_generator(searched, "name");

		if (!TextUtils.isEmpty(sql_query)) {
			// The public condition is put after the word clause here; with no search words only
			// publicContent = 1 is used.
			sql_query += " AND publicContent = 1";
		} else {
			sql_query = "publicContent = 1";
		}

		Cursor cursor = database.query("resources", columns_ResourcesTable, sql_query, null, null, null,
				"lastupdate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			resource feed = cursorToResource(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public ArrayList<resource> getAllResourcesContainsString(String searched) throws SQLiteException {

		ArrayList<resource> tasks = new ArrayList<resource>();

		// With an empty generated clause no WHERE is applied, so every resource is returned.
		Cursor cursor = database.query(
				"resources",
				columns_ResourcesTable,
				StringUtils.words_query_generator(searched, "name"),
				null,
				null,
				null,
				"lastupdate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			resource feed = cursorToResource(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	/**
	 * Reads every column in columns_ResourcesTable by name; weighthighbyte is read as a long while
	 * the other weights are read as strings.
	 */
	private resource cursorToResource(Cursor cursor) {

		resource feed = new resource();

		feed.setName(cursor.getString(cursor.getColumnIndex("name")));
		feed.setNodeid(cursor.getLong(cursor.getColumnIndex("nodeid")));

		feed.setOrder(cursor.getInt(cursor.getColumnIndex("ordering")));
		feed.setImage(cursor.getString(cursor.getColumnIndex("image")));
		feed.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
		feed.setVideohigh(cursor.getString(cursor.getColumnIndex("videohigh")));
		feed.setVideolow(cursor.getString(cursor.getColumnIndex("videolow")));
		feed.setWeighthigh(cursor.getString(cursor.getColumnIndex("weighthigh")));

		feed.setWeighthighbyte(cursor.getLong(cursor.getColumnIndex("weighthighbyte")));

		feed.setWeightlow(cursor.getString(cursor.getColumnIndex("weightlow")));
		feed.setLastupdate(cursor.getString(cursor.getColumnIndex("lastupdate")));
		feed.setPdf(cursor.getString(cursor.getColumnIndex("pdf")));
		feed.setWeightpdf(cursor.getString(cursor.getColumnIndex("weightpdf")));
		feed.setText(cursor.getString(cursor.getColumnIndex("text")));
		feed.setPublicContent(cursor.getInt(cursor.getColumnIndex("publicContent")));
		feed.setCategorypath(cursor.getString(cursor.getColumnIndex("categorypath")));
		feed.setType(cursor.getString(cursor.getColumnIndex("type")));
		feed.setVote(cursor.getFloat(cursor.getColumnIndex("vote"))); // Vote
		feed.setNodeid_p(cursor.getLong(cursor.getColumnIndex("nodeid_p")));
		feed.setNew(cursor.getInt(cursor.getColumnIndex("new"))); // isNew

		return feed;
	}

	/**
	 * Keeps only the rows flagged publicContent = 1; rows with any other value are deleted.
	 */
	public void deleteAllResourcesNotPublic() {
		database.delete("resources", "publicContent = 0", null);
	}

	public void deleteAllResources() {
		database.delete("resources", null, null);
	}

	/**
	 * Clearing new lowers the new-resource counts that cursorToCategoryResources computes for the
	 * categories above it.
	 */
	public void SetResourceViewed(long nodeId) {

		ContentValues values = new ContentValues();

		values.put("new", 0);

		database.update("resources", values, "nodeid = " + nodeId, null);

		values.clear();
	}

	public void SetResourceNotViewed(long nodeId) {

		ContentValues values = new ContentValues();

		values.put("new", 1);

		database.update("resources", values, "nodeid = " + nodeId, null);

		values.clear();
	}

	/**
	 * Only the five columns in columns_CategoryResourceTable are stored; the resource counts on
	 * the model are not saved and are recomputed each time the row is read.
	 */
	public void insertCategoryResources(categoria_risorse feed) throws SQLiteException {

		ContentValues values = new ContentValues();
		values.put("name", feed.getName());
		values.put("lastupdate", feed.getLastupdate());
		values.put("nodeid", feed.getNodeid());
		values.put("ordering", feed.getOrder());
		values.put("nodeid_p", feed.getNodeid_p());

		database.insert("categorie_risorse", null, values);
		if (LOG)
			Log.i("DATABASE INSERT: category_resources", "nodeid: " + feed.getNodeid());

		values.clear();

	}

	public void updateCategoryResources(categoria_risorse feed) throws SQLiteException {

		ContentValues values = new ContentValues();

		values.put("name", feed.getName());
		values.put("lastupdate", feed.getLastupdate());
		values.put("nodeid", feed.getNodeid());
		values.put("ordering", feed.getOrder());
		values.put("nodeid_p", feed.getNodeid_p());

		// Matches on nodeid; an unknown nodeid updates nothing.
		database.update("categorie_risorse", values, "nodeid = " + feed.getNodeid(), null);

		values.clear();
	}

	public categoria_risorse getCategoriyResource(long nodeId) {

		categoria_risorse feed = new categoria_risorse();

		Cursor cursor = database.query("categorie_risorse", columns_CategoryResourceTable, "nodeid = " + nodeId, null,
				null, null, null);

		// Null for an unknown nodeId; otherwise the last matching row.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			feed = cursorToCategoryResources(cursor);

			cursor.moveToNext();
		}

		cursor.close();
		return feed;
	}

	public ArrayList<categoria_risorse> getAllCategoriesResources() throws SQLiteException {

		ArrayList<categoria_risorse> tasks = new ArrayList<categoria_risorse>();

		// Ordered by lastupdate, newest first, for both this and the parent-filtered variant.
		Cursor cursor = database.query("categorie_risorse", columns_CategoryResourceTable, null, null, null, null,
				"lastupdate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			categoria_risorse feed = cursorToCategoryResources(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	public ArrayList<categoria_risorse> getAllCategoriesResourcesOfNodeid_p(long nodeid_m) throws SQLiteException {

		ArrayList<categoria_risorse> tasks = new ArrayList<categoria_risorse>();

		Cursor cursor = database.query("categorie_risorse", columns_CategoryResourceTable, "nodeid_p = " + nodeid_m,
				null, null, null, "lastupdate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			categoria_risorse feed = cursorToCategoryResources(cursor);

			tasks.add(feed);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tasks;
	}

	private categoria_risorse cursorToCategoryResources(Cursor cursor) {

		categoria_risorse feed = new categoria_risorse();

		feed.setName(cursor.getString(cursor.getColumnIndex("name")));
		feed.setLastupdate(cursor.getString(cursor.getColumnIndex("lastupdate")));
		feed.setNodeid(cursor.getLong(cursor.getColumnIndex("nodeid")));
		feed.setOrder(cursor.getInt(cursor.getColumnIndex("ordering")));
		feed.setNodeid_p(cursor.getLong(cursor.getColumnIndex("nodeid_p")));

		// Login state is read from SharedPreferences again for every category row that is mapped,
		// including the rows visited during the recursive counts.
		boolean isAuthenticated = isUserAuthorized();

		// The same recursive counter is called twice, once for all resources and once for only the
		// new ones; both apply the public-only rule when the user is not authenticated.
		feed.setResources(getNumberOfResourcesOfNodeid_p(cursor.getLong(cursor.getColumnIndex("nodeid")),
				false, isAuthenticated));
		feed.setResources_new(getNumberOfResourcesOfNodeid_p(cursor.getLong(cursor.getColumnIndex("nodeid")),
				true, isAuthenticated));

		return feed;
	}

	private boolean isUserAuthorized() {
		// The preferences file name comes from the R.string.shared_preferences string resource.
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_preferences),
				Context.MODE_PRIVATE);
		user_data user = new user_data(prefs);
		// Only the exact string "AUTHENTICATED" counts as logged in; any other value gives false.
		return user.getAuth().equals("AUTHENTICATED");
	}

	/*
	 * Counts resources below a node (only new ones if requested, only public ones
	 * for unauthenticated users), recursing through subcategories when the node
	 * holds no resources directly.
	 */
	private int getNumberOfResourcesOfNodeid_p(long nodeId, boolean only_new, boolean isAuthenticated) {

		// This query only tests whether the node holds any resource at all, public or not; the
		// actual count is taken by the filtered query chosen below.
		Cursor cursor_resources = database.query("resources", columns_ResourcesTable, "nodeid_p = " + nodeId, null,
				null, null, null);

		// Once direct resources exist the method always returns here without visiting
		// subcategories. For an unauthenticated user, a node whose resources are all non-public
		// therefore counts 0 and does not fall through to its children.
		if (cursor_resources.getCount() != 0) {

			// Four cases are covered: new or all, each counted either over every row
			// (authenticated) or over rows with publicContent = 1 only.
			if (only_new) {
				cursor_resources.close();

				if (isAuthenticated) {
					Cursor cursor_new = database.query("resources", columns_ResourcesTable,
							"nodeid_p = " + nodeId + " AND new = 1", null, null, null, null);
					int number = cursor_new.getCount();
					cursor_new.close();
					return number;

				} else {
					Cursor cursor_new = database.query("resources", columns_ResourcesTable,
							"nodeid_p = " + nodeId + " AND new = 1 AND publicContent = 1 ", null, null, null, null);

					int number = cursor_new.getCount();
					cursor_new.close();
					return number;
				}

			} else {
				cursor_resources.close();

				if (isAuthenticated) {
					Cursor enable_resources = database.query("resources", columns_ResourcesTable,
							"nodeid_p = " + nodeId, null, null, null, null);

					int number = enable_resources.getCount();
					enable_resources.close();
					return number;

				} else {
					Cursor enable_resources = database.query("resources", columns_ResourcesTable,
							"nodeid_p = " + nodeId + " AND publicContent = 1 ", null, null, null, null);

					int number = enable_resources.getCount();
					enable_resources.close();
					return number;
				}

			}

		}

		cursor_resources.close();

		// With no direct resources, the node is treated as a folder and the counts of its child
		// categories are summed.
		Cursor cursor_categories = database.query("categorie_risorse", columns_CategoryResourceTable,
				"nodeid_p = " + nodeId, null, null, null, null);

		if (cursor_categories.getCount() != 0) {

			cursor_categories.moveToFirst();

			int resources = 0;

			while (!cursor_categories.isAfterLast()) {

				categoria_risorse new_category = cursorToCategoryResources(cursor_categories);

				// For example, node 5 with children 6 (four public resources) and 7 (two public
				// and one private) gives 4 + 2 = 6 for a guest and 4 + 3 = 7 for an authenticated
				// user. Mapping each child through cursorToCategoryResources also runs both counts
				// for that child.
				resources += getNumberOfResourcesOfNodeid_p(new_category.getNodeid(), only_new, isAuthenticated);

				cursor_categories.moveToNext();
			}

			cursor_categories.close();

			return resources;
		}

		cursor_categories.close();

		// A node with no resources and no child categories counts as zero.
		return 0;
	}

	public void deleteAllCategoriesResources() {
		database.delete("categorie_risorse", null, null);
	}

	/**
	 * Builds the chain of category ids from the top of the tree down to feed, with feed's own id
	 * last, by following nodeid_p upward.
	 */
	public Deque<Long> fetchPath(categoria_video feed) {
		Deque<Long> tasks = new ArrayDeque<Long>();

		long nodeId = feed.getNodeid();

		// walk up the parent chain, pushing each node id so the root ends up first
		do {
			tasks.push(nodeId);
			// The feed parameter is reassigned to each parent in turn, so the caller's model is
			// not changed.
			feed = getCategoriaVideo(feed.getNodeid_p());
			// The walk stops when a parent id has no row, for example nodeid_p 0 for a top-level
			// category, so the path ends at the highest category that exists.
			if (feed == null)
				return tasks;
			nodeId = feed.getNodeid();
		} while (nodeId > 0);

		return tasks;
	}

}
