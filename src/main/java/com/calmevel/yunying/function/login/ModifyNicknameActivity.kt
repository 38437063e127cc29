/*
 * Finishes a registration by collecting a nickname, an optional cropped avatar and, in the phone
 * flow, a password. The pending RegistrationsRequest and any header URL or phone number come in
 * through the launching intent. onCreate prefills the nickname and avatar from the request's
 * params, and a TextWatcher keeps usernameAvailable in step with the nickname length. Submitting
 * validates locally after a 500 ms delay, then asks LoginRegisterOperation to check the nickname;
 * on success it calls either loadAvatar or userRegister. Both calls receive the shared account and
 * registrationsRequest, and onActivityResult may already have stored cropped avatar bytes in that
 * account.
 */
package com.calmevel.yunying.function.login

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import com.calmevel.morecore.global.ActivityTask
import com.calmevel.morecore.model.Account
import com.calmevel.morecore.network.request.RegistrationsRequest
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.ImageUtil
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.account.LoginRegisterOperation
import com.calmevel.morefun.account.OperationListener
import com.calmevel.moreviewtype.view.MyButton
import com.calmevel.moreviewtype.view.SoleToolbar
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.R
import com.calmevel.yunying.controller.CameraAlbumHelper
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.yalantis.ucrop.UCrop

class ModifyNicknameActivity : BaseImplActivity() {
    private var nickname: EditText? = null
    private var pwd: EditText? = null
    private var avatar: SimpleDraweeView? = null
    private var cameraView: ImageView? = null
    private var pwdLayout: RelativeLayout? = null
    private var lastname: String? = null

    var registrationsRequest: RegistrationsRequest? = null
    var albumHelper: CameraAlbumHelper? = null
    /**
     * Compressed bytes of the last cropped avatar; the same array is also put into account so it
     * travels with the registration calls.
     */
    private var avatarByte: ByteArray? = null
    /**
     * Filled in stages: avatarByte on a successful crop, userName and possibly iconUrl after the
     * nickname check, then passed whole to LoginRegisterOperation.
     */
    val account = Account()

