package com.elviren.learnenglish;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

/**
 *
 * This class handles methods access to the SQL database.
 * Looks for an existing database, if not, creates a new copy from
 * assets database one, queries the table with given name and column.
 * Can get the all data as a list or single item from table name and column name.
 * Deletes the entire database when its stored version number is lower than
 * the current database version, so a new copy replaces it.
 *
 *
 */

@SuppressWarnings("all")
class ZipDataBaseHelper extends SQLiteOpenHelper {

    // base global variables ...
    // *************************

    private static final int DATABASE_VERSION = 2;
    /**
     * Also the name of the asset file copied into the databases folder.
     */
    private static final String DATABASE_NAME = "brainiacs_english_database.db";
    /**
     * This static path is shared by all instances and is reset by every constructor.
     */
    private static String DATABASE_PATH;
    private static final String HELPER_TAG = "HELPER_TAG";

    // context variables ...
    // *********************

    private final Context myContext;
    private SQLiteDatabase myDataBase;






    ZipDataBaseHelper(Context context) {
        // Version 2 is also compared with the version_number row of App_Information in
        // createDatabase.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // the current application context ..
        this.myContext = context;
        // the name and path to the database name.db ..
        String APPLICATION_PACKAGE_PATH = context.getApplicationInfo().dataDir;
        // For example, dataDir "/data/user/0/pkg" gives "/data/user/0/pkg/databases/".
        DATABASE_PATH = APPLICATION_PACKAGE_PATH + "/databases/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: the file is deleted, and the next createDatabase copies a fresh
        // one from the assets.
        if (newVersion > oldVersion) {
            Log.v(HELPER_TAG, "Database version is higher than old.");
            db_delete();
        }
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */

    void createDatabase() throws IOException {

        // A stored version_number of 1 is below 2, so the file is deleted and copied again. A
        // stored 2 keeps the file.
        if (isDatabaseExists()) {
            Log.v(HELPER_TAG, "Database exists");
            int DATABASE_CURRENT_VERSION = getVersionNumber();
            // onUpgrade ignores its db argument, so passing the closed myDataBase has no effect.
            onUpgrade(myDataBase, DATABASE_CURRENT_VERSION, DATABASE_VERSION);
        }

        // Checked again because the block above may just have deleted the file.
        boolean dbExist = isDatabaseExists();
        if(!dbExist){
            //By calling this method and empty database will be created into the default system path
            //of your application so we are going to be able to overwrite that database with our database.
            this.getReadableDatabase();
            try {
                close();
                copyDataBase();
            } catch (IOException e) {
                // Rethrown as an Error, so callers catching IOException do not catch a failed
                // copy.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     */

    boolean isDatabaseExists() {
        boolean checkDB = false;
        try {
            String myPath = DATABASE_PATH + DATABASE_NAME;
            File dbFile = new File(myPath);
            checkDB = dbFile.exists();
        } catch(SQLiteException e){
            String message = e.getMessage();
            Objects.requireNonNull(message);
            Log.v(HELPER_TAG, message);
        }
        return checkDB;
    }


    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */

    private void copyDataBase() throws IOException{

        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DATABASE_NAME);

        // Path to the just created empty db ..
        String outFileName = DATABASE_PATH + DATABASE_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer byte to inputfile to outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read() returns -1 at the end of the stream, which ends the loop.
        while ((length = myInput.read(buffer)) > 0){
            myOutput.write(buffer,0,length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    private void db_delete() {
        File file = new File(DATABASE_PATH + DATABASE_NAME);
        if (file.exists()) {
            if (file.delete()) Log.v(HELPER_TAG, "Database Deleted");
        }
    }

    /**
     * Open the database, so we can query it.
     */


    private void openDatabase() throws SQLException {
        String myPath = DATABASE_PATH + DATABASE_NAME;
        // Opened read-write. Every query below opens and closes the database itself.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * close database ...
     */

    private synchronized void closeDataBase() throws SQLException {
        if(myDataBase != null) myDataBase.close();
        // Also closes any database the helper itself opened.
        super.close();
    }

    /**
     * get current database version number
     */

    private int getVersionNumber() {
        openDatabase();
        // Reads only the first row, so App_Information must hold at least one row.
        Cursor cursor = myDataBase.rawQuery("Select version_number from App_Information", null);
        cursor.moveToFirst();
        int row_number = cursor.getInt(0);
        cursor.close();
        closeDataBase();
        return row_number;
    }



    // ***************************** database queries ***************************** //

    /**
     * transform all select data to list instead of one item cursor
     */

    ArrayList<String> getData(String table_name, String table_column) {
        // Without the database file, the result is a one-item list holding base_data, not an empty
        // list.
        ArrayList<String> resultsList = new ArrayList<>();
        String myPath = DATABASE_PATH + DATABASE_NAME;
        File dbFile = new File(myPath);
        if (dbFile.exists()) {
            openDatabase();
            // Table and column names cannot be bound as arguments, so they are concatenated into
            // the statement.
            Cursor cursor = myDataBase.rawQuery("Select " + table_column + " from " + table_name, null);
            // On an empty table moveToFirst fails, isAfterLast is true and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                resultsList.add(cursor.getString(cursor.getColumnIndex(table_column)));
                cursor.moveToNext();
            }
            cursor.close();
            closeDataBase();
        } else resultsList.add(myContext.getString(R.string.base_data));
        return resultsList;
    }

    /**
     * select all rows of a table and collect the given column into a list ...
     */

    ArrayList<String> getFullData(String table_name, String table_column) {
        ArrayList<String> resultsList = new ArrayList<>();
        String myPath = DATABASE_PATH + DATABASE_NAME;
        File dbFile = new File(myPath);
        if (dbFile.exists()) {
            openDatabase();
            // Selects every column and collects only table_column, found by name.
            Cursor cursor = myDataBase.rawQuery("Select * from " + table_name, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                resultsList.add(cursor.getString(cursor.getColumnIndex(table_column)));
                cursor.moveToNext();
            }
            cursor.close();
            closeDataBase();
        } else resultsList.add(myContext.getString(R.string.base_data));
        return resultsList;
    }

    /**
     * select one item instead of transforming all items to list ...
     */

    String getOne(String table_name, String table_column, String identified_column, String identified_value) {
        String single_string;
        String myPath = DATABASE_PATH + DATABASE_NAME;
        File dbFile = new File(myPath);
        if (dbFile.exists()) {
            openDatabase();
            // the value is bound as an argument instead of being quoted into the query
            Cursor cursor = myDataBase.rawQuery("Select " + table_column + " from " + table_name + " where " + identified_column + "= ?", new String[]{String.valueOf(identified_value)});
            cursor.moveToFirst();
            // When no row matches, moveToFirst fails and getString throws.
            single_string = cursor.getString(cursor.getColumnIndex(table_column));
            cursor.close();
            closeDataBase();
        }
        else single_string = myContext.getString(R.string.base_data);
        return single_string;
    }


}
