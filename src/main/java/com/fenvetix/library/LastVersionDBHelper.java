package com.fenvetix.library;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * A process-wide singleton that opens the sqlcipher database "fenvetix.db" at version 1. onCreate
 * and onUpgrade do nothing, so tables come from elsewhere.
 */
public class LastVersionDBHelper extends SQLiteOpenHelper {
	
	private static LastVersionDBHelper instance = null;

    private Context context = null;
    
    public static LastVersionDBHelper getInstance(Context context)
    {
    	// Not synchronized, so simultaneous first calls could each build a helper. Later calls
    	// ignore their context argument.
    	if ( null == instance )
    		instance = new LastVersionDBHelper(context, "fenvetix.db");
    	return instance;
    }

    private LastVersionDBHelper(Context context, String databaseName) {
        super(context, databaseName, null, 1);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    
	public final SQLiteDatabase getDatabase()
	{
        // Opens with the empty-string key.
        return getWritableDatabase("");
	}

}
