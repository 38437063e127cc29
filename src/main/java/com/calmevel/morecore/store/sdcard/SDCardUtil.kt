/*
 * Creates and returns app-specific folders under the external storage root, and also handles
 * deleting and sizing file trees, compressing image copies, naming uploads, building
 * object-storage URLs, getting file Uris and storing an id string. Most folder getters go through
 * createDir, which makes a missing folder and returns null if it cannot. The two media getters
 * return public folders without creating them. saveUid and getUid share one file in a hidden
 * folder, so a value must be saved before it can be read back.
 */
package com.calmevel.morecore.store.sdcard

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.support.v4.content.FileProvider

import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.MetaData
import com.calmevel.morecore.network.response.STSResponse
import com.calmevel.morecore.utils.ImageUtil
import com.calmevel.morecore.utils.SecurityMD5

import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.math.BigDecimal
import java.util.UUID

object SDCardUtil {

    //删除一个文件或一个目录下的文件，成功返回true，否则返回false
    fun deleteFile(file: File?): Boolean {
        var status = false
        // A null or missing file returns false without touching the disk.
        if (file != null && file.exists()) { // 判断是否存在
            if (file.isFile) { // 如果是文件
                status = file.delete()//删除文件
            } else {
                if (file.isDirectory) { // 如果是目录
                    val files = file.listFiles() // 创建文件数组对象,保存文件
                    // Children are deleted first because a directory can only be removed once
                    // empty. Their results are ignored, so the return value reflects only the
                    // final delete of the top entry.
                    for (tempFile in files!!) { // 遍历目录中的每一个文件
                        deleteFile(tempFile) // 递归删除文件
                    }
                }
                status = file.delete() // 删除目录
            }
        }
        return status
    }

    /**
     * 创建目录
     *
     * @param directory directory
     * @return File
     */
    private fun createDir(directory: String): File? {
        // The argument is a relative path below the external storage root, for example
        // "<package>/Cache/Photo".
        val dir = File(Environment.getExternalStorageDirectory().toString() + File.separator + directory)

        if (!dir.exists()) {
            // mkdirs also creates missing parents. An existing folder is returned as is, and null
            // means only that creation failed.
            if (!dir.mkdirs()) {
                return null
            }
        }
        return dir
    }

    /**
     * 缓存目录
     */
    fun getCache(): File? = createDir(MoreCore.context.packageName + File.separator + "Cache")

    /**
     * 图片存储目录
     */
    fun getSaveImageDir(): File? = createDir(MoreCore.context.packageName + File.separator + "Images")

    /**
     * 消息缓存数据
     */
    fun getMessageCache(): File? = createDir(MoreCore.context.packageName + File.separator + ".messages")

    /**
     * The leading dot gives a hidden folder name, and saveUid and getUid both use it.
     */
    private fun getUuidCache(): File? = createDir(MoreCore.context.packageName + File.separator + ".uuid")

    /**
     * 照片缓存目录
     */
    fun getPhotoCache(): File? = createDir(MoreCore.context.packageName + File.separator + "Cache" + File.separator + "Photo")

    /**
     * 网页缓存目录
     */
    fun getWebCache(): File? = createDir(MoreCore.context.packageName + File.separator + "Cache" + File.separator + "Web")

