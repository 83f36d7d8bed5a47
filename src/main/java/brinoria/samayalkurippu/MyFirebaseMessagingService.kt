package brinoria.samayalkurippu

import android.content.ContentValues
import java.util.Calendar

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives the pushes. Each one is stored unread in myDB's noti_cal, where the notification
 * screens read it, and is shown as a system notification when notifications are on in settings.
 * The data keys are noti_cal's columns: title, message, type (s/w/st), bm (the heading), ntype
 * (bt: big text, bi: big picture) and url (the picture).
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val c = Calendar.getInstance()
        val row = ContentValues()
        row.put("title", data["title"])
        row.put("message", data["message"])
        row.put("date", c[Calendar.DAY_OF_MONTH].toString() + "/" + (c[Calendar.MONTH] + 1) + "/" + c[Calendar.YEAR])
        row.put("time", Utils.am_pm(c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE]))
        row.put("isclose", 0)
        row.put("type", data["type"])
        row.put("bm", data["bm"])
        row.put("ntype", data["ntype"])
        row.put("url", data["url"])
        val myDB = openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        val id = myDB.insert("noti_cal", null, row).toInt()
        myDB.close()

        if (SharedPreference().getBoolean(this, "notiS_onoff")) {
            // Opened the way Main_Indexing opens a stored notification: plain "s" messages in
            // Shown_msg, the rest in NotificationRead.
            val type = data["type"]
            val ntype = data["ntype"] ?: ""
            val screen = if (type == "s" && ntype != "bt" && ntype != "bi") Shown_msg::class.java else NotificationRead::class.java
            NotificationHelper(this).Notification_bm(id, data["title"] ?: "", data["message"], data["url"] ?: "", ntype, data["bm"], screen)
        }
    }

    override fun onNewToken(token: String) {
        SharedPreference().putString(this, "token", token)
        ServerUtilities.gcmpost(token, Utils.getAndroidId(this), Utils.versionname_get(this), Utils.versioncode_get(this), this)
    }
}
