package brinoria.samayalkurippu.shop

import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Serves the shop catalog shoplist.db copied from assets (table shop_list of categories and items,
 * not myDB's shop_list of saved lists). Like brinoria.samayalkurippu.DataBaseHelper, the schema
 * comes only from that file.
 */
class DataBaseHelper123(private val mContext: Context) : SQLiteOpenHelper(mContext, DB_NAME, null, DATABASE_VERSION) {
    private var mDataBase: SQLiteDatabase? = null

    fun getQry(query: String?): Cursor? {
        return this.readableDatabase.rawQuery(query, null)
    }

    /** Runs a statement that writes (ItemAdd's insert). */
    fun executeSql(sql: String) {
        this.writableDatabase.execSQL(sql)
    }

    @Throws(IOException::class)
    fun createDataBase() {
        // Opening first makes sure the databases directory exists before the asset is copied.
        this.readableDatabase
        this.close()
        val mInput = mContext.assets.open(DB_NAME)
        val mOutput = FileOutputStream(mContext.getDatabasePath(DB_NAME).path)
        mInput.copyTo(mOutput)
        mOutput.flush()
        mOutput.close()
        mInput.close()
    }

    @Throws(SQLException::class)
    fun openDataBase(): Boolean {
        mDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).path, null, SQLiteDatabase.OPEN_READWRITE)
        return mDataBase != null
    }

    @Synchronized
    override fun close() {
        mDataBase?.close()
        super.close()
    }

    override fun onCreate(db: SQLiteDatabase) {}
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        private const val DATABASE_VERSION = 1
        private const val DB_NAME = "shoplist.db"
    }
}
