/*
 * Runs a login screen for phone and password that can also start WeChat or Weibo login. onCreate
 * registers thirdPartyLoginSubscription with EventBus, and onDestroy unregisters it; it also
 * prefills the fields from Intent extras and wires every button. The submit button shows
 * loadingDialog and, 500 ms later, calls login. The third-party rows call AccountOperation, and
 * the result is handled when a ThirdPartyLoginEvent arrives through the subscription, which calls
 * ThirdLoginOperation.thirdLogin and finishes the screen on success. MoreFun flags hide the
 * third-party rows that are not allowed.
 */
package com.calmevel.yunying.function.login

import android.content.Intent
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
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.MoreFun
import com.calmevel.morefun.account.AccountOperation
import com.calmevel.morefun.account.LoginRegisterOperation
import com.calmevel.morefun.account.OperationListener
import com.calmevel.morefun.account.ThirdLoginOperation
import com.calmevel.moreviewtype.view.MyButton
import com.calmevel.moreviewtype.view.SoleToolbar
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.R

@Suppress("IMPLICIT_CAST_TO_ANY")
class LoginMobileActivity : BaseImplActivity() {

    private var pwd: EditText? = null
    private var mobile: EditText? = null

    /**
     * Sends the two third-party rows to their AccountOperation calls; a click from any other view
     * id does nothing.
     */
    private var clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.login_wx -> AccountOperation.openWeChat(this@LoginMobileActivity)
                R.id.login_wb -> AccountOperation.openWeiBo(this@LoginMobileActivity, false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // thirdPartyLoginSubscription is declared further down, but property initializers run when
        // the object is constructed, before onCreate, so the value registered here is already set.
        EventBus.getDefault().register(thirdPartyLoginSubscription)
        ActivityTask.addActivity(this)
        setContentView(R.layout.activity_login_mobile)
        currentColor()
        val currentBtnBg = currentBtnBg()

        val phoneNum = intent.getStringExtra(Constants.INTENT_PHONE_NUM)
        val phonePwd = intent.getStringExtra(Constants.INTENT_PHONE_PWD)
        loadingDialog.canDismiss(true)

        mobile = findViewById(R.id.login_phone_num)
        pwd = findViewById(R.id.login_phone_pwd)
        val commit = findViewById<MyButton>(R.id.btn_login_submit)
        commit.setBackgroundDrawable(currentBtnBg)

        val myToolbar = findViewById<SoleToolbar>(R.id.toolbar)
        myToolbar.setTitle(R.string.login)
        myToolbar.setNavigationIcon(R.mipmap.icon_back)
        myToolbar.setNavigationOnClickListener { finish() }
        myToolbar.clearBottomSlide()

        val slider = findViewById<View>(R.id.slider)
        val wxLayout = findViewById<RelativeLayout>(R.id.login_wx)
        val wbLayout = findViewById<RelativeLayout>(R.id.login_wb)
        wxLayout.setOnClickListener(clickListener)
        wbLayout.setOnClickListener(clickListener)

        val forgetPwd = findViewById<View>(R.id.login_mobile_find_pwd)
        // Opens AuthCodeActivity in reset mode with reLogin true, so the phone field there stays
        // editable and no countdown starts on open.
        forgetPwd.setOnClickListener {
            val intent = Intent()
            intent.setClass(this@LoginMobileActivity, AuthCodeActivity::class.java)
            intent.putExtra(Constants.INTENT_RESET_PWD, true)
            intent.putExtra(Constants.INTENT_RESET_LOGIN, true)
            intent.putExtra(Constants.INTENT_PHONE_NUM, phoneNum)
            startActivity(intent)
        }

        // The cursor goes to the end of each prefilled field; when both extras are present, focus
        // ends in the password field either way.
        if (!StringUtils.isEmpty(phoneNum)) {
            mobile?.setText(phoneNum)
            mobile?.setSelection(mobile!!.text.length)
            pwd?.requestFocus()
        }

        if (!StringUtils.isEmpty(phonePwd)) {
            pwd?.setText(phonePwd)
            pwd?.setSelection(pwd!!.text.length)
            pwd?.requestFocus()
        }

        commit.setOnClickListener {
            loadingDialog.showDialog()
            Handler().postDelayed({ login() }, 500)
        }

        val layout = findViewById<RelativeLayout>(R.id.wx_wb_layout)
        val allowWbLogin = MoreFun.allowWBLogin
        val allowWxLogin = MoreFun.allowWXLogin

        // Example: if only WeChat is disallowed, its row and the slider are hidden and the Weibo
        // row gains CENTER_IN_PARENT; if both are disallowed, the whole wx_wb_layout is hidden by
        // the check below.
        if (!allowWxLogin) {
            wxLayout.visibility = View.GONE
            slider.visibility = View.GONE
            val param = wbLayout.layoutParams as RelativeLayout.LayoutParams
            param.addRule(RelativeLayout.CENTER_IN_PARENT)
        }

        if (!allowWbLogin) {
            wbLayout.visibility = View.GONE
            slider.visibility = View.GONE
            val param = wxLayout.layoutParams as RelativeLayout.LayoutParams
            param.addRule(RelativeLayout.CENTER_IN_PARENT)
        }

        if (wxLayout.visibility == View.GONE && wbLayout.visibility == View.GONE) {
            layout.visibility = View.GONE
        } else {
            layout.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(thirdPartyLoginSubscription)
    }

    fun login() {
        val phoneNum = mobile?.text.toString()
        // The local name is not yet in scope inside its own initializer, so pwd on the right still
        // refers to the EditText field.
        val pwd = pwd?.text.toString()
        // Input is rejected only when both fields are empty; if only one is empty, it still goes
        // to LoginRegisterOperation.login.
        if (StringUtils.isEmpty(phoneNum) && StringUtils.isEmpty(pwd)) {
            ToastUtil.show(com.calmevel.morecore.R.string.morecore_input_null)
            loadingDialog.dismissDialog()
            return
        }

        val account = Account()
        account.phoneNum = phoneNum
        account.password = pwd
        LoginRegisterOperation.login(account, this@LoginMobileActivity, object : OperationListener {
            // Both callbacks only close the dialog; this screen does not finish itself after a
            // phone login.
            override fun succeed() {
                loadingDialog.dismissDialog()
            }

            override fun failed() {
                loadingDialog.dismissDialog()
            }
        })
    }

    private val thirdPartyLoginSubscription = object : Subscription<ThirdPartyLoginEvent>() {
        override fun handleMessage(event: ThirdPartyLoginEvent) {
            // Events that arrive after the screen has started finishing are ignored, so a later
            // event cannot reopen the dialog.
            if (isFinishing) return
            loadingDialog.showDialog()
            // Waits 500 ms, the same as the submit button; only a successful third-party login
            // closes this screen.
            Handler().postDelayed({ ThirdLoginOperation.thirdLogin(event, this@LoginMobileActivity, object : OperationListener {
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
