/*
 * Wraps DataBaseHelper123 in chainable calls that return this. createDatabase asks the helper to
 * build the database and turns an IOException into an Error. open calls the helper's openDataBase,
 * closes the helper, then keeps its readable database in mDb, and close releases the helper.
 */
package brinoria.samayalkurippu.shop

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import java.io.IOException

class TestAdapter123(mContext: Context) {
    private var mDb: SQLiteDatabase? = null
    private val mDbHelper: DataBaseHelper123 = DataBaseHelper123(mContext)

    @Throws(SQLException::class)
    fun createDatabase(): TestAdapter123 {
        try {
            mDbHelper.createDataBase()
        } catch (mIOException: IOException) {
            Log.e(TAG, "$mIOException  UnableToCreateDatabase")
            // Error is not a subclass of Exception, so callers that catch only Exception or the
            // declared SQLException will not catch this.
            throw Error("UnableToCreateDatabase")
        }
        return this
    }

    @Throws(SQLException::class)
    fun open(): TestAdapter123 {
        try {
            mDbHelper.openDataBase()
            mDbHelper.close()
            mDb = mDbHelper.readableDatabase
        } catch (mSQLException: SQLException) {
            Log.e(TAG, "open >>$mSQLException")
            throw mSQLException
        }
        return this
    }

    fun close() {
        mDbHelper.close()
    }


    companion object {
        private const val TAG = "DataAdapter"
    }
}
