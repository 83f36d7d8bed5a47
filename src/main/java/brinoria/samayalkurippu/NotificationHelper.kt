/*
 * Builds and posts the app's recipe notifications, each under an id the caller supplies, through
 * one NotificationManager that is fetched lazily and then reused. The constructor has to run
 * first: on Android O and later it registers the high-importance channel that every platform
 * builder here targets, while older releases use NotificationCompat builders with no channel. Each
 * posting method picks a layout from the style code: "bt" gives expanded text, and any other value
 * gives a downloaded big picture or custom views. It then attaches a tap action from the
 * pending-intent helpers. Images are fetched over the network on the calling thread, with the
 * bundled logo as fallback, and any exception while posting is printed and swallowed.
 */
package brinoria.samayalkurippu

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import java.io.IOException
import java.io.InputStream
import java.net.URL

/**
 * Wraps the supplied Context, so resources, packageName and getSystemService all resolve against
 * it.
 */
class NotificationHelper : ContextWrapper {


    companion object {
        /**
         * Channel ID shared by the channel created in the constructor and by every
         * Notification.Builder here; on O and later a notification posted to an ID with no
         * registered channel is not shown.
         */
        const val PRIMARY_CHANNEL = "default"
    }

    // Created lazily on first access
    private var manager: NotificationManager? = null
        get() {
            // The first read fetches the system service and stores it in the backing field, so
            // later reads reuse the same manager. The non-null cast throws rather than storing
            // null, which is why the !! at the call sites cannot fail on this getter.
            if (field == null) {
                field = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            return field
        }
    /**
     * The same context that was passed to the constructor; the builders and intents below use it
     * explicitly.
     */
    var context: Context
    /**
     * Stays null below Android O, where no channel is created.
     */
    var primaryChannel: NotificationChannel? = null

    constructor(context: Context) : super(context) {

        this.context = context

        // Channels exist only from O onward. Registering the same ID again on a later construction
        // does not reset settings the user has changed, so a helper can be built for each
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // On O and later, this importance decides whether notifications make sound and peek on
            // screen; the priority values set in the builders do not.
            primaryChannel = NotificationChannel(PRIMARY_CHANNEL, "Primary Channel", NotificationManager.IMPORTANCE_HIGH)
            primaryChannel!!.setLightColor(Color.GREEN)
            primaryChannel!!.setShowBadge(true)
            // On a secure lock screen, only a redacted version of the notification is shown.
            primaryChannel!!.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
            manager!!.createNotificationChannel(primaryChannel!!)
        }

    }


