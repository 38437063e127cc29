/*
 * Sets a new password for the phone number passed in the launching intent. The screen has two
 * password fields and a submit button that calls resetPwd. resetPwd validates the two entries and,
 * when they pass, puts the phone number and new password in a fresh Account and passes it with
 * this activity to AccountOperation.resetPwd.
 */
package com.calmevel.yunying.function.login

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.calmevel.morecore.global.ActivityTask
import com.calmevel.morecore.model.Account
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.account.AccountOperation
import com.calmevel.moreviewtype.view.MyButton
import com.calmevel.moreviewtype.view.SoleToolbar
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.R

class ResetPwdActivity : BaseImplActivity() {
    private var etPwd: EditText? = null
    private var etPwdAgain: EditText? = null
    private var phoneNum: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTask.addActivity(this)
        setContentView(R.layout.activity_reset_pwd)
        currentColor()
        val btnBg: Drawable = currentBtnBg()
        phoneNum = intent.getStringExtra(Constants.INTENT_PHONE_NUM)
        etPwd = findViewById(R.id.reset_pwd_pwd)
        etPwdAgain = findViewById(R.id.reset_pwd_pwd_again)
        val commit: MyButton = findViewById(R.id.reset_pwd_submit)
        val resetTool: SoleToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar)
        resetTool.clearBottomSlide()
        resetTool.setNavigationIcon(R.mipmap.icon_back)
        resetTool.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                finish()
            }
        })
        commit.setBackgroundDrawable(btnBg)
        commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                resetPwd()
            }
        })
    }

    private fun resetPwd() {
        val newPwd = etPwd?.text.toString()
        val pwdAgain = etPwdAgain?.text.toString()
        // Only the case where both fields are empty gets this toast; a single empty field falls
        // through to the mismatch check, so "abc123" with "" shows pwd_not_equal.
        if (StringUtils.isEmpty(newPwd) && StringUtils.isEmpty(pwdAgain)) {
            ToastUtil.show(R.string.morecore_input_null)
            return
        }
        if (newPwd != pwdAgain) {
            ToastUtil.show(R.string.pwd_not_equal)
        } else if (pwdAgain.length < 6) {
            ToastUtil.show(R.string.pwd_is_less)
        } else if (pwdAgain.length > 16) {
            ToastUtil.show(R.string.pwd_is_more)
        } else {
            val account = Account()
            // The phone number is passed on exactly as read from the intent, including null when
            // the extra was not supplied.
            account.phoneNum = phoneNum
            account.password = newPwd
            AccountOperation.resetPwd(account, this)
        }
    }
}
