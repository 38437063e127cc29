/*
 * Shows the signed-in user's avatar and phone number from stored user info, and offers two
 * actions: resetting the password in AuthCodeActivity, or changing the phone number through a
 * dialog. The change flow first requests an SMS code for the typed number and then verifies the
 * typed code. Both steps share one Account field, so the number is only set once getPhoneCode has
 * run. A bus subscription registered in onCreate and removed in onDestroy re-runs initView
 * whenever a BindInfoUpdateEvent arrives.
 */
package com.calmevel.yunying.function.login

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.BindInfoUpdateEvent
import com.calmevel.morecore.model.Account
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.account.LoginRegisterOperation
import com.calmevel.morefun.account.OperationListener
import com.calmevel.moreviewtype.view.CountDownTimerUtils
import com.calmevel.moreviewtype.view.MyButton
import com.calmevel.moreviewtype.view.MyTextView
import com.calmevel.moreviewtype.view.SoleToolbar
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.R
import com.facebook.drawee.view.SimpleDraweeView

class MobileSettingActivity : BaseImplActivity() {

    private var avatar: SimpleDraweeView? = null
    private var phoneNum: MyTextView? = null
    /**
     * Shared by getPhoneCode and verifyCode: the number is stored when a code is requested and the
     * code when verifying, so verification uses the last number that passed the empty check.
     */
    private val account = Account()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unbund)
        currentColor()
        val btnBg = currentBtnBg()

        avatar = findViewById(R.id.unbund_my_avatar)
        phoneNum = findViewById(R.id.tv_unbind_phone_num)
        val btn_change: MyButton = findViewById(R.id.btn_change_phone_num)
        val btn_reset: MyButton = findViewById(R.id.btn_change_pwd)

        btn_reset.setBackgroundDrawable(btnBg)
        btn_change.setBackgroundDrawable(btnBg)

        val toolbar: SoleToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar)
        toolbar.setTitle(R.string.action_mobile)
        toolbar.setNavigationIcon(R.mipmap.icon_back)
        toolbar.setNavigationOnClickListener { finish() }

        initView()

        btn_reset.setBackgroundDrawable(btnBg)
        btn_change.setBackgroundDrawable(btnBg)

        btn_reset.setOnClickListener(btnClick)
        btn_change.setOnClickListener(btnClick)

        // Registered only after the views are looked up, because the handler calls initView, which
        // writes to them; onDestroy removes the registration.
        EventBus.getDefault().register(bindInfoUpdateEventSubscription)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(bindInfoUpdateEventSubscription)
    }

    private fun initView() {
        val user = PreferencesStore.getUserInfo()
        if (avatar != null) {
            // The URL is the stored avatar url followed by a resize suffix that StringUtils builds
            // from this view.
            avatar?.setImageURI(user?.avatar?.url + StringUtils.buildImageResize(avatar!!))
        }

        // A missing user sets the text to null, which leaves the field blank.
        phoneNum?.text = user?.phone_number
    }

    internal var btnClick: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_change_pwd -> {
                val intent = Intent()
                intent.setClass(this@MobileSettingActivity, AuthCodeActivity::class.java)
                // Passes the reset flag and the phone number read from preferences at click time
                // as extras.
                intent.putExtra(Constants.INTENT_RESET_PWD, true)
                intent.putExtra(Constants.INTENT_PHONE_NUM, PreferencesStore.getUserInfo()?.phone_number)
                startActivity(intent)
            }
            R.id.btn_change_phone_num -> changeMobileDialog()
            else -> { }
        }
    }

    /**
     * 更换手机号对话框
     */
    private fun changeMobileDialog() {
        val dialogView = layoutInflater.inflate(R.layout.layout_bind_mobile, null)
        val bind_phone: EditText = dialogView.findViewById(R.id.bind_phone)
        val bind_phone_code: EditText = dialogView.findViewById(R.id.bind_phone_code)
        val layout_password: FrameLayout = dialogView.findViewById(R.id.layout_password)
        val bind_phone_code_btn: MyTextView = dialogView.findViewById(R.id.bind_phone_code_btn)

        // Only the number and the code are collected here, so the password row is hidden.
        layout_password.visibility = View.GONE

        // The number is read when the button is tapped, not when the dialog opens.
        bind_phone_code_btn.setOnClickListener { getPhoneCode(bind_phone.text.toString(), bind_phone_code_btn) }

        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.action_update_phone)
        builder.setView(dialogView)
        // The number sent is account.phoneNum from the last code request, not the field's current
        // text; if no code was requested, it keeps Account's default value.
        builder.setPositiveButton(R.string.sure) { dialog, which -> verifyCode(bind_phone_code.text.toString()) }
        builder.setNegativeButton(R.string.back) { dialog, which -> }
        builder.show()
    }

    /**
     * 获取短信验证码
     */
    private fun getPhoneCode(phoneNum: String, tv: MyTextView) {
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtil.show(R.string.phone_is_empty)
        } else {
            account.phoneNum = phoneNum
            LoginRegisterOperation.getAuthCode(account, Constants.CODE_ACTION_CHANGE_MOBILE, object : OperationListener {
                override fun failed() {
                }

                override fun succeed() {
                    // Runs only after a successful request: the countdown is 60000 ms long with a
                    // 1000 ms step, so there are 60 one-second ticks. On failure the button stays
                    // as it was.
                    CountDownTimerUtils(tv, 60000, 1000, R.color.focus).start()
                }
            })
        }
    }


    /**
     * 更换手机的验证
     */
    private fun verifyCode(code: String) {
        account.authCode = code
        // The activity is passed in as a context. Both callbacks are empty, so this screen
        // refreshes only when a BindInfoUpdateEvent arrives.
        LoginRegisterOperation.verifyCode(account, Constants.CODE_ACTION_CHANGE_MOBILE, this@MobileSettingActivity, object : OperationListener {
            override fun failed() {
            }

            override fun succeed() {
            }
        })
    }

    /**
     * 绑定信息更新后刷新界面
     */
    internal var bindInfoUpdateEventSubscription: Subscription<BindInfoUpdateEvent> = object : Subscription<BindInfoUpdateEvent>() {
        // Re-reads the stored user info, so the avatar and number reflect the new binding.
        override fun handleMessage(event: BindInfoUpdateEvent) {
            initView()
        }
    }
}
