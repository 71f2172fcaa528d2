/*
 * Describes the version 1 schema of the same plm_academy.db file and opens it through
 * SQLiteOpenHelper: five tables with no ordering column, no nhcodes table and no indexes. onCreate
 * builds the tables with plain CREATE TABLE, and onUpgrade drops all five and rebuilds them empty,
 * so every stored row is discarded. The current helper in the parent package opens the same file
 * name at version 3 and keeps the data of a version 1 file by adding to it instead.
 */
package com.torlavia.academy_lib.database.legacyV1;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares its simple name with the current helper, so code that uses both must tell them apart by
 * package. If this helper opens a file already at version 3, SQLiteOpenHelper calls onDowngrade,
 * which is not overridden here and by default throws.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	// database version
	public static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "plm_academy.db";

    // Table Names
    public static final String TABLE_SUPER_CATEGORY = "super_categorie";
    /**
     * These names match the current schema, which is how the current helper's ALTER steps find
     * these tables in a version 1 file.
     */
    public static final String TABLE_CATEGORY_VIDEO = "categorie_video";
    public static final String TABLE_VIDEO = "video";
    public static final String TABLE_CATEGORY_RESOURCES = "categorie_risorse";
    public static final String TABLE_RESOURCES = "resources";

    // Supercategorie Tables - column names
    public static final String KEY_SUPER_CATEGORY_NAME = "name";
    public static final String KEY_SUPER_CATEGORY_LASTUPDATE = "lastupdate";
    public static final String KEY_SUPER_CATEGORY_TOPICS = "topics";
    public static final String KEY_SUPER_CATEGORY_VIDEOS = "videos";


    // Categorie Video Tables - column names
    public static final String KEY_CATEGORY_VIDEO_NAME = "name";
    public static final String KEY_CATEGORY_VIDEO_LASTUPDATE = "lastupdate";
    public static final String KEY_CATEGORY_VIDEO_IMAGE = "image";
    public static final String KEY_CATEGORY_VIDEO_NODEID = "nodeid";
    public static final String KEY_CATEGORY_VIDEO_TOPICS = "topics";
    public static final String KEY_CATEGORY_VIDEO_VIDEOS = "videos";
    public static final String KEY_CATEGORY_VIDEO_NODEID_P = "nodeid_p";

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
            "CREATE TABLE " 
    		+ TABLE_SUPER_CATEGORY 
    		+ " (" + KEY_SUPER_CATEGORY_NAME + " TEXT, "
    		+ KEY_SUPER_CATEGORY_LASTUPDATE + " TEXT, "
    		+ KEY_SUPER_CATEGORY_TOPICS + " INTEGER, "
    		+ KEY_SUPER_CATEGORY_VIDEOS + " INTEGER"
            + ") ";
    
    /**
     * Plain CREATE TABLE throws if the table already exists. onCreate only meets a versionless
     * file, and onUpgrade drops the tables before calling it.
     */
    public static final String CREATE_TABLE_CATEGORY_VIDEO = 
            "CREATE TABLE " 
    		+ TABLE_CATEGORY_VIDEO 
    		+ " (" + KEY_CATEGORY_VIDEO_NAME + " TEXT, "
    		+ KEY_CATEGORY_VIDEO_LASTUPDATE + " TEXT, "
    		+ KEY_CATEGORY_VIDEO_IMAGE + " TEXT, " 
    		+ KEY_CATEGORY_VIDEO_NODEID + " INTEGER, "
    		+ KEY_CATEGORY_VIDEO_TOPICS + " INTEGER, "
    		+ KEY_CATEGORY_VIDEO_VIDEOS + " INTEGER, "
            + KEY_CATEGORY_VIDEO_NODEID_P + " INTEGER"
            + ") ";
    
    /**
     * Has the same sixteen columns in the same order as the current video table, without ordering.
     * ALTER TABLE ADD COLUMN appends the new column at the end, so existing columns keep their
     * positions after an upgrade.
     */
    public static final String CREATE_TABLE_VIDEO = 
            "CREATE TABLE " 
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
            + ") ";
    
    
    /**
     * Has no ordering column. The current helper's version 2 step adds it to this table in place.
     */
    public static final String CREATE_TABLE_CATEGORY_RESOURCES = 
            "CREATE TABLE " 
    		+ TABLE_CATEGORY_RESOURCES 
    		+ " (" + KEY_CATEGORY_RESOURCES_NAME + " TEXT, "
    		+ KEY_CATEGORY_RESOURCES_LASTUPDATE + " TEXT, "	
    		+ KEY_CATEGORY_RESOURCES_NODEID + " INTEGER, "
            + KEY_CATEGORY_RESOURCES_NODEID_P+ " INTEGER"
            + ") ";
    
    /**
     * Has the same nineteen columns in the same order as the current resources table, without
     * ordering, so the appended column leaves these positions unchanged.
     */
    public static final String CREATE_TABLE_RESOURCES = 
            "CREATE TABLE " 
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
            + ") ";


	private static MySQLiteHelper mInstance = null;

	/**
	 * The version passed here decides whether onCreate, onUpgrade or onDowngrade runs when the
	 * file is first opened for reading or writing.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Makes no indexes and no nhcodes table, so a file created here reaches the current helper at
	 * version 1 and takes both of its upgrade steps.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// creating required tables
        db.execSQL(CREATE_TABLE_SUPER_CATEGORIES);
        db.execSQL(CREATE_TABLE_CATEGORY_VIDEO);
        db.execSQL(CREATE_TABLE_VIDEO);
        db.execSQL(CREATE_TABLE_CATEGORY_RESOURCES);
        db.execSQL(CREATE_TABLE_RESOURCES);
	}

	/**
	 * Ignores both version numbers. IF EXISTS lets a missing table pass without an error, and
	 * every row in the five tables is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// on upgrade drop older tables
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUPER_CATEGORY);
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY_VIDEO);
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY_RESOURCES);
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESOURCES);

		// Must come after the drops, because the plain CREATE TABLE statements in onCreate throw
		// on any table that still exists.
		onCreate(db);
	}
}
