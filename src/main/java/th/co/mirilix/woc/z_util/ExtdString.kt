package th.co.mirilix.woc.z_util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import th.co.mirilix.woc.main.AlarmReceiver

/**
 * Declares no members.
 */
class ExtdString

private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

private val ENTITIES = mapOf("amp" to "&", "quot" to "\"", "apos" to "'", "lt" to "<", "gt" to ">", "nbsp" to "\u00a0")

// Lower-case hex MD5 of the text's UTF-8 bytes.
fun md5(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

// "yyyy-MM-dd HH:mm:ss" in the device's time zone; addCurrentTime reads this form back.
fun date(millis: Long): String = SimpleDateFormat(DATE_FORMAT, Locale.US).format(Date(millis))

// Decodes numeric (&#8211; &#x2013;) and the common named (&amp; &quot; ...) entity codes.
fun String.replaceCode(): String =
    Regex("&(#\\d+|#[xX][0-9a-fA-F]+|amp|quot|apos|lt|gt|nbsp);").replace(this) {
        val code = it.groupValues[1]
        val point = when {
            code.startsWith("#x", true) -> code.substring(2).toIntOrNull(16)
            code.startsWith("#") -> code.substring(1).toIntOrNull()
            else -> return@replace ENTITIES.getValue(code)
        }
        if (point != null && Character.isValidCodePoint(point)) String(Character.toChars(point)) else it.value
    }

@JvmName("replaceCodeOf")
fun replaceCode(text: String): String = text.replaceCode()

// "12345" -> "12,345"; text that is not a whole number is returned as it is.
fun String.getFormatNumber(): String = toLongOrNull()?.let { "%,d".format(Locale.US, it) } ?: this

// The text with chars start until end (exclusive) in the given colour.
fun multiColor(text: String, start: Int, end: Int, color: Int): Spannable {
    val spannable = SpannableString(text)
    spannable.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}

/**
 * Sets the expiry notice (AlarmReceiver) at purchaseDate, as made by date(), plus the months.
 * Returns that time in the same form.
 */
fun Context.addCurrentTime(purchaseDate: String, months: Int): String {
    val calendar = Calendar.getInstance()
    calendar.time = SimpleDateFormat(DATE_FORMAT, Locale.US).parse(purchaseDate)!!
    calendar.add(Calendar.MONTH, months)
    val intent = Intent(this, AlarmReceiver::class.java)
    // No FLAG_IMMUTABLE: valid while targetSdkVersion stays below 31
    val pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
    return date(calendar.timeInMillis)
}
