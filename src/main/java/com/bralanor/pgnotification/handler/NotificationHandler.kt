/*
 * Turns a push message's string map into a posted Android notification and reports it through
 * broadcasts. buildNotification copies the map's fields into the handler's own state.
 * showNotification then downloads the optional image, creates the channel, builds the tap intent
 * and the swipe broadcast, and posts the notification. The shown broadcast is sent after that.
 * Event intents read landingUrl and campaignInfo from the fields at the moment they are built, so
 * the order of these steps decides which URL they carry. A companion counter gives each post its
 * id, and a companion map keeps each id's priority so later override messages can clear lower
 * ones.
 */
package com.bralanor.pgnotification.handler

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import com.bralanor.pgnotification.NotificationUtil
import com.bralanor.pgnotification.PGNotificationManager
import com.bralanor.pgnotification.configuration.NotificationConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

/**
 * Holds the state of one message. The private helpers read fields that only buildNotification
 * fills, so they mean something only after it has parsed the map.
 */
class NotificationHandler(
        val context: Context,
        private val notificationConfig: NotificationConfig) {

    /**
     * Set in showNotification before cancelOldNotifications and notify use it.
     */
    lateinit var notificationManager: NotificationManager
    private val logTag = "NotificationHandler"
    private var message: String = ""
    private var title: String = ""
    private var imageUrl: String? = null
    private var landingUrl: String? = null
    /**
     * category, priority and override stay 0 when their keys are missing or empty.
     */
    private var category: Int = 0
    private var priority: Int = 0
    /**
     * Stays 1 when pushNtfctnAppType is absent, and is passed to NotificationUtil.getCategoryName
     * for the pn_product_type extra.
     */
    private var pushAppType = 1
    private var override: Int = 0
    private var campaignInfo: String? = null
    private var uiContext: Context = context
    private var bitmap: Bitmap? = null
    private var channelId: String? = null
    private var soundEnabled: Boolean = false
    private var channelDesc: String? = null
    private var data: Map<String, String> = LinkedHashMap()

    companion object {
        // Id for the next post. It starts at 0 and goes up by one for each notification posted by
        // any handler in the process. It is also the swipe PendingIntent's request code.
        var notificationId: Int = 0
        // Shared like the id counter: the service makes a new handler for each message.
        private var notificationTrayMap: HashMap<Int, Int> = HashMap()
    }

    /**
     * Parses the message map into fields, shows the notification, then sends the shown event. Any
     * exception thrown on the way is logged and swallowed, so a bad field means no notification
     * and no shown event, not a crash.
     */
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    fun buildNotification(data: Map<*, *>, notificationId: String?) {
        try {
            // The cast is unchecked. A non-String value surfaces only when it is read as a String,
            // as a ClassCastException that the outer catch handles.
            this.data = (data as Map<String, String>).toMutableMap()
            
            // A non-empty argument replaces the config's id. The config keeps that value after
            // this call.
            if (notificationId != null && notificationId.isNotEmpty()) {
                notificationConfig.notificationId = notificationId
            }
            
            // A non-numeric value throws NumberFormatException here, which skips the rest of the
            // build. The same applies to the other toInt calls below.
            if (this.data.containsKey("priority") && this.data["priority"]!!.isNotEmpty()) this.priority = this.data["priority"]!!.toInt()

            if (this.data.containsKey("pushNtfctnAppType") && this.data["pushNtfctnAppType"]!!.isNotEmpty()) pushAppType = this.data["pushNtfctnAppType"]!!.toInt()

            if (this.data.containsKey("campaignInfo") && this.data["campaignInfo"]!!.isNotEmpty()) {
                this.campaignInfo = this.data["campaignInfo"]
            }

            if (this.data.containsKey("sound") && this.data["sound"]!!.isNotEmpty()) {
                this.data["sound"]!!.toInt()
            }

            // Missing or empty message and title fall back to fixed texts. Image and landing fall
            // back to null.
            this.message = if (this.data.containsKey("message") && this.data["message"]!!.isNotEmpty()) this.data["message"]!! else "default message"
            this.title = if (this.data.containsKey("title") && this.data["title"]!!.isNotEmpty()) this.data["title"]!! else "default title"
            this.imageUrl = if (this.data.containsKey("image") && this.data["image"]!!.isNotEmpty()) this.data["image"] else null
            this.landingUrl = if (this.data.containsKey("landing") && this.data["landing"]!!.isNotEmpty()) this.data["landing"] else null
            this.category = if (this.data.containsKey("category") && this.data["category"]!!.isNotEmpty()) this.data["category"]!!.toInt() else 0
            this.override = if (this.data.containsKey("override") && this.data["override"]!!.isNotEmpty()) this.data["override"]!!.toInt() else 0
            this.channelId = try {
                this.data["channelId"]
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            this.soundEnabled = try {
                // Only "true", in any letter case, gives true. Any other text or a missing key
                // gives false.
                this.data["soundEnabled"]?.toBoolean() ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            this.channelDesc = try {
                this.data["channelDesc"]
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            // The shown event goes out only after the notification is posted, and carries the
            // landing URL as it was before campaignInfo is appended.
            val receivedLandingUrl = landingUrl
            showNotification()
            landingUrl = receivedLandingUrl
            sendShownBroadcast()

            Log.i(logTag, " buildAndShowNotification :: Notification build successfully...")

        } catch (exp: Exception) {
            exp.printStackTrace()
            Log.e(logTag, " buildAndShowNotification :: Got Exception while Building the Notification. Exception is :: ".plus(exp.message))
        }
    }

    private fun sendShownBroadcast() {
        val broadcastIntent = createEventIntent("shown")
        try {
            context.sendBroadcast(broadcastIntent)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Adds FLAG_IMMUTABLE from API 23 on. FLAG_UPDATE_CURRENT makes a PendingIntent with a
     * matching request code take the new extras.
     */
    private fun getPendingIntentFlags():Int{
       return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT.or(PendingIntent.FLAG_IMMUTABLE)

        }else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

    }
    @SuppressLint("LaunchActivityFromNotification", "UnspecifiedImmutableFlag")
    private fun showNotification() {
                // This blocks the calling thread until the download finishes. I/O errors are
                // caught inside, so the notification is then shown without an image.
                loadImage(imageUrl)
                notificationManager = uiContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                createChannel(notificationManager)

                // Explicit intent to the deep-link class. Its extras carry everything the tapped
                // notification needs, because the handler is gone by then.
                val intent = Intent(uiContext, PGNotificationManager.mDeeplinkClass)
                intent.putExtra("pn_campaign_info", campaignInfo)
                intent.putExtra("pn_landing_url", landingUrl)
                intent.putExtra("dl_source_of_invocation", "PN")
                intent.putExtra("notification_id", notificationConfig.notificationId)
                intent.putExtra("pn_category", category)
                intent.putExtra("pn_priority", priority)
                intent.putExtra("pn_override", override)
                intent.putExtra("pn_product_type", NotificationUtil.getCategoryName(pushAppType))

                val eventIntent = createEventIntent("swipe")

                // Built before campaignInfo is appended, so the swipe event carries the raw
                // landing URL. Using the counter as request code keeps each notification's delete
                // intent separate under FLAG_UPDATE_CURRENT.
                val pendingSwipeIntent = PendingIntent.getBroadcast(uiContext, notificationId, eventIntent, getPendingIntentFlags())

                // A null or empty landing URL both give doNothing="true". Only a non-empty one is
                // passed as the "landing" extra.
                if (landingUrl == null) {
                    intent.putExtra("doNothing", "true")
                } else if (landingUrl!!.isNotEmpty()) {
                    intent.putExtra("landing", landingUrl)
                } else {
                    intent.putExtra("doNothing", "true")
                }


                if (notificationConfig.notificationId === "") {
                } else {
                    intent.putExtra("NOTIFICATION_ID", notificationConfig.notificationId)
                }
                // This reassigns the field. The "landing" extra above keeps the URL without
                // campaignInfo, while the intent data carries the appended one; no landing, no data.
                landingUrl = landingUrl?.let { appendCampaignInfo(it) }
                intent.data = landingUrl?.let { Uri.parse(it) }
                intent.action = Intent.ACTION_VIEW
                intent.putExtra("dl_source_of_invocation", "PN")

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

                // The millisecond time cut to its low 32 bits gives the tap PendingIntent a
                // request code that differs between posts. Without this, an older notification's
                // extras would be replaced by the newest ones.
                val rand = System.currentTimeMillis().toInt()
                val pendingIntent = PendingIntent.getActivity(uiContext, rand, intent, getPendingIntentFlags())
                // Uses the same channel id that createChannel registered just before.
                val notificationBuilder = NotificationCompat.Builder(uiContext, channelId ?: notificationConfig.channelId)
                notificationBuilder.setColor(ContextCompat.getColor(context, notificationConfig.smallIconColor))
                notificationBuilder.setContentTitle(title)
                notificationBuilder.setContentText(message)
                notificationBuilder.setAutoCancel(true)
                // maximum priority
                notificationBuilder.setPriority(2)
                notificationBuilder.setDeleteIntent(pendingSwipeIntent)
                notificationBuilder.setVibrate(notificationConfig.vibrationPattern)
                notificationBuilder.setWhen(System.currentTimeMillis())

                // Sound is set only when the message enables it and the config supplies a sound.
                if(soundEnabled==true){
                    notificationConfig.defaultNotificationSound?.let { notificationBuilder.setSound(it) }
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                } else {
                    notificationBuilder.setPriority(NotificationManager.IMPORTANCE_HIGH)
                }

                notificationBuilder.setSmallIcon(notificationConfig.smallIcon)
                notificationBuilder.setTicker(notificationConfig.defaultNotificationMessage)
                // The large icon is always decoded from the config's resource, whether or not an
                // image was downloaded.
                val bmSmall: Bitmap = BitmapFactory.decodeResource(uiContext.resources, notificationConfig.largeIcon)
                notificationBuilder.setLargeIcon(bmSmall)
                // A downloaded bitmap gives the expanded big-picture view. Otherwise the full
                // message is shown as big text.
                @Suppress("DEPRECATION")
                if (bitmap != null) {
                    val bitMapStyle = NotificationCompat.BigPictureStyle()
                    bitMapStyle.bigPicture(bitmap!!)
                    notificationBuilder.setStyle(bitMapStyle)
                } else {
                    val bigTextStyle = NotificationCompat.BigTextStyle()
                    bigTextStyle.bigText(message)
                    notificationBuilder.setStyle(bigTextStyle)
                }

                notificationBuilder.setContentIntent(pendingIntent)

                // Runs before notify, so the new notification is not among those cancelled.
                if (override == 1) {
                    cancelOldNotifications(priority)
                }

                // Posts under the counter's current value, records its priority for later
                // overrides, then moves the counter on.
                notificationManager.notify(notificationId, notificationBuilder.build())
                notificationTrayMap[notificationId] = priority
                notificationId++
    }

    /**
     * Builds the tracking broadcast. "swipe" and "shown" map to their actions, and any other type
     * gets an empty action.
     */
    private fun createEventIntent(eventType: String): Intent {
        val eventIntent = Intent(uiContext, PGNotificationManager.mTrackNotificationClass)
        Log.i(logTag, "tracking" + PGNotificationManager.mTrackNotificationClass.simpleName)
        val action = when (eventType) {
            "swipe" -> "com.bralanor.notificationmodule.SWIPED"
            "shown" -> "com.bralanor.notificationmodule.SHOWN"
            else -> ""
        }
        eventIntent.action = action
        // Without a notification id the intent carries only its action: no id, event type, landing
        // URL or metadata.
        if (notificationConfig.notificationId.isNotEmpty()) {
            Log.i(logTag, "NOTIFICATION_ID in pending".plus(notificationConfig.notificationId))
            eventIntent.putExtra("NOTIFICATION_ID", notificationConfig.notificationId)
            eventIntent.putExtra("EVENT_TYPE", eventType)
            eventIntent.putExtra("pn_landing_url", landingUrl)
            val metaData = NotificationUtil.buildMetaData(landingUrl, campaignInfo, "PN", notificationConfig.notificationId, category, priority, override)
            eventIntent.putExtra("NOTIFICATION_ANALYTICS_METADATA", metaData)
        }
        return eventIntent
    }

    /**
     * Does nothing below API 26, where channels don't exist. A channel's importance and sound are
     * fixed by the system once it has been created, so later messages sharing a channel id can't
     * change them.
     */
    private fun createChannel(notificationManager: NotificationManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        // The channel id is also used as its visible name.
        val notificationChannel = NotificationChannel(channelId?:notificationConfig.channelId,
            channelId?:notificationConfig.channelId, NotificationManager.IMPORTANCE_HIGH)
        notificationChannel.description = channelDesc?:notificationConfig.channelDescription
        if(soundEnabled==true){
            val attributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()

            notificationConfig.defaultNotificationSound?.let { notificationChannel.setSound(it, attributes) }
        }
        notificationManager.createNotificationChannel(notificationChannel)
    }

    /**
     * Fills the bitmap field from an HTTP image and returns a status text that the caller ignores.
     * A null URL, a non-200 reply or an I/O error leaves bitmap unset.
     */
    private fun loadImage(imageUrl: String?): Any {
        var message = ""
        try {
            if (imageUrl != null) {
                val url = URL(imageUrl)
                val connection = url
                        .openConnection() as HttpURLConnection
                try {
                    connection.doInput = true
                    connection.connect()
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val `is` = connection.inputStream
                        // decodeStream returns null for data it can't decode, and the text-style
                        // path is then taken.
                        `is`.use { bitmap = BitmapFactory.decodeStream(it) }
                        message = "Proper url given"
                    } else {
                        message = "Proper url not given"
                    }
                } finally {
                    // Runs on success and on error, so the connection is always released.
                    connection.disconnect()
                }
            } else {
                message = "Image url not provided"
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            message = "Image MalURLException"
        } catch (e: IOException) {
            e.printStackTrace()
            message = "Image IOException"
        }

        return message
    }

    private fun appendCampaignInfo(landingUrl: String?): String? {
        val parsedUri = Uri.parse(landingUrl)
        var nbrdUri: Uri
        if (campaignInfo != null) {
            val queryNames = parsedUri.queryParameterNames
            val builder = Uri.Builder()
            builder.scheme(parsedUri.scheme)
                .authority(parsedUri.authority)
                .path(parsedUri.path)
                .appendQueryParameter("campaignInfo", campaignInfo)

            if (!queryNames.isEmpty()) {
                for (key in queryNames) {
                    // getQueryParameter gives only the first value, so a repeated key keeps one
                    // value.
                    val `val` = parsedUri.getQueryParameter(key)
                    builder.appendQueryParameter(key, `val`)
                }
            }
            nbrdUri = builder.build()
            return nbrdUri.toString()
        }
        return parsedUri.toString()
    }

    /**
     * Cancels every tracked notification whose stored priority is at or below the given one. For
     * example, with the map {0:1, 1:3, 2:2} and priority 2, ids 0 and 2 are cancelled and id 1
     * stays.
     */
    private fun cancelOldNotifications(priority: Int) {
        var tempId: Int
        var tempPri: Int
        var iterator = notificationTrayMap.entries.iterator()
        while (iterator.hasNext()) {
            val curEntry = iterator.next()
            tempId = curEntry.key
            tempPri = curEntry.value
            // The comparison is strict, so a notification of equal priority is replaced.
            if (tempPri > priority) {
                // entries above the given priority stay in the tray
            } else {
                notificationManager.cancel(tempId)
                notificationTrayMap.remove(tempId)
                // the map has changed, so walk it again from the start
                iterator = notificationTrayMap.entries.iterator()
            }
            print("$tempId: ")
            println(tempPri)
        }
    }
}
