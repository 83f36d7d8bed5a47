/*
 * Wraps DataBaseHelper: createDatabase has the helper put the database in place, and open checks
 * that it opens, closes the helper's handle, and then keeps a readable one. Both return this, so
 * the calls can be chained.
 */
package brinoria.samayalkurippu

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import java.io.IOException

/**
 * Copies the bundled samayal.db into place and checks that it opens (MainActivity.moveDB), as
 * shop.TestAdapter123 does for the shopping list's db.
 */
class TestAdapter(mContext: Context) {
    private var mDb: SQLiteDatabase? = null
    private val mDbHelper: DataBaseHelper = DataBaseHelper(mContext)

    @Throws(SQLException::class)
    fun createDatabase(): TestAdapter {
        try {
            mDbHelper.createDataBase()
        } catch (mIOException: IOException) {
            Log.e(TAG, "$mIOException  UnableToCreateDatabase")
            throw Error("UnableToCreateDatabase")
        }
        return this
    }

    @Throws(SQLException::class)
    fun open(): TestAdapter {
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