    /**
     * Posts a notification under id, replacing any earlier one with the same id. With style "bt",
     * the collapsed view shows the fixed app heading and the expanded view shows bm as big text.
     * Any other style uses bm as the title and shows the image at imgg as a big picture. title
     * sets only the group key, and tapping opens activity with bm and body as extras.
     */
    fun Notification_bm(id: Int, title: String, body: String?, imgg: String, style: String, bm: String?, activity: Class<*>?) {


        // Any exception is printed, and the notification is not posted. This includes a null
        // activity hitting the !! in resultPendingIntent.
        try {
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val notify: Notification

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notification: Notification.Builder
                // On this branch the large icon is downloaded from imgg, while the pre-O branch
                // below uses the bundled logo.
                if (style == "bt") {
                    notification = Notification.Builder(context, PRIMARY_CHANNEL)
                        .setContentTitle("சமையல் குறிப்புகள்")
                        .setSound(soundUri)
                        .setContentText("")
                        .setContentIntent(resultPendingIntent(bm, body, id, activity))
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setLargeIcon(LargeIcon(imgg))
                        .setGroup("$title")
                        .setStyle(bigtext1("சமையல் குறிப்புகள்", "", bm))
                        .setAutoCancel(true)
                } else {
                    // bm becomes the visible title here, and the image at imgg serves as both the
                    // large icon and the big picture.
                    notification = Notification.Builder(context, PRIMARY_CHANNEL)
                        .setContentTitle(bm)
                        .setSound(soundUri)
                        .setContentText("")
                        .setContentIntent(resultPendingIntent(bm, body, id, activity))
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setLargeIcon(LargeIcon(imgg))
                        .setGroup("$title")
                        .setStyle(bigimg1("சமையல் குறிப்புகள்", bm, imgg))
                        .setAutoCancel(true)
                }
                notify(id, notification)
            } else {
                    // Before O there is no channel, so the sound and PRIORITY_MAX set on the
                    // compat builder decide how the notification alerts.
                    if (style == "bt") {
                        notify = NotificationCompat.Builder(context)
                            .setSound(soundUri)
                            .setSmallIcon(smallIcon)
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(logo)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(resultPendingIntent(bm, body, id, activity))
                            .setContentTitle("சமையல் குறிப்புகள்")
                            .setContentText("")
                            .setGroup("" + title)
                            .setStyle(bigtext("சமையல் குறிப்புகள்", "", bm))
                            .build()

                        notify(id, notify)
                    } else {
                        notify = NotificationCompat.Builder(context)
                            .setSound(soundUri)
                            .setSmallIcon(smallIcon)
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(logo)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(resultPendingIntent(bm, body, id, activity))
                            .setContentTitle(bm)
                            .setContentText("")
                            .setGroup("" + title)
                            .setStyle(bigimg("சமையல் குறிப்புகள்", bm, imgg))
                            .build()

                        notify(id, notify)
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Chooses the same layouts as Notification_bm, but title is both the visible title and the
     * group key, and the expanded text is empty, with the fixed app heading as summary. body1
     * travels only as the message extra. In the picture style, tapping opens bm as a URL instead
     * of launching activity.
     */
    fun Notification1(id: Int, title: String, body1: String?, imgg: String, style: String, bm: String?, activity: Class<*>?) {


        try {
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val notify: Notification

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val notification: Notification.Builder
                if (style == "bt") {
                    notification = Notification.Builder(context, PRIMARY_CHANNEL)
                        .setContentTitle(title)
                        .setSound(soundUri)
                        .setContentText("")
                        .setContentIntent(resultPendingIntent(bm, body1, id, activity))
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setLargeIcon(LargeIcon(imgg))
                        .setGroup("$title")
                        .setStyle(bigtext1(title, "சமையல் குறிப்புகள்", ""))
                        .setAutoCancel(true)
                } else {
                    // resultPendingIntent1(bm) treats bm as a link, so tapping needs an installed
                    // app that can view that URI.
                    notification = Notification.Builder(context, PRIMARY_CHANNEL)
                        .setContentTitle(title)
                        .setSound(soundUri)
                        .setContentText("")
                        .setContentIntent(resultPendingIntent1(bm))
                        .setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA"))
                        .setLargeIcon(LargeIcon(imgg))
                        .setGroup("$title")
                        .setStyle(bigimg1(title, "சமையல் குறிப்புகள்", imgg))
                        .setAutoCancel(true)
                }
                notify(id, notification)
            } else {
                    if (style == "bt") {
                        notify = NotificationCompat.Builder(context)
                            .setSound(soundUri)
                            .setSmallIcon(smallIcon)
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(logo)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(resultPendingIntent(bm, body1, id, activity))
                            .setContentTitle(title)
                            .setContentText("")
                            .setGroup("" + title)
                            .setStyle(bigtext(title, "சமையல் குறிப்புகள்", ""))
                            .build()

                        notify(id, notify)

                    } else {
                        // Uses the same URL tap action as the picture branch for O and later
                        // above.
                        notify = NotificationCompat.Builder(context)
                            .setSound(soundUri)
                            .setSmallIcon(smallIcon)
                            .setColor(Color.parseColor("#6460AA"))
                            .setLargeIcon(logo)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(resultPendingIntent1(bm))
                            .setContentTitle(title)
                            .setGroup("" + title)
                            .setContentText("")
                            .setStyle(bigimg(title, "சமையல் குறிப்புகள்", imgg))
                            .build()

                        notify(id, notify)
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Posts a notification drawn from app layouts instead of a system template. The collapsed view
     * shows the logo and bm, and for styles other than "bt" an expanded view adds the image
     * downloaded from imgg. titlee is used only as the group key. Priority, auto-cancel and the
     * tap intent are written onto the built Notification object rather than set on the builder.
     */
    fun Notification_custom(id: Int, titlee: String, body: String?, imgg: String, style: String, bm: String?, activity: Class<*>?) {

        try {
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val smallView: RemoteViews
            val bigView: RemoteViews
            val notify: Notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The collapsed view is filled the same way for both styles; only the expanded
                // view depends on style.
                smallView = RemoteViews(packageName, R.layout.notification_shown_st)
                smallView.setImageViewResource(R.id.image, getlogo())
                smallView.setTextViewText(R.id.title, bm)
                val notification: Notification.Builder
                // With "bt" only the small layout is supplied, and no big content view is set.
                notification = if (style == "bt") {
                    Notification.Builder(context, PRIMARY_CHANNEL).setSmallIcon(smallIcon)
                        .setColor(Color.parseColor("#6460AA")).setGroup("" + titlee)
                        .setCustomContentView(smallView)
                } else {
                    bigView = RemoteViews(packageName, R.layout.notification_shown_bi)
                    bigView.setImageViewResource(R.id.image, getlogo())
                    bigView.setTextViewText(R.id.title, bm)
                    bigView.setImageViewBitmap(R.id.imgg, LargeIcon(imgg))
                    Notification.Builder(context, PRIMARY_CHANNEL).setSmallIcon(smallIcon)
                        .setGroup("" + titlee).setColor(Color.parseColor("#6460AA"))
                        .setCustomContentView(smallView).setCustomBigContentView(bigView)
                }
                // On Android 12 and later, custom views are shown inside the system's standard
                // decoration; this sets that style explicitly before build().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    notification.setStyle(Notification.DecoratedMediaCustomViewStyle())
                }
                notify = notification.build()
                // priority is an int and PRIORITY_MAX is 2, so OR-ing it onto the default 0 gives
                // 2. On O and later, the channel importance still governs behaviour.
                notify.priority = notify.priority or Notification.PRIORITY_MAX
                // ORing keeps the bits that build() already set; FLAG_AUTO_CANCEL dismisses the
                // notification when it is tapped.
                notify.flags = notify.flags or Notification.FLAG_AUTO_CANCEL
                notify.flags = notify.flags or Notification.FLAG_SHOW_LIGHTS
                // contentIntent is a public field of Notification, so assigning it after build()
                // still reaches the posted notification.
                notify.contentIntent = resultPendingIntent(bm, body, id, activity)
                val manager = this.manager!!
                manager.notify(id, notify)
            } else {
                    // Mirrors the branch above using NotificationCompat, with setContent supplying
                    // the small view.
                    smallView = RemoteViews(packageName, R.layout.notification_shown_st)
                    smallView.setImageViewResource(R.id.image, getlogo())
                    smallView.setTextViewText(R.id.title, bm)
                    val notification: NotificationCompat.Builder
                    notification = if (style == "bt") {
                        NotificationCompat.Builder(context)
                            .setSmallIcon(smallIcon)
                            .setColor(Color.parseColor("#6460AA"))
                            .setGroup("" + titlee)
                            .setContent(smallView)
                    } else {
                        bigView = RemoteViews(packageName, R.layout.notification_shown_bi)
                        bigView.setImageViewResource(R.id.image, getlogo())
                        bigView.setTextViewText(R.id.title, bm)
                        bigView.setImageViewBitmap(R.id.imgg, LargeIcon(imgg))
                        NotificationCompat.Builder(context)
                            .setSmallIcon(smallIcon)
                            .setColor(Color.parseColor("#6460AA"))
                            .setGroup("" + titlee)
                            .setContent(smallView)
                            .setCustomBigContentView(bigView)
                    }
                    notify = notification.build()
                    // No channel exists below O, so DEFAULT_SOUND is added to defaults to play the
                    // standard notification sound.
                    notify.defaults = notify.defaults or Notification.DEFAULT_SOUND
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        notification.setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    }
                    notify.priority = notify.priority or Notification.PRIORITY_MAX
                    notify.flags = notify.flags or Notification.FLAG_AUTO_CANCEL
                    notify.flags = notify.flags or Notification.FLAG_SHOW_LIGHTS
                        notify.contentIntent = resultPendingIntent(bm, body, id, activity)
                        val manager = this.manager!!
                        manager.notify(id, notify)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the platform builder and posts it; a later post with the same id replaces this
     * notification.
     */
    fun notify(id: Int, notification: Notification.Builder) {
        val manager = this.manager!!
        manager.notify(id, notification.build())
    }

    /**
     * Overload for notifications that are already built, used by the pre-O branches.
     */
    fun notify(id: Int, myNotification: Notification?) {
        val manager = this.manager!!
        manager.notify(id, myNotification)
    }

    /**
     * Status-bar icon for every notification here; Android draws it as a monochrome silhouette.
     */
    private val smallIcon: Int
        get() = R.drawable.ic_stat_name


    /**
     * Decodes the logo resource again on each read, so each access returns a new Bitmap.
     */
    private val logo: Bitmap
        get() = BitmapFactory.decodeResource(resources, getlogo())

    // Downloads the image at the given URL, falling back to the app logo
    private fun LargeIcon(url: String): Bitmap {
        // The logo is decoded first as the default, so any path that does not reach a successful
        // download returns it.
        var iconBitmap = BitmapFactory.decodeResource(resources, getlogo())
        // Strings of five characters or fewer skip the network entirely; for example, an empty
        // imgg (length 0) yields the logo without any request.
        if (url.length > 5) {
            try {
                // openStream() blocks the calling thread while it connects. On the main thread
                // Android throws NetworkOnMainThreadException, which is not an IOException. It
                // therefore reaches the posting method's catch instead of this fallback.
                val `is`: InputStream =
                    URL(url).openStream()
                // use closes the stream even if decoding throws; decodeStream returns null when
                // the bytes are not a decodable image.
                iconBitmap = `is`.use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                e.printStackTrace()
                iconBitmap = BitmapFactory.decodeResource(resources, getlogo())
            }
        } else {
            iconBitmap = BitmapFactory.decodeResource(resources, getlogo())
        }
        return iconBitmap
    }

    /**
     * Compat form of the expanded-text style, used with the NotificationCompat builders below O.
     */
    fun bigtext (title: String?, summary: String?, bigText: String?): NotificationCompat.BigTextStyle {
        return NotificationCompat.BigTextStyle()
            .setBigContentTitle(title)
            .setSummaryText(summary)
            .bigText(bigText)
    }

    /**
     * Platform form of the same style, for Notification.Builder on O and later; the two types
     * cannot be swapped between the two kinds of builder.
     */
    fun bigtext1 (title: String?, summary: String?, bigText: String?): Notification.BigTextStyle {
        return Notification.BigTextStyle()
            .setBigContentTitle(title)
            .setSummaryText(summary)
            .bigText(bigText)
    }

    /**
     * Compat big-picture style; the picture comes from LargeIcon, so it is either the downloaded
     * image or the logo.
     */
    fun bigimg (title: String?, summary: String?, imgg: String): NotificationCompat.BigPictureStyle {
        return NotificationCompat.BigPictureStyle()
            .setBigContentTitle(title)
            .bigPicture(LargeIcon(imgg))
    }

    /**
     * Platform big-picture style; the summary line appears under the picture when the notification
     * is expanded.
     */
    fun bigimg1 (title: String?, summary: String?, imgg: String): Notification.BigPictureStyle {
        return Notification.BigPictureStyle()
            .setBigContentTitle(title)
            .setSummaryText(summary)
            .bigPicture(LargeIcon(imgg))
    }

    /**
     * Builds the tap action that opens activity with titt and msgg as extras. addParentStack
     * places the activity's parents declared in the manifest below it, so Back leads to them. A
     * null activity fails the !! and throws.
     */
    fun resultPendingIntent(titt: String?, msgg: String?, idd: Int, activity: Class<*>?): PendingIntent? {
        val `in` = set_intent(context, idd, titt, msgg, activity)
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addParentStack(activity!!)
        stackBuilder.addNextIntent(`in`)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            // The request code is the current time in milliseconds cut to an Int, since toInt
            // keeps the low 32 bits. Calls a millisecond or more apart therefore get distinct
            // PendingIntents, and one notification's extras do not overwrite another's. Android 12
            // requires a mutability flag, so FLAG_IMMUTABLE is used there; older releases use
            // FLAG_UPDATE_CURRENT.
            stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_IMMUTABLE)
        else
            stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Tap action that opens url in whichever app handles ACTION_VIEW for it, with no parent stack
     * added. It follows the same request-code and flag rules as resultPendingIntent.
     */
    fun resultPendingIntent1(url: String?): PendingIntent? {
        val `in` = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntent(`in`)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_IMMUTABLE)
        else
            stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun set_intent(context: Context?, iddd: Int, titt: String?, msgg: String?, activity: Class<*>?): Intent {
        val `in` = Intent(context, activity)
        // If the target activity is already in the task, the activities above it are finished
        // instead of a second copy being stacked on top.
        `in`.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // These keys are what the receiving activity gets: message, title, the notification id
        // under idd, and Noti_add fixed at 1.
        `in`.putExtra("message", msgg)
        `in`.putExtra("title", titt)
        `in`.putExtra("idd", iddd)
        `in`.putExtra("Noti_add", 1)
        return `in`
    }

    /**
     * Opens activity with the payload from set_intent1 instead of a message, adding the parent
     * stack. It follows the same request-code and flag rules as resultPendingIntent.
     */
    fun resultPendingIntent1(datee: String?, activity: Class<*>?): PendingIntent? {
        val `in` = set_intent1(context, 0, datee, activity)
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addParentStack(activity!!)
        stackBuilder.addNextIntent(`in`)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_IMMUTABLE)
        else
            stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun set_intent1(context: Context?, iddd: Int, datee: String?, activity: Class<*>?): Intent {
        val `in` = Intent(context, activity)
        `in`.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // This intent carries only the type marker "dn" and the datee string under the title key,
        // with no message or id extra.
        `in`.putExtra("type", "dn")
        `in`.putExtra("title", datee)
        return `in`
    }


    /**
     * Single source of the logo drawable, used by the custom views and as the fallback image.
     */
    private fun getlogo() : Int {
        return R.drawable.samayal_logo
    }

}
