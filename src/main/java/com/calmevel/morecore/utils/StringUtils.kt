/*
 * Turns timestamps, counts and chat text into display strings, HTML and styled spans. Relative
 * times and ban durations take their labels from MoreCore.context resources, so that context must
 * be ready before those calls. Mentions are stored as @[id:name] (built by AtFormat). AtParse
 * collapses them to @name, and textFormat then attaches clickable URL and mention spans using the
 * shared regex fields. strToLink and atSpan produce HTML anchors instead, and strToLink escapes
 * the text first with escapeHtmlString. Span clicks start activities through action strings built
 * from MoreCore's application id.
 */
package com.calmevel.morecore.utils

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.R
import com.calmevel.morecore.network.NetworkController
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern

object StringUtils {
    /**
     * Matches a plain mention, as left by AtParse: @ followed by CJK characters, word characters
     * or hyphens.
     */
    private val AT_NAME = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+")
    /**
     * Matches the stored mention form @[id:name] that AtFormat writes, with a 32-character id
     * before the colon.
     */
    private val AT_PATTERN = Pattern.compile("@\\[[A-za-z0-9]{32}:[A-Za-z0-9_\\-\\u4e00-\\u9fa5]+\\]")
    private val PHONE_NUM = Pattern.compile("(\\+?( |-|\\.)?\\d{1,2}( |-|\\.)?)?(\\(?\\d{3}\\)?|\\d{3})( |-|\\.)?(\\d{3}( |-|\\.)?\\d{4})")
    private val URL_PATTERN = Pattern.compile("[(http(s)?):\\/\\/(www\\.)?a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)")

    /**
     * 判断字符串是否为空
     */
    fun isEmpty(src: String?): Boolean {
        return TextUtils.isEmpty(src)
    }

