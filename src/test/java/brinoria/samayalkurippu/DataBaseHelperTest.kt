/*
 * Runs DataBaseHelper on Robolectric's app context: createDataBase must leave a non-empty
 * samayal.db in the databases folder, and getQry must return main_table's rows with their text
 * still in the Bamini coding that CodetoTamilUtil converts.
 */
package brinoria.samayalkurippu

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataBaseHelperTest {
    @Test
    fun createDataBaseCopiesTheAssetAndGetQryReadsItBack() {
        val context = RuntimeEnvironment.getApplication()
        val helper = DataBaseHelper(context)
        helper.createDataBase()
        assertTrue(context.getDatabasePath("samayal.db").length() > 0)
        // Ordering by id makes the first row read the one with id 1.
        val c = helper.getQry("select id, Category, SubCat3 from main_table order by id")!!
        assertEquals(12, c.count)
        c.moveToFirst()
        assertEquals(1, c.getInt(0))
        assertEquals("irtk;", c.getString(1))
        assertEquals("fj;jupf;fha; rhk;ghH", c.getString(2))
        c.close()
        helper.close()
    }
}