    /**
     * 判断是否有内存卡
     *
     * @return 是否存在内存卡
     */
    fun SDCardExists(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    fun getUploadTopicImageCache(): File? = createDir(MoreCore.context.packageName + File.separator + "Cache" + File.separator + "TopicImage")

    /**
     * 获取视频保存文件夹
     */
    fun getVideoSaveDir(): File? {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
    }

    /**
     * 获取音频文件保存文件夹
     */
    fun getAudioSaveDir(): File? {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
    }

    /**
     * 获取视频压缩文件夹
     */
    fun getVideoCompressDir(): File? = createDir(MoreCore.context.packageName + File.separator + "Cache" + File.separator + "Video")

    /**
     * Decodes the source near w by h, records the decoded size as strings and writes the
     * compressed bytes to newFile. It returns an empty MetaData when decoding gives no bitmap,
     * with nothing written. It returns null when the source is missing or any step throws.
     */
    fun copyImageFile(oldFile: File, newFile: File, w: Int, h: Int, maxImageSize: Int): MetaData? {
        try {
            if (oldFile.exists()) {
                val bitmap = ImageUtil.loadBitmap(oldFile.absolutePath, w, h)
                val data = MetaData()
                if (bitmap != null) {
                    data.width = bitmap.width.toString()
                    data.height = bitmap.height.toString()
                    val buffer = ImageUtil.compressImage(bitmap, maxImageSize)
                    val fs = FileOutputStream(newFile)
                    fs.write(buffer)
                    fs.flush()
                    fs.close()
                    // The bitmap is recycled only after its bytes are written, since the
                    // compression step still reads it.
                    bitmap.recycle()
                }
                return data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The hash input is the user id, then milliseconds since boot, then a random UUID. Without a
     * user, only time and UUID are hashed, so names stay distinct within the same millisecond.
     */
    fun getUploadFileName(): String = if (GlobalController.userInfo != null) SecurityMD5.ToMD5(GlobalController.userInfo?.id + SystemClock.elapsedRealtime() + UUID.randomUUID().toString()) else SecurityMD5.ToMD5(SystemClock.elapsedRealtime().toString() + UUID.randomUUID().toString())


    /**
     * With no user, the builder appends "null". The random UUID keeps names distinct within one
     * millisecond, and the extension follows the hash.
     */
    fun getUploadFileName(extension: String) = SecurityMD5.ToMD5(StringBuilder().append(GlobalController.userInfo?.id).append(SystemClock.elapsedRealtime()).append(UUID.randomUUID().toString()).toString()) + extension

    //拼接OSS上传后的返回地址
    fun buildUploadImageUrl(response: STSResponse, file: String): String {
        val fileName = File(file)
        // Only the last path segment is kept, so "/x/y/b.png" becomes ".../images/b.png".
        return "https://" + response.oss_bucket_name + ".oss-" + response.oss_area + ".aliyuncs.com" + File.separator + response.oss_dir_name + "/images/" + fileName.name
    }

    //拼接OSS上传后的缩略图返回地址
    fun buildThumbUploadImageUrl(response: STSResponse, file: String): String {
        val fileName = File(file)
        // Only names ending in ".gif" get the query that asks for a jpg rendering. Every other
        // name yields the same URL as buildUploadImageUrl.
        if (file.endsWith(".gif")) {
            return "https://" + response.oss_bucket_name + ".oss-" + response.oss_area + ".aliyuncs.com" + File.separator + response.oss_dir_name + "/images/" + fileName.name + "?x-oss-process=image/format,jpg"
        }
        return "https://" + response.oss_bucket_name + ".oss-" + response.oss_area + ".aliyuncs.com" + File.separator + response.oss_dir_name + "/images/" + fileName.name
    }

    /**
     * 获取本地文件的Uri
     */
    fun getUri(context: Context, file: File): Uri? {
        val fileUri: Uri?
        try {
            // On API 24 and above, a FileProvider Uri is used with the package name as authority.
            // If that call throws, for example for a path outside the provider's configured roots,
            // the method returns null.
            fileUri = if (Build.VERSION.SDK_INT > 23) {
                FileProvider.getUriForFile(context, context.applicationInfo.packageName, file)
            } else {
                Uri.fromFile(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return fileUri
    }

    fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            // Nested folders are summed recursively, and each level catches its own exceptions. A
            // folder whose listing fails counts as 0, so the total can be low rather than failing.
            val fileList = file.listFiles()
            for (i in fileList!!.indices) {
                if (fileList[i].isDirectory) {
                    size += getFolderSize(fileList[i])
                } else {
                    size += fileList[i].length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }


    fun getFormatSize(file: File): String {
        val size = getFolderSize(file)
        // Each unit is tried from bytes upward, one decimal place, half up. For example, 500 bytes
        // gives "500B", and 1536 bytes gives kSize 1.5 and then "1.5KB".
        val kSize = size / 1024.toDouble()
        if (kSize < 1) {
            return "$size" + "B"
        }

        val mSize = kSize / 1024
        if (mSize < 1) {
            val bd = BigDecimal(kSize.toString())
            return bd.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
        }

        val gSize = mSize / 1024
        if (gSize < 1) {
            val bd = BigDecimal(mSize.toString())
            return bd.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
        }


        val tSize = gSize / 1024
        if (tSize < 1) {
            val bd = BigDecimal(gSize.toString())
            return bd.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
        } else {
            val bd = BigDecimal(tSize)
            return bd.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
        }
    }


    fun saveUid(uid: String) {
        val dir = getUuidCache()
        try {
            // If getUuidCache returns null, File(null, name) resolves the name on its own as a
            // relative path.
            val file = File(dir, "spacepushuuid.txt")
            val fw = FileWriter(file)
            // FileWriter truncates, so each call replaces the previous id.
            fw.write(uid)
            fw.flush()
            fw.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getUid(): String {
        val uidFile = File(getUuidCache(), "spacepushuuid.txt")
        // readText decodes as UTF-8 and throws if saveUid never wrote the file, since nothing here
        // catches it.
        return uidFile.readText()
    }
}
