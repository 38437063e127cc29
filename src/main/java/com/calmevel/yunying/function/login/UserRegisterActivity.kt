/*
 * Registration screen that checks a phone number and a 6 to 16 character password, asks the server
 * for a registration auth code, and on success opens AuthCodeActivity with the phone, password and
 * invitation code. It also shows WeChat and Weibo sign-in buttons, each hidden when its MoreFun
 * flag is off. From onCreate until onDestroy the activity listens on the EventBus for
 * ThirdPartyLoginEvent. Each event gets the invitation code added, a loading dialog is shown, and
 * the third-party login runs after a half-second delay, closing the screen if it succeeds.
 */
package com.calmevel.yunying.function.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.ThirdPartyLoginEvent
import com.calmevel.morecore.global.ActivityTask
import com.calmevel.morecore.model.Account
import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.MoreFun
import com.calmevel.morefun.account.AccountOperation
import com.calmevel.morefun.account.LoginRegisterOperation
import com.calmevel.morefun.account.OperationListener
import com.calmevel.morefun.account.ThirdLoginOperation
import com.calmevel.moreviewtype.MoreViewType
import com.calmevel.moreviewtype.view.MyButton
import com.calmevel.moreviewtype.view.MyTextView
import com.calmevel.moreviewtype.view.SoleToolbar
import com.calmevel.moreviewtype.view.customtab.WebViewCallback
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.R

class UserRegisterActivity : BaseImplActivity() {
    private var etPhone: EditText? = null
    private var etPwd: EditText? = null
    /**
     * Kept for the whole screen; only phoneNum is set on it, just before each auth-code request.
     */
    private val account = Account()
    /**
     * Read from the launching intent and may be null. It is passed on both to AuthCodeActivity and
     * to every third-party login event.
     */
    private var invitationCode: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Registered before the views exist and removed in onDestroy. Events that arrive while the
        // activity is finishing are dropped by the handler below.
        EventBus.getDefault().register(thirdPartyLoginSubscription)


        ActivityTask.addActivity(this)
        setContentView(R.layout.activity_user_register)

        val color = currentColor()
        val bgDrawable = currentBtnBg()
        val phoneNum = intent.getStringExtra(Constants.INTENT_PHONE_NUM)
        loadingDialog.canDismiss(true)

        invitationCode = intent.getStringExtra(Constants.INTENT_INVITATION)

        val btnSubmit = findViewById<MyButton>(R.id.btn_register_submit)

        btnSubmit.setBackgroundDrawable(bgDrawable)
        etPhone = findViewById(R.id.register_phone_num)
        etPwd = findViewById(R.id.register_phone_pwd)
        val serviceInfo = findViewById<MyTextView>(R.id.service_agreement)
        serviceInfo.setTextColor(color)
        serviceInfo.setOnClickListener {
            val url = NetworkController.privacyUrl
            MoreViewType.customTab?.launchUrl(Uri.parse(url),
                    WebViewCallback())
        }