    //时间比较
    fun compTime(comp: Long): String {
        // secondDiff is the exact elapsed time, while dayDiff below counts calendar days; the day
        // labels use dayDiff, and the hour, minute and second labels use secondDiff.
        val now = Calendar.getInstance()
        val before = Calendar.getInstance()
        now.timeInMillis = System.currentTimeMillis()
        before.timeInMillis = comp
        val secondDiff = (now.time.time - before.time.time) / 1000
        now[Calendar.HOUR_OF_DAY] = 0
        now[Calendar.MINUTE] = 0
        now[Calendar.SECOND] = 0
        now[Calendar.MILLISECOND] = 0
        before[Calendar.HOUR_OF_DAY] = 0
        before[Calendar.MINUTE] = 0
        before[Calendar.SECOND] = 0
        before[Calendar.MILLISECOND] = 0
        // Both calendars were cut to midnight, so this counts whole calendar days in seconds:
        // 23:50 yesterday to 00:10 today gives 86400 here but only 1200 in secondDiff, which falls
        // through to "20" minutes.
        val dayDiff = (now.time.time - before.time.time) / 1000
        val result: String
        // dayDiff is a multiple of 86400 apart from daylight-saving shifts, so this branch means 8
        // or more calendar days back; 10 days gives 864000 and a date such as 3/5, with the year
        // prefixed only when it differs from the current year.
        if (dayDiff > 604800) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = comp
            result = if (calendar[Calendar.YEAR] != now[Calendar.YEAR]) {
                calendar[Calendar.YEAR].toString() + "/" + (calendar[Calendar.MONTH] + 1).toString() + "/" + calendar[Calendar.DAY_OF_MONTH].toString()
            } else {
                (calendar[Calendar.MONTH] + 1).toString() + "/" + calendar[Calendar.DAY_OF_MONTH].toString()
            }
        } else if (dayDiff > 518400) {
            result = MoreCore.context.getString(R.string.morecore_seven_days_ago)
        } else if (dayDiff > 432000) {
            result = MoreCore.context.getString(R.string.morecore_six_days_ago)
        } else if (dayDiff > 345600) {
            result = MoreCore.context.getString(R.string.morecore_five_days_ago)
        } else if (dayDiff > 259200) {
            result = MoreCore.context.getString(R.string.morecore_four_days_ago)
        } else if (dayDiff > 172800) {
            result = MoreCore.context.getString(R.string.morecore_three_days_ago)
        } else if (dayDiff > 86400) {
            result = MoreCore.context.getString(R.string.morecore_two_days_ago)
        } else if (secondDiff > 86400) {
            // Reached only when dayDiff is 0 or 86400; a time on the previous day that is more
            // than 24 hours old gets the one-day label, while a newer one falls through to hours.
            result = MoreCore.context.getString(R.string.morecore_one_days_ago)
        } else {
            // secondDiff is at most 86400 here, so hours runs from 0 to 24; 5400 seconds gives "1"
            // plus the hour label.
            val hours = (secondDiff / 3600).toInt()
            if (hours > 0) {
                result = hours.toString() + MoreCore.context.getString(R.string.morecore_hour_ago)
            } else {
                val minutes = (secondDiff / 60).toInt()
                if (minutes > 0) {
                    result = minutes.toString() + MoreCore.context.getString(R.string.morecore_minute)
                } else {
                    if (secondDiff > 0) {
                        result = secondDiff.toString() + MoreCore.context.getString(R.string.morecore_second)
                    } else {
                        // Zero or negative differences, meaning the timestamp is now or in the
                        // future, get the soon label.
                        result = MoreCore.context.getString(R.string.morecore_soon)
                    }
                }
            }
        }
        return result
    }


    //禁言时间比较
    fun compTime(comp: Long, anchor: Long): String {
        // Maps the gap from anchor to comp, in seconds, onto ban-length labels: 10800 seconds (3
        // hours) is at least 7200, so it gives the one-day label; more than 691200 or not positive
        // gives forever.
        val now = Calendar.getInstance()
        now.timeInMillis = anchor
        val diff = (comp - anchor) / 1000
        val result: String
        if (diff > 691200) {
            result = MoreCore.context.getString(R.string.morecore_forever)
        } else if (diff > 172800) {
            result = MoreCore.context.getString(R.string.morecore_seven_day)
        } else if (diff >= 7200) {
            result = MoreCore.context.getString(R.string.morecore_one_day)
        } else if (diff > 0) {
            result = MoreCore.context.getString(R.string.morecore_one_hour)
        } else {
            result = MoreCore.context.getString(R.string.morecore_forever)
        }

        return result

    }

    fun getFromAssets(context: Context, fileName: String): String {
        var result = ""
        try {
            // readLines drops line terminators, so lines are joined with no newline between them;
            // any exception is swallowed and whatever was read so far, possibly "", is returned.
            val inputReader = InputStreamReader(context.resources.assets.open(fileName))
            val bufReader = BufferedReader(inputReader)
            bufReader.readLines().forEach {
                result += it
            }
            bufReader.close()
            inputReader.close()
        } catch (e: Exception) {
        }
        return result
    }

    //集合数字
    fun collapseNum(num: Int): String {
        // 10000 gives "9999+"; 9999 and below, negatives included, are printed as they are.
        return if (num > 9999) "9999+" else num.toString()
    }

    /**
     * 显示数字
     */
    fun readNum(num: Int): String {
        val result: String
        // 100 gives "99+"; 99 and below are printed as they are.
        if (num > 99) {
            result = "99+"
        } else {
            result = num.toString()
        }
        return result
    }


    fun inStringArray(list: List<String>, element: String): Boolean {
        return list.contains(element)
    }

    fun getSearchText(context: Context, text: String): SpannableString {

        // Only the first <em>…</em> pair is used to pick the keyword; the search for the closing
        // tag starts at the opening tag.
        val indexStart = text.indexOf("<em>", 0, false)
        val indexEnd = text.indexOf("</em>", indexStart, false)

        val ss: SpannableString
        if (indexStart != -1 && indexEnd != -1) {
            val resColor = context.resources.getColor(R.color.focus)
            val keyword = text.substring(indexStart + 4, indexEnd)
            // 关键字按字面匹配
            val keywordPattern = Pattern.compile(Pattern.quote(keyword))

            // All wrapped copies of the keyword lose their tags, and then every occurrence is
            // colored, including ones never wrapped: "a <em>cat</em> cat" becomes "a cat cat" with
            // both words highlighted.
            val str = text.replace("<em>" + keyword + "</em>", keyword)
            ss = SpannableString(str)
            val tag = keywordPattern.matcher(ss)
            while (tag.find()) {
                val tagMatch = tag.group()
                val start = tag.start()
                ss.setSpan(ForegroundColorSpan(resColor), start, start + tagMatch.length, Spannable.SPAN_MARK_MARK)
            }
        } else {
            ss = SpannableString(text)
        }
        return ss
    }

    fun escapeHtmlString(src: String): String {
        val result = StringBuilder()

        // Only &, <, > and " are replaced; & is handled in the same pass, so text that already
        // holds &lt; becomes &amp;lt;.
        val cs = src.toCharArray()
        for (c in cs) {
            when (c) {
                '&' -> result.append("&amp;")
                '<' -> result.append("&lt;")
                '>' -> result.append("&gt;")
                '"' -> result.append("&quot;")
                else -> result.append(c)
            }
        }
        // Runs after escaping so the inserted <br> is not escaped; "a<b\n" becomes "a&lt;b<br>".
        return result.toString().replace("\n", "<br>")
    }

    fun copy(content: String, context: Context) {
        // 得到剪贴板管理器
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Trimming with it <= ' ' strips spaces and control characters from both ends before the
        // text goes on the clipboard.
        cmb.text = content.trim { it <= ' ' }
    }

    //将链接转换为html的a标签
    fun strToLink(str: String): String {
        val matcher = URL_PATTERN.matcher(str)
        var escapeHtmlString = escapeHtmlString(str)
        val urls = HashSet<String>()
        while (matcher.find()) {
            val urlString = matcher.group()
            if (!urls.add(urlString)) {
                continue
            }
            val schemeUrl = if (!urlString.startsWith("http")) "http://$urlString" else urlString
            val aHtml = "<a href=\"$schemeUrl\">$urlString</a>"
            val escapeHtmlUrl = escapeHtmlString(urlString)
            // The match was found in the raw string but is replaced in the escaped one, so it is
            // escaped first to line up; replace changes every copy, which is why a match
            // already replaced is skipped.
            escapeHtmlString = escapeHtmlString.replace(escapeHtmlUrl, aHtml)
        }
        return escapeHtmlString
    }

    //将@转换为html的a标签
    fun atSpan(str: String): String {
        // Reassigning str does not change the matcher, which keeps scanning the original text.
        var str = str
        val at = AT_PATTERN.matcher(str)
        while (at.find()) {
            val atStr = at.group()
            val aHtml = "<a href=\"http://$atStr\">$atStr</a>"
            str = str.replace(atStr, aHtml)
        }
        return str
    }

    fun textFormat(str: String): SpannableString {
        // Mentions are collapsed first so the visible text reads @name; setSpan does not change
        // the text, so both matchers see the same characters.
        val x = if (str.contains("@")) AtParse(str) else str
        val spannable = SpannableString(x)
        val urlMatcher = URL_PATTERN.matcher(spannable)
        
        val at = AT_NAME.matcher(spannable)
        while (urlMatcher.find()) {
            val url = urlMatcher.group()
            val clickUrl = if (!url.startsWith("http")) "http://$url" else url
            val start = urlMatcher.start()
            spannable.setSpan(MyURLSpan(clickUrl), start, start + url.length, Spannable.SPAN_MARK_MARK)
            
        }
        while (at.find()) {
            val atUserName = at.group()
            val start = at.start()
            spannable.setSpan(MyAtSpan(atUserName), start, start + atUserName.length, Spannable.SPAN_MARK_MARK)
        }
        return spannable
    }

    fun textFormatNoti(str: String): SpannableString {
        // Collapses mentions like textFormat, but only grays the whole text and adds no clickable
        // spans.
        val x = if (str.contains("@")) AtParse(str) else str
        val spannable = SpannableString(x)
        spannable.setSpan(ForegroundColorSpan(MoreCore.context.resources.getColor(R.color.morecore_gray)), 0, spannable.length, Spannable.SPAN_MARK_MARK)
        return spannable
    }

    fun AtParse(str: String): String {
        var str = str
        val at = AT_PATTERN.matcher(str)
        while (at.find()) {
            val atStr = at.group()
            // The name runs from just after the first colon up to the closing bracket, so
            // @[<id>:Tom] becomes @Tom; mentions that do not match AT_PATTERN stay unchanged.
            val i = atStr.indexOf(":", 0, false) + 1
            val atFormat = atStr.substring(i, atStr.length - 1)
            str = str.replace(atStr, "@$atFormat")
        }
        return str
    }

    //返回@符号加名字的样式
    fun AtFormat(name: String, userId: String): String {
        //@[userId:nickname]空格
        return " @[$userId:$name]"
    }

    /**
     * 返回禁言时间
     */
    fun bannedTime(ms: Long?): String {
        // A null argument throws from !!; the value is multiplied by 1000 before formatting, so it
        // is read as seconds, in the default locale and time zone.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = ms!!

        val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return format.format(Date(ms * 1000))
    }

    /**
     * 返回发送消息的时间
     */
    fun sendTime(ms: Long?): String {
        // Unlike bannedTime, the value is formatted as milliseconds directly; null throws from !!.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = ms!!
        val format: SimpleDateFormat = SimpleDateFormat("MM/dd HH:mm")
        return format.format(Date(ms))
    }


    //check链接是否是http
    fun checkUrl(url: String): Boolean {
        val http = url.startsWith("http://")
        val https = url.startsWith("https://")
        return http || https
    }

    //判断禁言是否已经结束
    fun isExpired(bannedTime: Long, currentTime: Long): Boolean {
        // after is strict, so equal times count as not expired.
        val expiredCalendar = Calendar.getInstance()
        expiredCalendar.timeInMillis = bannedTime
        val nowCalendar = Calendar.getInstance()
        nowCalendar.timeInMillis = currentTime
        return nowCalendar.after(expiredCalendar)
    }

    fun isExpired(expiredTime: String): Boolean {
        var expiredCalendar: Calendar? = null
        var nowCalendar: Calendar? = null
        val expiredDate : Date?

        try {
            // 'Z' is matched as a literal, so the text is parsed in the default time zone and then
            // shifted by 8 hours before comparison; on a ParseException the stack trace is printed
            // and the final !! throws NullPointerException.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            expiredDate  = sdf.parse(expiredTime)
            expiredCalendar = Calendar.getInstance()
            expiredCalendar!!.time = expiredDate
            expiredCalendar.add(Calendar.HOUR_OF_DAY,8)
            nowCalendar = Calendar.getInstance()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return nowCalendar!!.after(expiredCalendar)
    }


    /**
     * 判断是否是手机号
     */
    fun isTruePhoneNum(phoneNum: String): Boolean {
        // find accepts a phone-shaped substring anywhere, so "call 555-123-4567 now" returns true.
        val m = PHONE_NUM.matcher(phoneNum)
        return m.find()
    }

    /**
     * 判断字节长度
     */
    fun textLength(content: String): Int {
        var length: Int
        try {
            // Counts GB2312 bytes, where a Chinese character takes two bytes and ASCII takes one:
            // "ab中" gives 4.
            val charset = Charset.forName("gb2312")
            val bt = content.toByteArray(charset)
            length = bt.size
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            length = 0
        }
        return length
    }

    /**
     * 計算圖片縮放url
     */
    fun buildImageResize(view: View): String {
        // Width and height come straight from the layout params; 200 by 100 gives
        // "...w_200,h_100".
        val params = view.layoutParams
        return "?x-oss-process=image/resize,m_fill,w_${params.width},h_${params.height}"
    }

    private fun getHost(url: String?): String {
        if(url != null) {
            if (url.trim { it <= ' ' } != "") {
                var host: String = ""
                val p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+")
                var matcher: Matcher = p.matcher(url)
                if (matcher.find()) {
                    host = matcher.group()
                }
                return host
            }
        }
        return ""
    }

    /**
     * Check if two dates are of same day,month,year
     */
    fun sameDate(newCal: Calendar, oldTs: String): Boolean {
        val oldCal = Calendar.getInstance()
        oldCal.timeInMillis = (oldTs.toDouble() * 1000).toLong()

        return newCal.get(Calendar.MONTH) == oldCal.get(Calendar.MONTH)
                && newCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)
                && newCal.get(Calendar.DATE) == oldCal.get(Calendar.DATE)
    }
    //用户权限的逻辑
    fun compUserBadge(badge: Int): String {
        // With two or more binary digits, only bit 1 decides: 2 ("10") and 3 ("11") give admin,
        // while 4 ("100") gives moderator. A single digit gives moderator for 1 and "" for 0.
        val str = Integer.toBinaryString(badge)
        val len = str.length
        if (len <= 0) return ""
        if (len >= 2){
            val userBadge = str.substring(len - 2, len)
            return if (userBadge[0] == '1') {
                Constants.USER_BADGE_ADMIN
            } else {
                Constants.USER_BADGE_MODERATOR
            }
        } else {
            return if (str[0] == '1')
                Constants.USER_BADGE_MODERATOR
            else ""
        }

    }

    /**
     * 对url做点击的处理
     */

    private class MyURLSpan(private val mUrl: String) : ClickableSpan() {

        /**
         * super is not called, so ClickableSpan's own link color and underline are not applied;
         * only this color is set.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#3897F0")
        }

        override fun onClick(widget: View) {

            // Links that start with the share-post prefix open the topic screen, with the rest of
            // the URL as the topic id; all other links open the web view. NEW_TASK lets
            // startActivity work from a non-Activity context.
            if (mUrl.startsWith(NetworkController.getSharePostUrl())){
                var id = mUrl.replace(NetworkController.getSharePostUrl(),"")
                val intent = Intent()
                intent.action = MoreCore.getApplicationId() + ".ui.home.TopicDetailActivity"
                intent.putExtra(Constants.INTENT_TOPIC_ID, id)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                MoreCore.context.startActivity(intent)
            }else {
                val intent = Intent()
                intent.action = MoreCore.getApplicationId() + ".function.web.WebViewActivity"
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra(Constants.INTENT_WEB_URL, mUrl)
                MoreCore.context.startActivity(intent)
            }
        }
    }

    /**
     * 对@进行处理
     */
    private class MyAtSpan(private val mName: String) : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#3897F0")
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            if (mName.length>2){
                val intent = Intent()
                intent.action = MoreCore.getApplicationId() + ".ui.me.MyProfileActivity"
                intent.putExtra(Constants.INTENT_USERNAME, mName.substring(1))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                MoreCore.context.startActivity(intent)
            }
        }
    }

}
