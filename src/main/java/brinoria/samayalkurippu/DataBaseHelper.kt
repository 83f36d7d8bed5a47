/*
 * Gives access to the prebuilt samayal.db, which createDataBase copies from the app's assets to
 * the path the platform assigns for that name. Callers use getQry for raw queries on the helper's
 * readable connection. openDataBase opens a separate handle on the same file, and close shuts that
 * handle as well.
 */
package brinoria.samayalkurippu

import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DataBaseHelper(private val mContext: Context) : SQLiteOpenHelper(mContext, DB_NAME, null, DATABASE_VERSION) {
    private var mDataBase: SQLiteDatabase? = null
    var c: Cursor? = null
    /**
     * Runs the SQL with no bind arguments and returns the cursor, which the caller must close.
     * Each call replaces the cursor kept in c.
     */
    fun getQry(query: String?): Cursor {
        val db = this.readableDatabase
        c = db.rawQuery(query, null)
        return c!!
    }

    /**
     * Any existing file is deleted and the asset is copied over it, so every call resets the data.
     * Opening and closing the readable database first makes the helper create the file and its
     * folder. A failed copy is rethrown as an Error.
     */
    @Throws(IOException::class)
    fun createDataBase() {
        val dbExist = checkDataBase()
        if (dbExist) {
            val db_folder = File(DB_PATH)
            db_folder.delete()
        }
        val db = this.readableDatabase
        this.close()
        try {
            copyDataBase()
            Log.e(TAG, "createDatabase database created")
        } catch (mIOException: IOException) {
            throw Error("ErrorCopyingDataBase")
        }
    }

    private fun checkDataBase(): Boolean {
        val dbFile = File(DB_PATH)
        return dbFile.exists()
    }

    @Throws(IOException::class)
    fun copyDataBase() {
        val mInput = mContext.assets.open(DB_NAME)
        mInput.use {
        val outFileName = DB_PATH
        val mOutput = FileOutputStream(outFileName)
        mOutput.use {
        val mBuffer = ByteArray(1024)
        var mLength: Int
        // Copies in 1024-byte chunks until read returns no more bytes; use closes both streams,
        // even on failure.
        while (mInput.read(mBuffer).also { mLength = it } > 0) {
            mOutput.write(mBuffer, 0, mLength)
        }
        mOutput.flush()
        }
        }
    }

    @Throws(SQLException::class)
    fun openDataBase(): Boolean {
        val mPath = DB_PATH
        mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY)
        return mDataBase != null
    }

    @Synchronized
    override fun close() {
        mDataBase?.close()
        super.close()
    }

    /**
     * No schema is built or migrated here; the tables come only from the copied asset.
     */
    override fun onCreate(db: SQLiteDatabase) {}
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        private var DB_PATH = ""
        private const val DATABASE_VERSION = 3
        private const val DB_NAME = "samayal.db"
        private const val TAG = "DataBaseHelper"
    }

    /**
     * Sets the shared DB_PATH for each new instance; checkDataBase, copyDataBase and openDataBase
     * all read it.
     */
    init {
        DB_PATH = mContext.getDatabasePath(DB_NAME).path
    }
}
