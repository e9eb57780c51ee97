/*
 * Copies a prebuilt SQLite database from the app's assets into the app's database folder, then
 * reads and writes quotation, favorite image and category rows in it. createDataBase must run
 * first, and MainActivity calls it in onCreate: checkDataBase tries to open the file, and only
 * when that fails is an empty file created through getReadableDatabase and overwritten by
 * copyDataBase. The table methods all work through getReadableDatabase, while onCreate and
 * onUpgrade do nothing, so the tables come only from the copied file. insertIntoFavorite links the
 * two tables: one quotation row, then one favorite_img row per non-empty image keyed by the new
 * row id.
 */
package com.welritro.cyuniform;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The copy target, the existence check and openDataBase all use this folder plus DB_NAME. The
	 * same DB_NAME is the asset name and the file SQLiteOpenHelper opens. The constructor sets it
	 * to the folder that the helper opens.
	 */
	private static String DB_PATH = "/data/data/com.welritro.cyuniform/databases/";
    private static final String DB_NAME = "anywises_wwsoft_cyuniform_mobile.db";
    private static final String TABLE_QUOTE = "uniform_series_quotations";
    private static final String TABLE_IMG = "favorite_img";
    private static final String TABLE_CAT = "uniform_categories";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which here leaves the copied file
     * untouched.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Used only to open the asset in copyDataBase.
     */
    private final Context myContext;
    
    /**
     * Set only by openDataBase and released in close; the table methods open their own handle
     * through getReadableDatabase instead.
     */
    private SQLiteDatabase myDataBase;

    @Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
    
    public DatabaseHelper(Context context) { 
    	super(context, DB_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        // DB_PATH is static, so each new helper rewrites the one value shared by all instances; it
        // ends with "/" so DB_PATH + DB_NAME forms a full file path.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }	
    
    public void createDataBase() throws IOException{
    	 
    	boolean dbExist = checkDataBase();
 
    	// Only whether the file opens decides; an existing file is never replaced, even if the
    	// asset differs.
    	if(dbExist){
    		//do nothing - database already exist
    	}else{
    		//By calling this method and empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.
        	this.getReadableDatabase();
        	// getReadableDatabase on the line above has already created the databases folder and
        	// an empty file, so FileOutputStream has a place to write.
        	try {
    			copyDataBase();
    		} catch (IOException e) {
        		// A failed copy surfaces as java.lang.Error, not IOException, so MainActivity's
        		// catch of IOException does not see it.
        		throw new Error("Error copying database");
        	}
    	}    	
    }
    
    private boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		// A missing or unreadable file raises SQLiteException, which leaves checkDB null and
    		// makes the method return false.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){
    	//database does't exist yet.
    	}
    	if(checkDB != null){
    		// The handle is opened only to test the file and is closed at once.
    		checkDB.close();
    	}
    	return checkDB != null;
    }
    
    private void copyDataBase() throws IOException{
    	// Streams the asset in 1024-byte chunks until read returns -1; FileOutputStream truncates
    	// any existing target first.
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	String outFileName = DB_PATH + DB_NAME;
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }

    public void openDataBase() throws SQLException{
    	String myPath = DB_PATH + DB_NAME;
    	// Read-only handle, kept in myDataBase until close().
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
	public synchronized void close() {
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    super.close();
	}
    
	public ArrayList<Object[]> getCategories(){
    	SQLiteDatabase db = getReadableDatabase();
    	ArrayList<Object[]> cat = new ArrayList<Object[]>();    	
    	// The single projection string "id,name" reaches SQLite as two columns, so index 0 is id
    	// and index 1 is name. Each list entry is Object[]{Integer id, String name};
    	// ProductsFragment turns these into tab tags and labels.
    	Cursor cursor = db.query(TABLE_CAT, new String[]{"id,name"}, null, null, null, null, null, null);
    	if (cursor != null){
			cursor.moveToFirst();			
			do{
				cat.add(new Object[] {
							cursor.getInt(0),
							cursor.getString(1)				
						});				
			}while(cursor.moveToNext());
			cursor.close();
		}    	
    	return cat;
    }

    public Cursor getFavorite(){
        // Returns every column of every quotation; the caller owns the cursor and must close it.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_QUOTE, new String[] { "*" }, null, 
        		null, null, null, null, null);
        return cursor;
    }
    
    public void updateQuote(ContentValues value,String id){
    	// getReadableDatabase normally hands back a writable handle, which update needs.
    	SQLiteDatabase db = getReadableDatabase();
    	db.update(TABLE_QUOTE, value , "id=?", new String[] { id });
    }
    
    public boolean checkQuote(String id){
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cursor = db.query(TABLE_QUOTE, null, "id=?", new String[] { id }, null, null, null, null); 
    	int count = cursor.getCount();
    	cursor.close();
    	// True only when exactly one row has this id; zero matches, or more than one, give false.
    	return count == 1;
    }
    
    public long insertQuote(ContentValues value){
    	SQLiteDatabase db = getReadableDatabase(); 
    	// Returns the new row id, or -1 if SQLite rejects the row; insertIntoFavorite stores this
    	// value as the image rows' link.
    	return db.insert(TABLE_QUOTE, "", value);    	
    }
    
    public void insertFavoritePhoto(ContentValues value){
    	SQLiteDatabase db = getReadableDatabase();
    	db.insert(TABLE_IMG, "", value);
    }
    
    public Cursor getQuote(String id){
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_QUOTE, new String[] { "*" }, "id=?", 
        		new String[] { id }, null, null, null, null);
        return cursor;
    }
    
    /**
     * quoteValues is modified in place when it has entries; an empty one is ignored and a fresh
     * row with default values is built instead.
     */
    public void insertIntoFavorite(int series_id,
    		String name, String is_customade, String customade_url,
            byte[][] thumbnail,byte[][] img, ContentValues quoteValues){
    	long id;
    	if(quoteValues.size() != 0){
    		quoteValues.put("name",name);
            quoteValues.put("series_id",series_id);
            quoteValues.put("is_customade",is_customade);
            quoteValues.put("customade_url",customade_url);
            // For "1" (any case) every thumbnail becomes photo1..photoN, for example three
            // thumbnails fill photo1, photo2 and photo3; for any other value only thumbnail[0]
            // goes into photo1.
            if(is_customade.equalsIgnoreCase("1")){
            	for(int i=0;i<thumbnail.length;i++){
                	quoteValues.put("photo" + (i+1), thumbnail[i]);
                }
            }else{
            	quoteValues.put("photo1", thumbnail[0]);
            }
                       
            // Seconds, not milliseconds: 5000 ms gives 5.
            quoteValues.put("timestamp",System.currentTimeMillis() / 1000L);
    		id = insertQuote(quoteValues);
    	}else{
    		ContentValues value = new ContentValues();
            value.put("series_id",series_id);
            value.put("name",name);
            value.put("is_customade",is_customade);
            value.put("customade_url",customade_url);
            if(is_customade.equalsIgnoreCase("1")){
            	for(int i=0;i<thumbnail.length;i++){
                	value.put("photo" + (i+1), thumbnail[i]);
                }
            }else{
            	value.put("photo1", thumbnail[0]);
            }
            
            // The defaults below cover the empty-values branch: blank texts, empty blobs and zero
            // counts.
            value.put("email", "");
            value.put("left_front_filename", new byte[0]);
            value.put("right_front_filename", new byte[0]);
            value.put("left_sleeve_filename", new byte[0]);
            value.put("right_sleeve_filename", new byte[0]);
            value.put("back_under_neck_filename", new byte[0]);
            value.put("back_center_filename", new byte[0]);
            value.put("other_area_filename", new byte[0]);
            value.put("desired_area", "");
            value.put("special_size", "");
            value.put("male_xs", 0);
            value.put("female_xs", 0);
            value.put("male_s", 0);
            value.put("female_s", 0);
            value.put("male_m", 0);
            value.put("female_m", 0);
            value.put("female_l", 0);
            value.put("male_xl", 0);
            value.put("female_xl", 0);
            value.put("male_xxl", 0);
            value.put("female_xxl", 0);
            value.put("male_3xl", 0);
            value.put("female_3xl", 0);  
            // Only new rows built here get isChecked = 1; checkIsChecked tests this flag.
            value.put("isChecked",1);
            value.put("timestamp",System.currentTimeMillis() / 1000L);
    		id = insertQuote(value);
    	}
    	
    	// Each non-empty image becomes its own favorite_img row pointing at id, the value
    	// insertQuote returned; zero-length arrays are skipped.
    	for(int i=0;i<img.length;i++){
    		if(img[i].length != 0){
    			ContentValues imgValue = new ContentValues(); 
        		imgValue.put("uniform_series_quotation_id", id);
        		imgValue.put("photo", img[i]);
        		insertFavoritePhoto(imgValue);
    		}
    	}
    }
    
    public Cursor getFavoriteImg(String id){
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_IMG, new String[] { "*" }, "uniform_series_quotation_id=?", 
        		new String[] { id }, null, null, null, null);
        return cursor;
    }
    
    public boolean checkIsChecked(String id){
    	SQLiteDatabase db = getReadableDatabase();
    	// Both conditions must hold, and exactly one row must match, for true.
    	Cursor cursor = db.query(TABLE_QUOTE, null, "id=? and isChecked=?", new String[]{id,"1"}, null, null, null, null);
    	int count = cursor.getCount();
    	cursor.close();
    	return count == 1;
    }
    
    public void deleteFavorite(String id){
    	SQLiteDatabase db = getReadableDatabase();
    	// The quotation row goes first; its images are then removed through the same id stored as
    	// uniform_series_quotation_id.
    	db.delete(TABLE_QUOTE, "id=?", new String[] { id });
    	db.delete(TABLE_IMG, "uniform_series_quotation_id=?", new String[] { id });
    }
}
