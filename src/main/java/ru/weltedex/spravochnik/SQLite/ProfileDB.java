package ru.weltedex.spravochnik.SQLite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// класс для работы с локальной БД
public class ProfileDB extends SQLiteOpenHelper{
	
    //The Android's default system path of your application database.
    private static String DB_PATH;
    /**
     * Raising this runs onUpgrade from the version stored on the device, so each new step needs
     * its own case below.
     */
    private static Integer DB_VERSION = 5;

    private static String DB_NAME = "testDB.sqlite";
    private SQLiteDatabase myDataBase;
    
    // создание таблицы для хранения сохраненных статей
    private static final String DATABASE_CREATE_saves = "CREATE TABLE `Saves` ( `row_id` INTEGER PRIMARY KEY AUTOINCREMENT, `content_id` INTEGER, `type` INTEGER, `json` TEXT )";

    // создание таблицы для англ процедур id,name,groupID,
	private static final String DATABASE_CREATE_Eng_Procedure = "CREATE TABLE \"Eng_Procedures\" ( `id` INTEGER NOT NULL, `name` INTEGER NOT NULL, `groupID` INTEGER, `open_date` TEXT, `isFavorite` INTEGER DEFAULT 0 )";

    private static final String DATABASE_UPDATE_3_to_4 = "CREATE TABLE `Analogi_hints` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL UNIQUE )";
    private static final String DATABASE_UPDATE_4_to_5 = "CREATE TABLE \"Posts\" ( `id` INTEGER UNIQUE, `json` TEXT, `isFavorite` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`) )";

    private final Context mContext;

    public ProfileDB(Context context) {
    	
    	super(context, DB_NAME, null, DB_VERSION);
        // Static and reassigned by every constructor. For example "/data/user/0/pkg/files" becomes
        // "/data/user/0/pkg/databases/".
        DB_PATH = context.getFilesDir().toString().replace("files","") + "databases/";
        this.mContext = context;
    }	
	
    /**
     * The bundled asset is copied only when checkDataBase cannot open the file. A copy IOException
     * is logged and rethrown.
     */
    public void createDataBase() throws IOException{
 
    	boolean dbExist = checkDataBase();
 
    	if(!dbExist){
    		
    		// This makes the helper create the databases directory and a file, which the copy then
    		// overwrites.
    		getReadableDatabase();
 
        	try {
    			copyDataBase();
    		} catch (IOException e) {
        		Log.e("DBError: ", e.toString());
        		throw e;
        	}
    	}
    }
    
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;
    	
    	// Any SQLiteException, not only a missing file, is treated as "does not exist".
    	try{ String myPath = DB_PATH + DB_NAME;
    		 checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){
    		//database does't exist yet.
    	}

    	if(checkDB != null){ checkDB.close(); }
    	
    	return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException {
    	
    	// The asset name must match DB_NAME. The loop copies 1024-byte chunks until read returns
    	// -1.
    	// Both streams are closed on every path, a failed read or write included.
    	String outFileName = DB_PATH + DB_NAME;
    	try (InputStream myInput = mContext.getAssets().open(DB_NAME);
    	     OutputStream myOutput = new FileOutputStream(outFileName)) {
    		byte[] buffer = new byte[1024];
    		int length;
    		while ((length = myInput.read(buffer))>0) {
    			myOutput.write(buffer, 0, length);
    		}

    		myOutput.flush();
    	}
    }

    public void openDataBase() throws SQLException{
    	
    	String myPath = DB_PATH + DB_NAME;
    	// This handle is read-only. Writes must go through the helper's writable database.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
	public synchronized void close() {
    	    // Closes the separately opened handle before the helper closes its own.
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cases fall through on purpose: from version 1 all four steps run, from 4 only Posts is
		// created. A failing step is logged and the next one still runs.
		switch (oldVersion) {
			case 1:
				try {
					db.execSQL(DATABASE_CREATE_saves);
				} catch (Exception e) {
					Log.e("onUpgrade (1)", e.getMessage());
				}
			case 2:
				try {
					db.execSQL(DATABASE_CREATE_Eng_Procedure);
				} catch (Exception e) {
					Log.e("onUpgrade (2)", e.getMessage());
				}
			case 3:
				try {
					db.execSQL(DATABASE_UPDATE_3_to_4);
				} catch (Exception e) {
					Log.e("onUpgrade (3)", e.getMessage());
				}
			case 4:
				try {
					db.execSQL(DATABASE_UPDATE_4_to_5);
				} catch (Exception e) {
					Log.e("onUpgrade (4)", e.getMessage());
				}
		}
    }
}
