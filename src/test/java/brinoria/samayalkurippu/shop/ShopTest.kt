/*
 * Drives the shopping-list screens end to end under Robolectric and checks what they show, store
 * in SQLite and share. Each test moves between activities by taking the intent the previous screen
 * started (start), lays out RecyclerViews so their rows exist (rows), and chooses catalog entries
 * by filtering a search dialog down to one row (pick). Data passes between screens through static
 * state that the tests read directly: Shop.myDB, Shop.list and ListActivity.list. Shop.list is
 * only current after shopRows rebuilds Shop following a save. The usual order is openShop, then
 * newEditor or a row button, then addRow, save and shopRows.
 */
package brinoria.samayalkurippu.shop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.inputmethodservice.KeyboardView
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.io.FileOutputStream
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in openShop and replaced by each shopRows call, so later clicks reach the newest Shop
     * instance.
     */
    private lateinit var shop: Shop

    /**
     * Robolectric's main looper runs posted work only when asked, so any click whose effect is
     * posted needs this before asserting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Consumes the last intent `from` started, so a second call sees the next one. If nothing was
     * started, the intent is null and the call fails. Building with that intent carries its extras
     * into the new activity, and setup runs it through create, start and resume.
     */
    private fun <T : Activity> start(cls: Class<T>, from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /**
     * Rows have no view holders until layout, so the list is measured and laid out at 1000 by 4000
     * px first. A position that does not fit in that height has no holder, and the !! fails.
     */
    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 4000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Types into the open search dialog and taps the only row left. */
    private fun pick(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.txt_search).setText(text)
        val rv = dialog.findViewById<RecyclerView>(R.id.rv_items)
        // The looper is idled on every check until exactly one row remains. A text that matches no
        // rows, or several, never meets this condition.
        waitUntil { idle(); rv.adapter!!.itemCount == 1 }
        rows(rv)[0].performClick()
        idle()
    }

    /**
     * unit is a spinner position. The preview tests show position 0 rendered as "Kgs" and position
     * 5 as "Pcs". Adding an item that is already listed shows a toast and adds no row.
     */
    private fun addRow(editor: ListActivity, category: String, item: String, quantity: String, unit: Int) {
        editor.findViewById<View>(R.id.cat_card).performClick()
        pick(category)
        editor.findViewById<View>(R.id.search_card).performClick()
        pick(item)
        editor.findViewById<EditText>(R.id.qunty_txt).setText(quantity)
        editor.findViewById<Spinner>(R.id.quantit_spin).setSelection(unit)
        editor.findViewById<View>(R.id.fab).performClick()
        idle()
    }

    /**
     * title null leaves the name field as ShopListAdd filled it. The save must close both the
     * naming screen and the editor.
     */
    private fun save(editor: ListActivity, title: String?) {
        editor.findViewById<View>(R.id.save_card).performClick()
        val dialog = start(ShopListAdd::class.java, editor)
        if (title != null) dialog.findViewById<EditText>(R.id.edit_notes).setText(title)
        dialog.findViewById<View>(R.id.save_but).performClick()
        idle()
        assertTrue(dialog.isFinishing)
        assertTrue(editor.isFinishing)
    }

    /**
     * A fresh Shop reloads its lists from the database, which is how saved or deleted lists become
     * visible in Shop.list.
     */
    private fun shopRows(): List<View> {
        Robolectric.buildActivity(Shop::class.java).also { shop = it.get() }.setup()
        idle()
        return rows(shop.findViewById(R.id.listt))
    }

    /**
     * Each row becomes "item quantity unit-position", for example "தக்காளி 2 0", read in insertion
     * (id) order.
     */
    private fun items(uid: String) = Shop.myDB!!.rawQuery(
        "select item_tam, quantity, quantity_type from shop_itmes where uid = ? order by id", arrayOf(uid)
    ).use { c -> (0 until c.count).map { c.moveToPosition(it); "${c.getString(0)} ${c.getString(1)} ${c.getString(2)}" } }

    private fun newEditor(): ListActivity {
        // On Shop, save_card opens an empty editor rather than saving.
        shop.findViewById<View>(R.id.save_card).performClick()
        return start(ListActivity::class.java, shop)
    }

    @Before
    fun openShop() {
        // Spinners fire their selection as on a device (after layout, with the selected view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // MainActivity.list_shop starts Shop with no extras or prefs; the first open copies the catalog db.
        shop = Robolectric.buildActivity(Shop::class.java).setup().get()
        // The pick dialogs search the catalog, so no test may start before "shoplist" reads 1.
        waitUntil { SharedPreference().getInt(app, "shoplist") == 1 }
        idle()
    }

    private fun makeList(): String {
        val editor = newEditor()
        addRow(editor, "Vegetables", "Tomato", "2", 0)
        addRow(editor, "Vegetables", "Onion", "6", 5)
        // The same item again is refused.
        addRow(editor, "Vegetables", "Tomato", "1", 0)
        assertEquals("ஏற்கனவே பொருள் பட்டியலில் சேர்க்கப்பட்டுவிட்டது", ShadowToast.getTextOfLatestToast())
        // The refused duplicate leaves the static list at two rows.
        assertEquals(2, ListActivity.list.size)
        save(editor, "வாரப் பட்டியல்")
        shopRows()
        // This is the only list, so index 0 is the one just saved.
        return Shop.list[0].id!!
    }

    @Test
    fun aListWithTwoItemsIsSavedAndShownInShop() {
        val id = makeList()
        val row = shopRows().single()
        assertEquals("வாரப் பட்டியல்", row.findViewById<TextView>(R.id.txt).text.toString())
        // Onion comes before Tomato although Tomato was added first. Both ListActivity.list and
        // the stored ids keep the newest row first.
        assertEquals(listOf("வெங்காயம் 6 5", "தக்காளி 2 0"), items(id))
    }

    /** The platform's WebView printing, which Robolectric lacks: writes a stand-in PDF. */
    @Implements(WebView::class)
    class PrintingWebView : ShadowWebView() {
        /**
         * Replaces createPrintDocumentAdapter for every WebView in a test configured with this
         * shadow. The layout always finishes with a one-name document info and changed set to
         * true.
         */
        @Implementation
        protected fun createPrintDocumentAdapter(): PrintDocumentAdapter = object : PrintDocumentAdapter() {
            override fun onLayout(old: PrintAttributes?, new: PrintAttributes?, signal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?) =
                callback.onLayoutFinished(PrintDocumentInfo.Builder("list").build(), true)

            override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor, signal: CancellationSignal?, callback: WriteResultCallback) {
                // These four bytes are what the share test reads back from the exported file.
                FileOutputStream(destination.fileDescriptor).write("%PDF".toByteArray())
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        }
    }

    @Test
    @Config(shadows = [PrintingWebView::class])
    fun theViewShowsEachItemWithItsQuantityAndUnitAndSharesItAsAPdf() {
        makeList()
        shopRows()[0].findViewById<View>(R.id.view_lay).performClick()
        val preview = start(PreviewActivity::class.java, shop)
        // The page HTML is taken from the last loadDataWithBaseURL call. Unit positions 0 and 5
        // appear as "Kgs" and "Pcs".
        val html = shadowOf(preview.findViewById<WebView>(R.id.web)).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<td>தக்காளி</td>    <td>2 Kgs</td>"))
        assertTrue(html, html.contains("<td>வெங்காயம்</td>    <td>6 Pcs</td>"))
        assertEquals("வாரப் பட்டியல்", preview.supportActionBar!!.title)
        // Granted just before sharing, so the share path can write the PDF file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(preview).clickMenuItem(R.id.action_share)
        idle()
        // The share action starts a chooser that wraps an ACTION_SEND intent. The exported file
        // sits in a "Samayal" folder and is named after the list title.
        val chooser = shadowOf(preview).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        val pdf = File(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!)
        assertEquals("Samayal/வாரப் பட்டியல்.pdf", pdf.parentFile!!.name + "/" + pdf.name)
        assertEquals("%PDF", pdf.readText())
    }

    @Test
    fun editChangesTheListAndCloneSavesACopy() {
        val id = makeList()
        shopRows()[0].findViewById<View>(R.id.edit_lay).performClick()
        var editor = start(ListActivity::class.java, shop)
        assertEquals(2, ListActivity.list.size)
        // Row 0 is Onion (newest first), so its quantity becomes 3, as the expected items below
        // show.
        rows(editor.findViewById(R.id.recyclerview))[0].findViewById<EditText>(R.id.qunty_txt).setText("3")
        addRow(editor, "Grains", "Rice", "5", 0)
        save(editor, "புதிய தலைப்பு")
        // The items are read under the same uid, so an edit rewrites the list in place. The newly
        // added Rice gets the lowest id.
        assertEquals(listOf("அரிசி 5 0", "வெங்காயம் 3 5", "தக்காளி 2 0"), items(id))

        shopRows()[0].findViewById<View>(R.id.clone_lay).performClick()
        editor = start(ListActivity::class.java, shop)
        save(editor, "நகல் பட்டியல்")
        val titles = shopRows().map { it.findViewById<TextView>(R.id.txt).text.toString() }
        assertEquals(listOf("நகல் பட்டியல்", "புதிய தலைப்பு"), titles)
        // The clone is listed first, so Shop.list[0] is the copy. It holds the same items as the
        // edited original.
        assertEquals(items(id), items(Shop.list[0].id!!))
    }

    @Test
    fun deleteAsksAndRemovesTheList() {
        makeList()
        shopRows()[0].findViewById<View>(R.id.del_but).performClick()
        // btnSet confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSet).performClick()
        idle()
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.empty_lay).visibility)
        assertEquals(0, Shop.myDB!!.rawQuery("select * from shop_list", null).use { it.count })
    }

    @Test
    fun aCatalogItemAddedOnTheKeyboardCanBePicked() {
        val editor = newEditor()
        addRow(editor, "Vegetables", "Tomato", "1", 0)
        editor.findViewById<View>(R.id.search_card).performClick()
        // add_item opens ItemAdd, whose category spinner starts on the category last picked in the
        // editor.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.add_item).performClick()
        val add = start(ItemAdd::class.java, editor)
        assertEquals("Vegetables / காய்கறிகள்", add.findViewById<Spinner>(R.id.tam_spin).selectedItem)

        val tam = add.findViewById<EditText>(R.id.edit_tam)
        tam.requestFocus()
        val keyboard = add.findViewById<KeyboardView>(R.id.keyboardview)
        assertEquals(View.VISIBLE, keyboard.visibility)
        // KeyboardView offers no public getter for its listener, so the listener is fetched by
        // reflection.
        val keys = KeyboardView::class.java.getDeclaredMethod("getOnKeyboardActionListener")
            .apply { isAccessible = true }.invoke(keyboard) as KeyboardView.OnKeyboardActionListener
        "பீன்ஸ்x".forEach { keys.onKey(it.code, null) }
        // -5 is Keyboard.KEYCODE_DELETE, which removes the trailing "x".
        keys.onKey(-5, null)
        assertEquals("பீன்ஸ்", tam.text.toString())

        val addCard = add.findViewById<View>(R.id.add_card)
        // Three saves in order: a missing English name is refused, an English name already in the
        // catalog ("Tomato") is refused, and "Beans" is accepted.
        addCard.performClick()
        assertEquals("பொருளின் ஆங்கிலம் பெயரை உள்ளிடவும்", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.edit_eng).setText("Tomato")
        add.findViewById<EditText>(R.id.edit_thung).setText("Beans")
        addCard.performClick()
        assertEquals("ஏற்கனவே பொருள் சேர்க்கப்பட்டுவிட்டது", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.edit_eng).setText("Beans")
        addCard.performClick()
        assertEquals("புதிய பொருள் சேர்க்கப்பட்டது", ShadowToast.getTextOfLatestToast())

        // The search dialog opened before ItemAdd is still showing and must be closed before
        // addRow opens a new one.
        ShadowDialog.getLatestDialog().dismiss()
        addRow(editor, "Vegetables", "Beans", "1", 0)
        assertEquals(listOf("பீன்ஸ்", "தக்காளி"), ListActivity.list.map { it.itemTam })
    }

    @Test
    fun aRowWithAnEmptyQuantityIsRefusedAtSave() {
        val editor = newEditor()
        addRow(editor, "Fruits", "Mango", "1", 5)
        // A quantity of only a space counts as empty.
        rows(editor.findViewById(R.id.recyclerview))[0].findViewById<EditText>(R.id.qunty_txt).setText(" ")
        editor.findViewById<View>(R.id.save_card).performClick()
        assertEquals("பொருளின் அளவை உள்ளிடவும்/சரிபார்க்கவும்", ShadowToast.getTextOfLatestToast())
        // Refusal opens no naming screen and leaves the editor open.
        assertNull(shadowOf(editor).nextStartedActivity)
        assertFalse(editor.isFinishing)
    }
}
