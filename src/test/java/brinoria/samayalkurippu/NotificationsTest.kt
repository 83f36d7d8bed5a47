/*
 * Tests push handling from arrival to reading. MyFirebaseMessagingService stores each message as a
 * row in myDB's noti_cal and may post a system notification. NotificationList, NotiMark and
 * NotiSearch list the stored rows, NotificationRead opens one by its id, and Main_Indexing routes
 * links of the form <id>-noti. Every test runs startApp first, so noti_cal and notify_mark exist
 * before a push writes to them. Results are read straight from myDB and from Robolectric's shadow
 * NotificationManager.
 */
package brinoria.samayalkurippu

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.inputmethodservice.KeyboardView
import android.provider.Settings
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule
    val rule = ServerRule()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * lazy opens myDB on first use, and that happens inside a test, after startApp has created the
     * tables.
     */
    private val myDB by lazy { context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null) }

    @Before
    fun tables() {
        startApp()
    }

    /** Delivers a push to the messaging service and returns the id it was stored under. */
    private fun push(bm: String, type: String = "s", ntype: String = "bt", url: String = ""): Int {
        // A fresh service for each push. The data map carries the fields stored in noti_cal,
        // including a message whose bold part is the bm text. The defaults ("s", "bt", no url) are
        // the plain case, and the picture test passes "w", "bi" and a url.
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "samayal", "message" to "<b>$bm</b> body",
            "type" to type, "bm" to bm, "ntype" to ntype, "url" to url)))
        // max(id) is taken to be the row just stored, which holds while ids grow with each insert.
        val c = myDB.rawQuery("select max(id) from noti_cal", null)
        c.moveToFirst()
        return c.getInt(0).also { c.close() }
    }

    /**
     * Counts the matching rows and closes the cursor, so an assertion of 1 means exactly one
     * matching row.
     */
    private fun count(sql: String): Int {
        val c = myDB.rawQuery(sql, null)
        return c.count.also { c.close() }
    }

    /**
     * Every notification posted through NotificationManager in this test, as recorded by
     * Robolectric's shadow.
     */
    private fun shownNotifications() =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun aPushIsStoredUnreadAndShownOpeningNotificationRead() {
        val id = push("Rasam")
        // A push arrives unread: isclose is 0 and bm holds the text sent.
        assertEquals(1, count("select * from noti_cal where id=$id and bm='Rasam' and isclose=0"))
        val shown = shownNotifications().single()
        // savedIntent is the intent inside the notification's PendingIntent. Its idd must equal
        // the stored row id, so a tap opens that row.
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(NotificationRead::class.java.name, opens.component!!.className)
        assertEquals(id, opens.getIntExtra("idd", 0))
    }

    @Test
    fun aPicturePushIsShownWithTheDownloadedPicture() {
        // The image is first put in the server's store, and the url saveFile returns is sent in
        // the push for the service to download. Only the sizes are compared, because the
        // notification holds a decoded Bitmap, not the bytes.
        val png = javaClass.getResourceAsStream("/board_image.png")!!.readBytes()
        push("Rasam", "w", "bi", rule.server.store.saveFile(png, "dish.png"))
        val picture = shownNotifications().single().extras.get(Notification.EXTRA_PICTURE) as Bitmap
        val image = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(listOf(image.width, image.height), listOf(picture.width, picture.height))
    }

    @Test
    fun withNotificationsOffInSettingsAPushIsStoredButNotShown() {
        val settings = Robolectric.buildActivity(Set_Activity::class.java).setup().get()
        // One click on notis_onoff switches posting off, yet the push must still be stored.
        settings.findViewById<CheckBox>(R.id.notis_onoff).performClick()
        val id = push("Rasam")
        assertEquals(1, count("select * from noti_cal where id=$id"))
        assertTrue(shownNotifications().isEmpty())
    }

    @Test
    fun aNewTokenIsStoredAndRegistered() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("token-9")
        assertEquals("token-9", SharedPreference().getString(context, "token"))
        // The token is saved at once but registered with the server later, so the test waits for
        // isvalid to reach 1 before reading the devices table.
        waitUntil { SharedPreference().getInt(context, "isvalid") == 1 }
        assertEquals("token-9", rule.server.store.table("devices").single().getString("regId"))
    }

    @Test
    fun theListShowsNewestFirstAndOpensOneInNotificationRead() {
        push("Rasam")
        // Sambar is pushed last and gets the larger id, so a newest-first list shows it as row 0.
        val newest = push("Sambar")
        val list = Robolectric.buildActivity(NotificationList::class.java).setup().get()
        val lv = list.findViewById<ListView>(R.id.listView1)
        assertEquals(2, lv.adapter.count)
        val row = lv.adapter.getView(0, null, lv)
        assertEquals("Sambar", row.findViewById<TextView>(R.id.textView1).text.toString())

        // Tapping a row starts NotificationRead with the row id as idd and its list position as
        // pos, here 0.
        row.performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(NotificationRead::class.java.name, open.component!!.className)
        assertEquals(newest, open.getIntExtra("idd", 0))
        assertEquals(0, open.getIntExtra("pos", -1))
        // Building NotificationRead from that intent shows the bm in sticky and sets the row's
        // isclose to 1.
        val read = Robolectric.buildActivity(NotificationRead::class.java, open).setup().get()
        assertEquals("Sambar", read.findViewById<TextView>(R.id.sticky).text.toString())
        assertEquals(1, count("select * from noti_cal where id=$newest and isclose=1"))
    }

    @Test
    fun aBookmarkedNotificationIsListedInNotiMark() {
        val id = push("Rasam")
        // Opened with idd only and no pos, as a notification tap would open it.
        val open = Intent(context, NotificationRead::class.java).putExtra("idd", id)
        val read = Robolectric.buildActivity(NotificationRead::class.java, open).setup().get()
        // The fab bookmarks the row by copying it into notify_mark under the same id, which
        // NotiMark then lists.
        read.findViewById<FloatingActionButton>(R.id.fab).performClick()
        assertEquals(1, count("select * from notify_mark where id=$id"))

        val saved = Robolectric.buildActivity(NotiMark::class.java).setup().get()
        val lv = saved.findViewById<ListView>(R.id.listView1)
        assertEquals(1, lv.adapter.count)
        assertEquals("Rasam", lv.adapter.getView(0, null, lv).findViewById<TextView>(R.id.textView1).text.toString())
    }

    @Test
    fun deletingOneRemovesItsBookmarkTooDeletingAllKeepsTheSavedOnes() {
        val first = push("Rasam")
        push("Sambar")
        val third = push("Kootu")
        // Bookmarks the first and third pushes by copying their rows into notify_mark.
        myDB.execSQL("INSERT INTO notify_mark(id,title,message,date,time,isclose,type,bm,ntype,url) select id,title,message,date,time,isclose,type,bm,ntype,url from noti_cal where id in ($first,$third)")
        val list = Robolectric.buildActivity(NotificationList::class.java).setup().get()
        val lv = list.findViewById<ListView>(R.id.listView1)

        // Row 0 is the newest, the third push. A long press asks for confirmation, and btnSet
        // confirms.
        lv.adapter.getView(0, null, lv).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnSet).performClick()
        // Deleting one row also removes its bookmark, and the live adapter drops from 3 to 2.
        assertEquals(0, count("select * from noti_cal where id=$third"))
        assertEquals(0, count("select * from notify_mark where id=$third"))
        assertEquals(2, lv.adapter.count)

        // delete_all, once confirmed, empties noti_cal but leaves notify_mark alone, so the first
        // push's bookmark survives.
        shadowOf(list).clickMenuItem(R.id.delete_all)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnSet).performClick()
        assertEquals(0, count("select * from noti_cal"))
        assertEquals(1, count("select * from notify_mark where id=$first"))
        assertEquals(0, lv.adapter.count)
    }

    @Test
    fun aLinkToANotificationOpensIt() {
        val id = push("Rasam")
        // An empty ntype makes the plain case, whose link opens Shown_msg instead of
        // NotificationRead.
        val plain = push("Vanakkam", ntype = "")
        // The link must resolve to Main_Indexing, which takes the number before "-noti" as the
        // noti_cal id.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://recipes.example/samayal/$id-noti"))
        val target = context.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(Main_Indexing::class.java.name, target)

        val router = Robolectric.buildActivity(Main_Indexing::class.java, link).setup().get()
        val open = shadowOf(router).nextStartedActivity
        assertEquals(NotificationRead::class.java.name, open.component!!.className)
        assertEquals(id, open.getIntExtra("idd", 0))
        // The router finishes after handing off to the target.
        assertTrue(router.isFinishing)

        val plainLink = Intent(Intent.ACTION_VIEW, Uri.parse("http://recipes.example/samayal/$plain-noti"))
        val router2 = Robolectric.buildActivity(Main_Indexing::class.java, plainLink).setup().get()
        // Shown_msg is built from the router's intent and shows the stored message as text, HTML
        // tags included.
        val shown = Robolectric.buildActivity(Shown_msg::class.java, shadowOf(router2).nextStartedActivity).setup().get()
        assertEquals("<b>Vanakkam</b> body", shown.findViewById<TextView>(R.id.textView2).text.toString())

        // A link to a notification no longer kept just closes.
        val goneLink = Intent(Intent.ACTION_VIEW, Uri.parse("http://recipes.example/samayal/99999-noti"))
        assertTrue(Robolectric.buildActivity(Main_Indexing::class.java, goneLink).setup().get().isFinishing)
    }

    @Test
    fun theListsSearchFindsANotificationTypedOnTheKeyboardAndOpensIt() {
        // A first Tamil push that the typed prefix must not match.
        push("ரசம்")
        val wanted = push("சாம்பார்")
        val list = Robolectric.buildActivity(NotificationList::class.java).setup().get()
        list.onOptionsItemSelected(RoboMenuItem(R.id.noti_search))
        val open = shadowOf(list).nextStartedActivity
        val search = Robolectric.buildActivity(NotiSearch::class.java, open).setup().get()
        val keyboard = search.findViewById<KeyboardView>(R.id.keyboardview)
        // The keyboard's listener is reached through KeyboardView's protected getter by
        // reflection. Each character of "சாம" is then sent as one key code, as key presses would
        // send it.
        val keys = KeyboardView::class.java.getDeclaredMethod("getOnKeyboardActionListener")
            .apply { isAccessible = true }.invoke(keyboard) as KeyboardView.OnKeyboardActionListener
        "சாம".forEach { keys.onKey(it.code, null) }
        val lv = search.findViewById<ListView>(R.id.list)
        // Only the second push starts with the typed letters, so one row remains. Tapping it must
        // open that push's id.
        assertEquals(1, lv.adapter.count)
        lv.adapter.getView(0, null, lv).performClick()
        val read = shadowOf(search).nextStartedActivity
        assertEquals(NotificationRead::class.java.name, read.component!!.className)
        assertEquals(wanted, read.getIntExtra("idd", 0))
    }
}
