/*
 * Runs a phone-verification screen that requests a code for the typed number and then submits it,
 * either to register or to reset a password. onCreate reads the Intent extras into fields and sets
 * up the views. getAuthCode sends the typed number with an action chosen by resetPwd, and restarts
 * the countdown on success. The submit button shows loadingDialog and, 500 ms later, calls
 * verifyCode, which fills the shared account and sends it with the same action. Both requests
 * write into the one Account instance.
 */
package com.calmevel.yunying.function.login

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import com.calmevel.morecore.global.ActivityTask
import com.calmevel.morecore.model.Account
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

class AuthCodeActivity : BaseImplActivity() {

    /**
     * Chooses CODE_ACTION_RESET_PASSWORD over CODE_ACTION_REGISTER in both requests; when false,
     * onCreate also starts the countdown at once.
     */
    private var resetPwd: Boolean = false
    private var phoneNum: String? = null
    private var pwd: String? = null
    private var invitationCode: String? = null


    private var etPhone: EditText? = null
    private var etCode: EditText? = null
    private var authCodeText: MyTextView? = null

    private var mCountDownTimerUtils: CountDownTimerUtils? = null
    /**
     * One instance shared by getAuthCode and verifyCode; getAuthCode sets only phoneNum, while
     * verifyCode overwrites phoneNum, invitationCode, authCode and password.
     */
    private val account = Account()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTask.addActivity(this)
        setContentView(R.layout.activity_auth_code)
        currentColor()
        val currentBtnBg = currentBtnBg()

        // reLogin is read only in reset mode, where true keeps the phone field editable even when
        // a number was passed in.
        resetPwd = intent.getBooleanExtra(Constants.INTENT_RESET_PWD, false)
        val reLogin = intent.getBooleanExtra(Constants.INTENT_RESET_LOGIN, false)
        phoneNum = intent.getStringExtra(Constants.INTENT_PHONE_NUM)
        pwd = intent.getStringExtra(Constants.INTENT_PHONE_PWD)
        invitationCode = intent.getStringExtra(Constants.INTENT_INVITATION)

        val myToolbar = findViewById<SoleToolbar>(R.id.toolbar)
        myToolbar.clearBottomSlide()
        myToolbar.setNavigationIcon(R.mipmap.icon_back)
        myToolbar.setNavigationOnClickListener { finish() }

        etPhone = findViewById(R.id.auth_phone_num)
        etCode = findViewById(R.id.auth_phone_code)
        authCodeText = findViewById(R.id.auth_get_auth_code)

        // When a number arrives in the Intent, the field is prefilled and focus moves straight to
        // the code field.
        if (!StringUtils.isEmpty(phoneNum)) {
            etPhone?.setText(phoneNum)
            etCode?.requestFocus()
        }

        if (resetPwd) {
            // Example: a reset opened with a number and reLogin false locks the phone field; the
            // forgot-password link in LoginMobileActivity passes reLogin true, so that field stays
            // editable.
            if (!StringUtils.isEmpty(phoneNum) && !reLogin) {
                etPhone!!.isFocusable = false
                etPhone!!.isEnabled = false
            }
        } else {
            // Register mode shows the code text and starts a countdown built with 60000 and 1000,
            // without sending a request from this screen.
            authCodeText!!.visibility = View.VISIBLE
            mCountDownTimerUtils = CountDownTimerUtils(authCodeText, 60000, 1000, R.color.focus)
            mCountDownTimerUtils!!.start()
        }

        authCodeText!!.setOnClickListener { getAuthCode() }
        val submit = findViewById<MyButton>(R.id.btn_auth_submit)
        submit.setBackgroundDrawable(currentBtnBg)
        submit.setOnClickListener {
            loadingDialog.showDialog()
            // The Handler is created on the main thread, so verifyCode runs there 500 ms after the
            // dialog appears.
            Handler().postDelayed({ verifyCode() }, 500)
        }
    }

    private fun getAuthCode() {
        // Reads the field rather than the Intent value, so a number edited by the user is the one
        // sent.
        phoneNum = etPhone?.text.toString()
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtil.show(R.string.phone_is_empty)
            return
        }

        account.phoneNum = phoneNum

        val action = if (resetPwd) Constants.CODE_ACTION_RESET_PASSWORD else Constants.CODE_ACTION_REGISTER
        LoginRegisterOperation.getAuthCode(account, action, object : OperationListener {
            override fun succeed() {
                authCodeText?.visibility = View.VISIBLE
                // Each success builds a new timer and replaces the reference, so cancel in
                // verifyCode and onDestroy reaches only the latest one.
                mCountDownTimerUtils = CountDownTimerUtils(authCodeText, 60000, 1000, R.color.focus)
                mCountDownTimerUtils?.start()
            }

            override fun failed() {

            }
        })
    }

    fun verifyCode(){
        phoneNum = etPhone?.text.toString()
        val authCode = etCode?.text.toString()

        // The dialog shown by the submit click is dismissed on this early return as well as in
        // both callbacks, so no path leaves it open.
        if (StringUtils.isEmpty(authCode)) {
            loadingDialog.dismissDialog()
            ToastUtil.show(R.string.auth_code_is_empty)
            return
        }

        account.phoneNum = phoneNum
        account.invitationCode = invitationCode
        account.authCode = authCode
        // pwd and invitationCode come unchanged from the Intent extras and may be null.
        account.password = pwd

        val action = if (resetPwd) Constants.CODE_ACTION_RESET_PASSWORD else Constants.CODE_ACTION_REGISTER
        LoginRegisterOperation.verifyCode(account,action,this,object : OperationListener {
            override fun succeed() {
                loadingDialog.dismissDialog()
                // On success the running timer is cancelled and its onFinish is called directly;
                // this is skipped when no timer was ever created.
                if (mCountDownTimerUtils != null) {
                    mCountDownTimerUtils!!.cancel()
                    mCountDownTimerUtils!!.onFinish()
                }
            }

            override fun failed() {
                loadingDialog.dismissDialog()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils!!.cancel()
            mCountDownTimerUtils!!.onFinish()
        }
    }
}
