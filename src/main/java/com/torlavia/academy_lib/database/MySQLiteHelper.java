/*
 * Defines the version 3 schema of the plm_academy.db SQLite file as column-name constants and
 * CREATE statements, and opens that file through SQLiteOpenHelper, which compares the version
 * stored in the file with DATABASE_VERSION. A file with no version goes through onCreate, which
 * builds all six tables and then the indexes. An older file goes through onUpgrade, which applies
 * each version step it lacks and then replays onCreate. Every create statement uses IF NOT EXISTS,
 * so the replay only fills in what the steps did not make, and both paths end in createIndexes,
 * which names each index from its table and column through createIndex.
 */
package com.torlavia.academy_lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares DATABASE_NAME with the legacyV1 helper, so both open the same file. The higher
 * DATABASE_VERSION here is what sends a version 1 file into onUpgrade instead of onCreate.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	// database version
	public static final int DATABASE_VERSION = 3;

    // Database Name
    public static final String DATABASE_NAME = "plm_academy.db";

    // Table Names
    public static final String TABLE_SUPER_CATEGORY = "super_categorie";
    /**
     * Table and column names are joined into every statement below without quoting, so each must
     * stay a plain SQL identifier.
     */
    public static final String TABLE_CATEGORY_VIDEO = "categorie_video";
    public static final String TABLE_VIDEO = "video";
    public static final String TABLE_CATEGORY_RESOURCES = "categorie_risorse";
    public static final String TABLE_RESOURCES = "resources";
    /**
     * Maps category node ids to nhcode ids. This table exists only at version 3, created either by
     * onCreate or by the upgrade to 3.
     */
    public static final String TABLE_CATEGORY_VIDEO_NHCODES = "categorie_video_nhcodes";

    // Common column names
    public static final String KEY_COMMON_ORDER = "ordering";

    // Supercategorie Tables - column names
    public static final String KEY_SUPER_CATEGORY_NAME = "name";
    public static final String KEY_SUPER_CATEGORY_LASTUPDATE = "lastupdate";
    public static final String KEY_SUPER_CATEGORY_TOPICS = "topics";
    public static final String KEY_SUPER_CATEGORY_VIDEOS = "videos";


    // Categorie Video Tables - column names
    public static final String KEY_CATEGORY_VIDEO_NAME = "name";
    public static final String KEY_CATEGORY_VIDEO_LASTUPDATE = "lastupdate";
    public static final String KEY_CATEGORY_VIDEO_IMAGE = "image";
    /**
     * The nhcodes table reuses this constant for its node column, so that column is also named
     * nodeid.
     */
    public static final String KEY_CATEGORY_VIDEO_NODEID = "nodeid";
    public static final String KEY_CATEGORY_VIDEO_TOPICS = "topics";
    public static final String KEY_CATEGORY_VIDEO_VIDEOS = "videos";
    public static final String KEY_CATEGORY_VIDEO_NODEID_P = "nodeid_p";

    /**
     * Exists only as a column of the nhcodes table, stored as TEXT. categorie_video has no such
     * column.
     */
    public static final String KEY_CATEGORY_VIDEO_NHCODEID = "nhcodeid";

    // Video Tables - column names
    public static final String KEY_VIDEO_NAME = "name";
    public static final String KEY_VIDEO_LASTUPDATE = "lastupdate";
    public static final String KEY_VIDEO_IMAGE = "image";
    public static final String KEY_VIDEO_NODEID = "nodeid";
    public static final String KEY_VIDEO_DURATION = "duration";
    public static final String KEY_VIDEO_VIDEOHIGH = "videohigh";
    public static final String KEY_VIDEO_VIDEOLOW = "videolow";
    public static final String KEY_VIDEO_WEIGHTHIGH = "weighthigh";
    public static final String KEY_VIDEO_WEIGHTLOW = "weightlow";
    public static final String KEY_VIDEO_CATEGORYPATH = "categorypath";
    public static final String KEY_VIDEO_PUBLICCONTENT = "publicContent";
    public static final String KEY_VIDEO_WEIGHTHIGHBYTE = "weighthighbyte";
    public static final String KEY_VIDEO_VOTE = "vote";
    public static final String KEY_VIDEO_NODEID_P = "nodeid_p";
    public static final String KEY_VIDEO_FAVORITE = "favorite";
    public static final String KEY_VIDEO_NEW = "new";

    // Categoryrisorse Tables - column names
    public static final String KEY_CATEGORY_RESOURCES_NAME = "name";
    public static final String KEY_CATEGORY_RESOURCES_LASTUPDATE = "lastupdate";
    public static final String KEY_CATEGORY_RESOURCES_NODEID = "nodeid";
    public static final String KEY_CATEGORY_RESOURCES_NODEID_P = "nodeid_p";

    // Resources Tables - column names
    public static final String KEY_RESOURCES_NAME = "name";
    public static final String KEY_RESOURCES_LASTUPDATE = "lastupdate";
    public static final String KEY_RESOURCES_IMAGE = "image";
    public static final String KEY_RESOURCES_NODEID = "nodeid";
    public static final String KEY_RESOURCES_DURATION = "duration";
    public static final String KEY_RESOURCES_VIDEOHIGH = "videohigh";
    public static final String KEY_RESOURCES_VIDEOLOW = "videolow";
    public static final String KEY_RESOURCES_WEIGHTHIGH = "weighthigh";
    public static final String KEY_RESOURCES_WEIGHTHIGHBYTE = "weighthighbyte";
    public static final String KEY_RESOURCES_WEIGHTLOW = "weightlow";
    public static final String KEY_RESOURCES_PDF = "pdf";
    public static final String KEY_RESOURCES_WEIGHTPDF = "weightpdf";
    public static final String KEY_RESOURCES_TEXT = "text";
    public static final String KEY_RESOURCES_CATEGORYPATH = "categorypath";
    public static final String KEY_RESOURCES_PUBLICCONTENT = "publicContent";
    public static final String KEY_RESOURCES_TYPE = "type";
    public static final String KEY_RESOURCES_VOTE = "vote";
    public static final String KEY_RESOURCES_NODEID_P = "nodeid_p";
    public static final String KEY_RESOURCES_NEW = "new";

    // Table Queries
    public static final String CREATE_TABLE_SUPER_CATEGORIES =
			  "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SUPER_CATEGORY
			+ " (" + KEY_SUPER_CATEGORY_NAME + " TEXT, "
			+ KEY_SUPER_CATEGORY_LASTUPDATE + " TEXT, "
			+ KEY_SUPER_CATEGORY_TOPICS + " INTEGER, "
			+ KEY_SUPER_CATEGORY_VIDEOS + " INTEGER "
            + ","+ KEY_COMMON_ORDER + " INTEGER DEFAULT 0 "
            + ") ";
    
    /**
     * Rows inserted without ordering get 0, the same value the version 2 ALTER in onUpgrade gives
     * to rows that existed before the column.
     */
    public static final String CREATE_TABLE_CATEGORY_VIDEO = 
            "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_CATEGORY_VIDEO 
    		+ " (" + KEY_CATEGORY_VIDEO_NAME + " TEXT, "
    		+ KEY_CATEGORY_VIDEO_LASTUPDATE + " TEXT, "
    		+ KEY_CATEGORY_VIDEO_IMAGE + " TEXT, "
    		+ KEY_CATEGORY_VIDEO_NODEID + " INTEGER, "
            + KEY_CATEGORY_VIDEO_TOPICS + " INTEGER, "
            + KEY_CATEGORY_VIDEO_VIDEOS + " INTEGER, "
            + KEY_CATEGORY_VIDEO_NODEID_P + " INTEGER"
            + ", "+ KEY_COMMON_ORDER + " INTEGER DEFAULT 0 "
            + ") ";

    /**
     * Unlike the other five tables it has no ordering column. It has no key or uniqueness
     * constraint, so inserting the same pair twice stores two rows, and its indexes are not unique
     * either.
     */
    public static final String CREATE_TABLE_CATEGORY_VIDEO_NHCODES =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_CATEGORY_VIDEO_NHCODES
                    + " (" + KEY_CATEGORY_VIDEO_NODEID + " INTEGER, "
                    + KEY_CATEGORY_VIDEO_NHCODEID + " TEXT "
                    + ") ";

    /**
     * No primary key is declared, so SQLite's implicit rowid is the only row identity and nodeid
     * is not unique at the schema level.
     */
    public static final String CREATE_TABLE_VIDEO = 
            "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_VIDEO 
    		+ " (" + KEY_VIDEO_NAME + " TEXT, "
    		+ KEY_VIDEO_LASTUPDATE + " TEXT, "
    		+ KEY_VIDEO_IMAGE + " TEXT, "
    		+ KEY_VIDEO_NODEID + " INTEGER, "
            + KEY_VIDEO_DURATION+ " TEXT,"
    		+ KEY_VIDEO_VIDEOHIGH + " TEXT, "
    		+ KEY_VIDEO_VIDEOLOW + " TEXT, "
    		+ KEY_VIDEO_WEIGHTHIGH + " TEXT, "
    		+ KEY_VIDEO_WEIGHTLOW + " TEXT, "
    		+ KEY_VIDEO_CATEGORYPATH + " TEXT, " 
    		+ KEY_VIDEO_PUBLICCONTENT + " INTEGER, "
    		+ KEY_VIDEO_WEIGHTHIGHBYTE + " INTEGER, "
    		+ KEY_VIDEO_VOTE + " REAL, "
            + KEY_VIDEO_NODEID_P + " INTEGER, "
            + KEY_VIDEO_FAVORITE + " INTEGER, "
    		+ KEY_VIDEO_NEW + " INTEGER"
            + ", "+ KEY_COMMON_ORDER + " INTEGER DEFAULT 0 "
            + ") ";
    
    
    public static final String CREATE_TABLE_CATEGORY_RESOURCES = 
            "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_CATEGORY_RESOURCES 
    		+ " (" + KEY_CATEGORY_RESOURCES_NAME + " TEXT, "
    		+ KEY_CATEGORY_RESOURCES_LASTUPDATE + " TEXT, "
    		+ KEY_CATEGORY_RESOURCES_NODEID + " INTEGER, "
            + KEY_CATEGORY_RESOURCES_NODEID_P+ " INTEGER"
            + ", "+ KEY_COMMON_ORDER + " INTEGER DEFAULT 0 "
            + ") ";
    
    /**
     * Column order differs from the video table: nodeid is second and lastupdate tenth, and
     * weighthighbyte is REAL here but INTEGER there. Code that reads columns by position cannot
     * share positions between the two tables.
     */
    public static final String CREATE_TABLE_RESOURCES = 
            "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_RESOURCES
    		+ " (" + KEY_RESOURCES_NAME + " TEXT, "
    		+ KEY_RESOURCES_NODEID + " INTEGER, "
    		+ KEY_RESOURCES_IMAGE + " TEXT, "
    		+ KEY_RESOURCES_DURATION + " TEXT, "
    		+ KEY_RESOURCES_VIDEOHIGH + " TEXT,"
    		+ KEY_RESOURCES_VIDEOLOW + " TEXT, "
    		+ KEY_RESOURCES_WEIGHTHIGH + " TEXT, "
    		+ KEY_RESOURCES_WEIGHTHIGHBYTE + " REAL, "
    		+ KEY_RESOURCES_WEIGHTLOW + " TEXT, "
    		+ KEY_RESOURCES_LASTUPDATE + " TEXT, "
    		+ KEY_RESOURCES_PDF + " TEXT, "
    		+ KEY_RESOURCES_WEIGHTPDF + " TEXT, "
    		+ KEY_RESOURCES_TEXT + " TEXT, "
    		+ KEY_RESOURCES_PUBLICCONTENT + " INTEGER, "
    		+ KEY_RESOURCES_CATEGORYPATH + " TEXT, " 
    		+ KEY_RESOURCES_TYPE + " TEXT, "
    		+ KEY_RESOURCES_VOTE + " REAL, "
            + KEY_RESOURCES_NODEID_P+ " INTEGER, "
            + KEY_RESOURCES_NEW+ " INTEGER"
            + ", "+ KEY_COMMON_ORDER + " INTEGER DEFAULT 0 "
            + ") ";

	/**
	 * Takes four values in order: index name, table, column, and ASC or DESC.
	 */
	public static final String CREATE_INDEX_FMT = "create index if not exists  %s on %s(%s %s) ";

	/**
	 * Binds the node id first and the nhcode id second. For example, bindings 42 and "x7" store
	 * the row (42, x7). No existing pair is checked before the insert.
	 */
	public static final String INSERT_NHCODE = "INSERT INTO " + TABLE_CATEGORY_VIDEO_NHCODES
			+ "(" + KEY_CATEGORY_VIDEO_NODEID + " , " + KEY_CATEGORY_VIDEO_NHCODEID + " ) VALUES(?, ?)";


	private static MySQLiteHelper mInstance = null;

	/**
	 * A null cursor factory selects the default cursors. No file is opened here: the first
	 * getReadableDatabase or getWritableDatabase call opens it, and that call runs onCreate or
	 * onUpgrade.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	/**
	 * SQLiteOpenHelper runs this inside a transaction and records the version only after it
	 * returns. If any statement throws, the file stays versionless and onCreate runs again on the
	 * next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// creating required tables
        db.execSQL(CREATE_TABLE_SUPER_CATEGORIES);
        db.execSQL(CREATE_TABLE_CATEGORY_VIDEO);
        db.execSQL(CREATE_TABLE_CATEGORY_VIDEO_NHCODES);
        db.execSQL(CREATE_TABLE_VIDEO);
        db.execSQL(CREATE_TABLE_CATEGORY_RESOURCES);
        db.execSQL(CREATE_TABLE_RESOURCES);
		// Must follow the table creates, because each index statement names a table and fails if
		// that table does not exist yet.
		createIndexes(db);
	}


    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Each step runs for any file older than its version. ALTER TABLE is the only way
    	// existing version 1 tables gain the ordering column, since the IF NOT EXISTS creates in
    	// onCreate leave them untouched. Rows already present read the new column as 0. Adding a
    	// column that already exists throws, so this branch must only ever meet version 1 tables.
    	if (oldVersion < 2)
    	{
            // orders
            db.execSQL(String.format("alter table %s add column %s int default 0 ",TABLE_SUPER_CATEGORY,KEY_COMMON_ORDER));
            db.execSQL(String.format("alter table %s add column %s int default 0 ",TABLE_CATEGORY_VIDEO,KEY_COMMON_ORDER));
            db.execSQL(String.format("alter table %s add column %s int default 0 ",TABLE_VIDEO,KEY_COMMON_ORDER));
            db.execSQL(String.format("alter table %s add column %s int default 0 ",TABLE_CATEGORY_RESOURCES,KEY_COMMON_ORDER));
            db.execSQL(String.format("alter table %s add column %s int default 0 ",TABLE_RESOURCES,KEY_COMMON_ORDER));
    	}
		// Runs for a version 1 or 2 file. With oldVersion 1 it follows the ALTER block; with 2 it
		// runs alone.
		if (oldVersion < 3)
		{
			db.execSQL(CREATE_TABLE_CATEGORY_VIDEO_NHCODES);
			// Each index statement uses IF NOT EXISTS, so an index the file already holds under
			// the same name is kept and only missing ones are added.
			createIndexes(db);
		}
		// Replays all the IF NOT EXISTS creates and the index pass. On a file the steps above have
		// already brought to version 3, each statement finds its object and does nothing;
		// newVersion itself is never read.
		onCreate(db);
	}

	/**
	 * Builds six ascending indexes: nodeid on the two content and two category tables, plus nodeid
	 * and nhcodeid on the nhcodes table. Because index names include the table,
	 * IDX_categorie_video_nodeid and IDX_categorie_video_nhcodes_nodeid stay distinct instead of
	 * one silently blocking the other.
	 */
	private void createIndexes(SQLiteDatabase db)
	{

		createIndex(db,TABLE_VIDEO,KEY_VIDEO_NODEID,true);
		createIndex(db,TABLE_CATEGORY_VIDEO,KEY_CATEGORY_VIDEO_NODEID,true);

		createIndex(db,TABLE_RESOURCES,KEY_RESOURCES_NODEID,true);
		createIndex(db,TABLE_CATEGORY_RESOURCES,KEY_CATEGORY_RESOURCES_NODEID,true);
		createIndex(db,TABLE_CATEGORY_VIDEO_NHCODES,KEY_CATEGORY_VIDEO_NODEID,true);
		createIndex(db,TABLE_CATEGORY_VIDEO_NHCODES,KEY_CATEGORY_VIDEO_NHCODEID,true);
	}

	/**
	 * Fills CREATE_INDEX_FMT with a name, the table, the column and the direction. For example,
	 * (db, "video", "nodeid", true) runs create index if not exists IDX_video_nodeid on
	 * video(nodeid ASC). The name ignores asc, so a later call for the same table and column with
	 * asc false leaves the existing index as it is.
	 */
	private void createIndex(SQLiteDatabase db,String table, String column,boolean asc)
	{
		db.execSQL(String.format(CREATE_INDEX_FMT,"IDX_"+table+"_"+column,table,column,(asc)?"ASC":"DESC"));
	}
}
