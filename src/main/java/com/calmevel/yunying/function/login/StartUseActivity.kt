/*
 * The start screen of the login flow. The user types a phone number, which is checked with the
 * server, and the reply decides the next screen. A number that validates opens registration, the
 * code "already_used" opens mobile login, and any other result shows an error. The screen also
 * offers WeChat and Weibo login buttons, each shown or hidden by a MoreFun flag. Third-party
 * results come back as ThirdPartyLoginEvent through the EventBus to ThirdPartyInfoSubscription,
 * which is registered in onCreate and must be unregistered in onDestroy.
 */
package com.calmevel.yunying.function.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.global.ActivityTask
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.CheckPhoneRequest
import com.calmevel.morecore.network.response.CheckPhoneResponse
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.MoreFun
import com.calmevel.morefun.account.AccountOperation
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.yunying.BaseImplActivity
import com.calmevel.yunying.R
import kotlinx.android.synthetic.main.activity_start_use.*

class StartUseActivity : BaseImplActivity() {

    // Holds a reference to this activity; it receives third-party login events only between the
    // register call in onCreate and the unregister call in onDestroy.
    private val thirdPartyInfoSubscription = ThirdPartyInfoSubscription(this)

    // Shared by both third-party buttons and dispatches on view id; clicks from any other id do
    // nothing.
    private val clickListener = View.OnClickListener { view ->
        when(view.id){
            R.id.login_wx -> AccountOperation.openWeChat(this)

            R.id.login_wb -> AccountOperation.openWeiBo(this, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTask.addActivity(this)
        setContentView(R.layout.activity_start_use)
        // Registering here lets ThirdPartyLoginEvent posts reach the subscription while this
        // screen exists.
        EventBus.getDefault().register(thirdPartyInfoSubscription)
        currentColor()
        // The drawable is computed once here and applied to the submit button after the toolbar is
        // set up.
        val drawable = currentBtnBg()
        loadingDialog.canDismiss(true)
        toolbar.setTitle(R.string.start_use)
        toolbar.setNavigationIcon(R.mipmap.icon_close)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        toolbar.clearBottomSlide()
        btn_start_submit.background = drawable
        initThirdPartyLogin()
        btn_start_submit.setOnClickListener {
            checkPhone()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the bus would keep delivering events to a subscription that still points
        // at this destroyed activity.
        EventBus.getDefault().unregister(thirdPartyInfoSubscription)
    }

    // Applies the MoreFun login flags to the button row; it must run after setContentView because
    // it looks views up by id.
    private fun initThirdPartyLogin(){
        val slider = findViewById<View>(R.id.slider)
        val wx = findViewById<RelativeLayout>(R.id.login_wx)
        val wb = findViewById<RelativeLayout>(R.id.login_wb)
        wx.setOnClickListener(clickListener)
        wb.setOnClickListener(clickListener)
        val rl = findViewById<RelativeLayout>(R.id.wx_wb_layout)
        val allowWbLogin: Boolean = MoreFun.allowWBLogin
        val allowWxLogin: Boolean = MoreFun.allowWXLogin
        // When only one third-party login is allowed, hide the other one and center the remaining button
        if (!allowWxLogin) {
            wx.visibility = View.GONE
            slider.visibility = View.GONE
            val layoutParams: RelativeLayout.LayoutParams = wb.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        if (!allowWbLogin) {
            wb.visibility = View.GONE
            slider.visibility = View.GONE
            val layoutParams: RelativeLayout.LayoutParams = wx.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        // The whole row is hidden only when both flags are off and both buttons are therefore
        // GONE.
        if (wx.getVisibility() == View.GONE && wb.getVisibility() == View.GONE) {
            rl.visibility = View.GONE
        } else {
            rl.visibility = View.VISIBLE
        }
    }

    // Sends the entered number to the server and routes on the reply.
    private fun checkPhone(){
        val phoneNum: String = login_phone_num.text.toString()
        // Empty input only shows a toast; no request is sent.
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtil.show(R.string.morecore_input_null)
        } else {
            val checkPhoneRequest = CheckPhoneRequest()
            checkPhoneRequest.addParams("phone_number", phoneNum)
            // The task id carries the number itself, for example "check_phone:123", so checks for
            // different numbers get different ids.
            RequestLogic.Builder().setTaskId("check_phone:$phoneNum").setRequest(checkPhoneRequest)
                    .setListener(object : KoalaTaskListener<CheckPhoneResponse>(){
                        override fun onResponse(result: CheckPhoneResponse?) {
                            // A null result is ignored, so the screen stays as it is.
                            if(result != null){
                                if(result.respCode == NetworkConstants.OK){
                                    val intent = Intent()
                                    if (result.validate) {
                                        // Registration opens only when getInvitation() returns
                                        // false; otherwise only the invitation toast is shown.
                                        if(!(PreferencesStore.getInvitation())){
                                            intent.setClass(this@StartUseActivity, UserRegisterActivity::class.java)
                                            intent.putExtra(Constants.INTENT_PHONE_NUM, phoneNum)
                                            startActivity(intent)
                                        }else {
                                            ToastUtil.show(R.string.invitation_null)
                                        }
                                    } else {
                                        // Any code other than "already_used" on a non-validated
                                        // number is passed to ErrorInfo.showError.
                                        if (result.code == "already_used") {
                                            intent.setClass(this@StartUseActivity, LoginMobileActivity::class.java)
                                            intent.putExtra(Constants.INTENT_PHONE_NUM, phoneNum)
                                            startActivity(intent)
                                        } else {
                                            ErrorInfo.showError(result.code)
                                        }
                                    }
                                }else{
                                    // When respCode is not OK, the error code comes from respError
                                    // rather than from result.code.
                                    ErrorInfo.showError(result.respError.code)
                                }
                            }

                        }
                    }).build().execute()
        }
    }
}