    var check: ImageView? = null
    var headerUrl: String? = null
    /**
     * Only reflects the local length rule (2 to 15 characters) applied by textWatcher, not the
     * server-side nickname check.
     */
    private var usernameAvailable = false
    /**
     * A non-empty value switches the screen to the phone flow: the password row is shown and the
     * avatar comes from headerUrl.
     */
    private var phoneNum: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTask.addActivity(this)
        setContentView(R.layout.activity_modify_nickname)
        currentColor()
        val btnBg = currentBtnBg()
        // The non-null cast throws if the extra is absent or of another type, so the activity
        // needs this extra to start.
        registrationsRequest = intent.getSerializableExtra(Constants.INTENT_REGISTER_TYPE) as RegistrationsRequest
        headerUrl = intent.getStringExtra(Constants.INTENT_HEADER_URL)
        phoneNum = intent.getStringExtra(Constants.INTENT_PHONE_NUM)
        albumHelper = CameraAlbumHelper(this)
        val nickNameTool = findViewById<SoleToolbar>(com.calmevel.moreviewtype.R.id.toolbar)
        nickNameTool.clearBottomSlide()
        nickNameTool.setNavigationIcon(R.mipmap.icon_back)
        nickNameTool.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                finish()
            }
        })
        avatar = findViewById(R.id.activity_modify_nickname_avatar)
        check = findViewById(R.id.nickname_check)
        check!!.setColorFilter(resources.getColor(R.color.light))
        nickname = findViewById(R.id.nickname_username)
        pwd = findViewById(R.id.nickname_pwd)
        cameraView = findViewById(R.id.nickname_camera_image)
        val commit = findViewById<MyButton>(R.id.btn_nickname_submit)

        commit.setBackgroundDrawable(btnBg)
        commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                commit()
            }
        })

        findViewById<View>(R.id.nickname_header).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // Opens the helper's camera/album picker; the chosen image comes back through
                // onActivityResult and is then cropped.
                albumHelper!!.getCameraAlbumImage(300, null)
            }
        })
        if (registrationsRequest != null) {
            // Prefills only the keys present, so a request without "username" leaves the field
            // empty and the watcher marks it unavailable.
            if (registrationsRequest!!.params.containsKey("username")) {
                nickname?.setText(registrationsRequest!!.params["username"])
                nickname?.setSelection(nickname!!.length())
            }
            if (registrationsRequest!!.params.containsKey("avatar_url")) {
                avatar?.setImageURI(registrationsRequest!!.params["avatar_url"])
                // The camera overlay is hidden once an avatar is shown, so it appears only while
                // no picture is set.
                cameraView?.visibility = View.GONE
            }
        }
        // Attached after the prefill, so the setText above does not trigger it; the prefilled name
        // is checked once here, and usernameAvailable then follows later edits.
        nickname?.addTextChangedListener(textWatcher)
        textWatcher.afterTextChanged(nickname!!.text)
        pwdLayout = findViewById(R.id.nickname_pwd_layout)
        // In the phone flow, headerUrl replaces any avatar prefilled from the request params, and
        // focus moves to the password field.
        if (!StringUtils.isEmpty(phoneNum)) {
            avatar?.setImageURI(headerUrl)
            pwdLayout?.setVisibility(View.VISIBLE)
            cameraView?.setVisibility(View.GONE)
            pwd?.requestFocus()
        }
        lastname = nickname!!.text.toString()
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        // Worked cases: "a" (1) turns the icon light and sets false, "ab" (2) turns it to the
        // focus colour and sets true, and 16 characters sets false. An empty field sets false but
        // leaves the icon colour as it was.
        override fun afterTextChanged(editable: Editable) {
            if (editable.length == 0) {
                usernameAvailable = false
            } else if (editable.length < 2) {
                check?.setColorFilter(resources.getColor(R.color.light))
                usernameAvailable = false
            } else if (editable.length > 15) {
                check?.setColorFilter(resources.getColor(R.color.light))
                usernameAvailable = false
            } else {
                check?.setColorFilter(resources.getColor(R.color.focus))
                usernameAvailable = true
            }
        }
    }

    private fun commit() {
        loadingDialog.showDialog()
        // The loading dialog shows right away; every branch below either dismisses it or leaves it
        // to the nickname and registration callbacks to dismiss.
        Handler().postDelayed({
            // Password rules apply only while the password row is visible: it must be non-empty
            // and 6 to 16 characters long, so 5 characters shows pwd_is_less and 17 shows
            // pwd_is_more.
            if (pwdLayout != null && pwdLayout!!.visibility == View.VISIBLE) {
                if (StringUtils.isEmpty(pwd?.text.toString())) {
                    loadingDialog.dismissDialog()
                    ToastUtil.showScrollToast(getString(R.string.pwd_is_empty))
                    return@postDelayed
                } else if (pwd?.text.toString().length < 6) {
                    loadingDialog.dismissDialog()
                    ToastUtil.showScrollToast(getString(R.string.pwd_is_less))
                    return@postDelayed
                } else if (pwd?.text.toString().length > 16) {
                    loadingDialog.dismissDialog()
                    ToastUtil.showScrollToast(getString(R.string.pwd_is_more))
                    return@postDelayed
                }
            }
            // A nickname outside the local length rule never reaches the server; the user gets the
            // limit toast instead.
            if (!usernameAvailable) {
                loadingDialog.dismissDialog()
                startScrollToast()
            } else checkNickname(nickname?.text.toString())
        }, 500)
    }

    private fun checkNickname(nickname: String) {
        // On failure the icon turns light and the flow stops; on success the chosen name is
        // written into account before any registration call.
        LoginRegisterOperation.checkNickname(nickname, object : OperationListener {
            override fun failed() {
                loadingDialog.dismissDialog()
                check?.setColorFilter(resources.getColor(R.color.light))
            }

            override fun succeed() {
                account.userName = nickname
                // In the phone flow the checked password goes out with the registration.
                if (pwdLayout?.visibility == View.VISIBLE) {
                    registrationsRequest?.addParams("password", pwd?.text.toString())
                }
                check?.setColorFilter(resources.getColor(R.color.focus))
                //上传头像数据或者头像URL
                if (!StringUtils.isEmpty(headerUrl)) {
                    account.iconUrl = headerUrl
                    LoginRegisterOperation.loadAvatar(account, registrationsRequest!!, this@ModifyNicknameActivity, object : OperationListener {
                        override fun failed() {
                            loadingDialog.dismissDialog()
                        }

                        override fun succeed() {
                            albumHelper?.clearCache()
                            loadingDialog.dismissDialog()
                        }
                    })
                } else {
                    LoginRegisterOperation.userRegister(account, registrationsRequest!!, this@ModifyNicknameActivity, object : OperationListener {
                        override fun failed() {
                            loadingDialog.dismissDialog()
                        }

                        override fun succeed() {
                            albumHelper?.clearCache()
                            loadingDialog.dismissDialog()
                        }
                    })
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every non-cancelled result is handled here: first the picker request codes from the
        // album helper, then the cropper's own result.
        if (resultCode != Activity.RESULT_CANCELED) {
            // The album helper's request codes; hand the picked image to the cropper
            if (requestCode == CameraAlbumHelper.CAMERA_PICK_WITH_DATA) {
                albumHelper?.startCrop(data, true)
            } else if (requestCode == CameraAlbumHelper.PHOTO_PICKED_WITH_DATA) {
                albumHelper?.startCrop(data, false)
            }
            // Only a successful crop with output data updates the avatar; a missing URI or an
            // empty path leaves the current avatar and bytes unchanged.
            if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                if (data != null) {
                    val resultUri = UCrop.getOutput(data)
                    if (resultUri != null) {
                        val path = resultUri.path
                        if (!StringUtils.isEmpty(path)) {
                            // The crop output is rebuilt as a file URI and evicted from Fresco's
                            // memory and disk caches, so the view reloads the new crop even when
                            // the path was used before.
                            val uri = Uri.parse("file://$path")
                            if (uri != null) {
                                val imagePipeline = Fresco.getImagePipeline()
                                imagePipeline.evictFromMemoryCache(uri)
                                imagePipeline.evictFromDiskCache(uri)
                                imagePipeline.evictFromCache(uri)
                                avatar?.setImageURI(uri)
                                val bitmap = BitmapFactory.decodeFile(uri.path)
                                // The decoded file is compressed into bytes that are sent with the
                                // registration instead of a URL.
                                avatarByte = ImageUtil.compressImage(bitmap, 100)
                                account.avatarByte = avatarByte
                            }
                        }
                    }
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                if (data != null) {
                    UCrop.getError(data)
                    // A crop error only shows a toast; the avatar and the stored bytes keep their
                    // previous values.
                    ToastUtil.show(R.string.cut_photo_error)
                }
            }
        }
    }

    private fun startScrollToast() {
        ToastUtil.showScrollToast(getString(R.string.input_nickname_limit))
    }
}