        val toolbar = findViewById<SoleToolbar>(com.calmevel.moreviewtype.R.id.toolbar)
        toolbar.clearBottomSlide()
        toolbar.setTitle(R.string.register)
        toolbar.setNavigationIcon(R.mipmap.icon_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // A phone number passed in the intent is prefilled with the cursor at its end, and focus
        // moves to the password so the user can type it straight away.
        if (!StringUtils.isEmpty(phoneNum)) {
            etPhone?.setText(phoneNum)
            etPhone?.setSelection(etPhone!!.text.length)

            etPwd?.requestFocus()
        }

        btnSubmit.setOnClickListener {
            startCheckCode()
        }

        val rl = findViewById<RelativeLayout>(R.id.wx_wb_layout)
        val wxLayout = findViewById<RelativeLayout>(R.id.login_wx)
        val wbLayout = findViewById<RelativeLayout>(R.id.login_wb)
        val slider = findViewById<View>(R.id.slider)

        wxLayout.setOnClickListener(clickListener)
        wbLayout.setOnClickListener(clickListener)

        val allowWbLogin = MoreFun.allowWBLogin
        val allowWxLogin = MoreFun.allowWXLogin

        // Hiding one provider also hides the divider and centres the other button. For example,
        // with only WeChat disabled, the Weibo layout ends up centred alone.
        if (!allowWxLogin) {
            wxLayout.visibility = View.GONE
            slider.visibility = View.GONE

            val params = wbLayout.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
        }

        if (!allowWbLogin) {
            wbLayout.visibility = View.GONE
            slider.visibility = View.GONE
            val params = wxLayout.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
        }

        // When both providers are disabled the whole row is removed; otherwise it stays visible.
        if (wxLayout.visibility == View.GONE && wbLayout.visibility == View.GONE) {
            rl.visibility = View.GONE
        } else {
            rl.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the subscription is not kept after the
        // activity is gone.
        EventBus.getDefault().unregister(thirdPartyLoginSubscription)
    }

    private fun startCheckCode() {
        // Checks run in order and stop at the first failure with a toast: phone format, empty
        // password, fewer than 6 characters, more than 16. A 5-character password gets
        // pwd_is_less, 17 characters gets pwd_is_more, and 6 or 16 characters pass.
        if (!StringUtils.isTruePhoneNum(etPhone?.text.toString())) {
            ToastUtil.show(R.string.phone_is_error)
            return
        }

        if (StringUtils.isEmpty(etPwd?.text.toString())) {
            ToastUtil.show(R.string.pwd_is_empty)
            return
        } else if (etPwd?.text.toString().length < 6) {
            ToastUtil.show(R.string.pwd_is_less)
            return
        } else if (etPwd?.text.toString().length > 16) {
            ToastUtil.show(R.string.pwd_is_more)
            return
        }
        getAuthCode()
    }

    private fun getAuthCode() {
        val phoneNum = etPhone!!.text.toString()
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtil.show(R.string.phone_is_empty)
        } else {
            account.phoneNum = phoneNum
            // The success callback reads the text fields again when it runs, so AuthCodeActivity
            // receives whatever the fields hold at that moment. A failure leaves the screen
            // unchanged.
            LoginRegisterOperation.getAuthCode(account,
                    Constants.CODE_ACTION_REGISTER, object : OperationListener {
                override fun succeed() {
                    val intent = Intent()
                    intent.setClass(this@UserRegisterActivity, AuthCodeActivity::class.java)
                    intent.putExtra(Constants.INTENT_PHONE_NUM, etPhone?.text.toString())
                    intent.putExtra(Constants.INTENT_PHONE_PWD, etPwd?.text.toString())
                    intent.putExtra(Constants.INTENT_INVITATION, invitationCode)
                    startActivity(intent)
                }

                override fun failed() {}
            })
        }
    }



    /**
     * One listener serves both provider layouts and picks the action by the clicked view's id.
     */
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.login_wx -> {
                AccountOperation.openWeChat(this)
            }

            R.id.login_wb -> AccountOperation.openWeiBo(this, false)
        }
    }


    private val thirdPartyLoginSubscription: Subscription<ThirdPartyLoginEvent> = object : Subscription<ThirdPartyLoginEvent>() {
        override fun handleMessage(event: ThirdPartyLoginEvent) {
            // Ignores events once the activity is finishing, so no dialog or login is started for
            // a closing screen.
            if (isFinishing) {
                return
            }

            loadingDialog.showDialog()
            // Writes into the event object itself, so the invitation code travels with it into
            // thirdLogin.
            event.invitationCode = invitationCode

            // Runs the login 500 ms later through a Handler bound to the current thread's Looper.
            // Both callbacks dismiss the dialog, and only success closes the screen.
            Handler().postDelayed({
                ThirdLoginOperation.thirdLogin(event, this@UserRegisterActivity, object : OperationListener {
                    override fun succeed() {
                        loadingDialog.dismissDialog()

                        finish()
                    }

                    override fun failed() {

                        loadingDialog.dismissDialog()
                    }
                })
            }, 500)
        }

    }
}
