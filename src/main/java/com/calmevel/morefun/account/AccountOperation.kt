/*
 * Binds and unbinds WeChat and Weibo accounts, changes the phone number and resets the password
 * for the current user. setWeChat and setWeiBo either ask the user to confirm an unbind or start
 * the third-party authorization. bindWeChat and bindWeiBo then send the tokens that come back to
 * the server. Every bind, unbind or phone change the server accepts ends in getUserInfo, which
 * stores the refreshed session and posts BindInfoUpdateEvent. The object keeps no state of its
 * own.
 */
package com.calmevel.morefun.account

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog

import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.bus.BindInfoUpdateEvent
import com.calmevel.morecore.eventbus.bus.LogoutEvent
import com.calmevel.morecore.model.Account
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.BindWeChatRequest
import com.calmevel.morecore.network.request.BindWeiBoRequest
import com.calmevel.morecore.network.request.ChangePhoneNumberRequest
import com.calmevel.morecore.network.request.GetUserInfoRequest
import com.calmevel.morecore.network.request.ResetPwdRequest
import com.calmevel.morecore.network.request.UnBindWeChatRequest
import com.calmevel.morecore.network.request.UnBindWeiBoRequest
import com.calmevel.morecore.network.response.GeneralResponse
import com.calmevel.morecore.network.response.SessionResponse
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.MoreFun
import com.calmevel.morefun.R
import com.calmevel.morefun.info.ErrorInfo
import com.calmevel.morefun.info.SchemeInfo
import com.tencent.mm.sdk.modelmsg.SendAuth

object AccountOperation {
    /**
     * These two keys are passed to SchemeInfo.shareExist and also pick the branch in unBindDialog.
     * Any other value there gives a dialog with no message whose confirm button does nothing.
     */
    private const val THIRD_WX = "wx"
    private const val THIRD_WB = "wb"

    /**
     * isBind is the current state. True means the account is already bound, so the user is offered
     * an unbind behind a confirmation dialog. False starts WeChat authorization instead.
     */
    fun setWeChat(isBind: Boolean, context: Context) {
        if (isBind) {
            unBindDialog(THIRD_WX, context)
        } else {
            openWeChat(context)
        }
    }

    fun setWeiBo(isBind: Boolean, context: Context) {
        if (isBind) {
            unBindDialog(THIRD_WB, context)
        } else {
            // Passes true, which openWeiBo stores in the intent under Constants.INTENT_BIND_WEIBO.
            openWeiBo(context, true)
        }
    }

    fun openWeChat(context: Context) {
        // If WeChat is not available, the user only sees a failure toast and no request is sent.
        if (!SchemeInfo.shareExist(THIRD_WX)) {
            ToastUtil.show(R.string.morefun_share_wx_fail)
        } else {
            ToastUtil.show(R.string.morefun_open_wx)
            // Asks WeChat for the snsapi_userinfo scope. The WeChat SDK returns the state value
            // with its response.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "AccountOperation"
            // The authorization result does not come back from this call. Only a false return from
            // sendReq is reported here. If wxAPI is null, the safe call yields null rather than
            // false, so no error toast is shown.
            if (MoreFun.wxAPI?.sendReq(req) == false) {
                ToastUtil.show("wechat login error")
            }
        }
    }

    fun openWeiBo(context: Context, bind: Boolean) {
        if (!SchemeInfo.shareExist(THIRD_WB)) {
            ToastUtil.show(R.string.morefun_share_wb_fail)
        } else {
            ToastUtil.show(R.string.morefun_open_wb)
            val intent = Intent()
            intent.putExtra(Constants.INTENT_BIND_WEIBO, bind)
            // The intent is implicit: its action is the application id plus this suffix. If no
            // activity declares that action, Android throws ActivityNotFoundException from
            // startActivity.
            intent.action = MoreCore.getApplicationId() + ".wbapi.WBEntryActivity"
            context.startActivity(intent)
        }
    }

    internal fun unBindDialog(type: String, context: Context) {
        // AlertDialog.Builder takes the given context, so the caller must pass a context that can
        // show a dialog.
        val builder = AlertDialog.Builder(context)
        if (type == THIRD_WX) {
            builder.setMessage(R.string.morefun_action_unbind_wx)
        } else if (type == THIRD_WB) {
            builder.setMessage(R.string.morefun_action_unbind_wb)
        }
        // Confirming sends the matching private unbind request. The result is handled in that
        // request's listener.
        builder.setPositiveButton(R.string.morecore_sure, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                if (type == THIRD_WX) {
                    unBindWeChat()
                } else if (type == THIRD_WB) {
                    unBindWeiBo()
                }
            }
        })
        // The back button has an empty listener. AlertDialog dismisses itself when either button
        // is pressed.
        builder.setNegativeButton(R.string.back, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
            }
        })
        builder.show()
    }

    /**
     * The three values are sent as access_token, refresh_token and uid. On an OK response the user
     * info is reloaded so the bound state shows up. Otherwise the server's error code is shown
     * through ErrorInfo.
     */
    fun bindWeChat(wxAccToken: String, wxRefToken: String, wxUniId: String) {
        val request = BindWeChatRequest()
        request.addParams("access_token", wxAccToken)
        request.addParams("refresh_token", wxRefToken)
        request.addParams("uid", wxUniId)
        RequestLogic.Builder()
                .setTaskId("bindWeChat")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<GeneralResponse>() {
                    override fun onResponse(result: GeneralResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            getUserInfo()
                        } else {
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                })
                .build()
                .execute()
    }

    /**
     * Same flow as bindWeChat, with the Weibo tokens and its own request type and task id.
     */
    fun bindWeiBo(wbAccToken: String, wbRefToken: String, wbUniId: String) {
        val request = BindWeiBoRequest()
        request.addParams("access_token", wbAccToken)
        request.addParams("refresh_token", wbRefToken)
        request.addParams("uid", wbUniId)
        RequestLogic.Builder()
                .setTaskId("bindWeibo")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<GeneralResponse>() {
                    override fun onResponse(result: GeneralResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            getUserInfo()
                        } else {
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                })
                .build()
                .execute()
    }

    /**
     * The request carries no parameters of its own. Success reloads the user info, and failure
     * shows the error code.
     */
    private fun unBindWeChat() {
        val request = UnBindWeChatRequest()
        RequestLogic.Builder()
                .setTaskId("unBindWeChat")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<GeneralResponse>() {
                    override fun onResponse(result: GeneralResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            getUserInfo()
                        } else {
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                })
                .build()
                .execute()
    }

    /**
     * Same flow as unBindWeChat, using the Weibo unbind request.
     */
    private fun unBindWeiBo() {
        val request = UnBindWeiBoRequest()
        RequestLogic.Builder()
                .setTaskId("unBindWeiBo")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<GeneralResponse>() {
                    override fun onResponse(result: GeneralResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            getUserInfo()
                        } else {
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                })
                .build()
                .execute()
    }

    /**
     * Only the OK case is handled here. A failed change shows no message, and the stored user info
     * stays unchanged.
     */
    internal fun changeMobile(phoneNumber: String) {
        val request = ChangePhoneNumberRequest()
        request.addParams("phone_number", phoneNumber)
        RequestLogic.Builder()
                .setTaskId("change_number")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<GeneralResponse>() {
                    override fun onResponse(result: GeneralResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            getUserInfo()
                        }
                    }
                })
                .build()
                .execute()
    }

    /**
     * Sends the account's phoneNum and password, where password is the new password.
     */
    fun resetPwd(account: Account, context: Context) {
        val request = ResetPwdRequest()
        request.addParams("phone_number", account.phoneNum)
        request.addParams("new_password", account.password)
        RequestLogic.Builder()
                .setTaskId("reset_password ")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<GeneralResponse>() {
                    override fun onResponse(result: GeneralResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            ToastUtil.show(R.string.morefun_reset_pwd_success)
                            // Not logged in: go to login; otherwise log the current session out
                            if (PreferencesStore.getToken() == null) {
                                val intent = Intent()
                                intent.action = MoreCore.getApplicationId() + ".function.login.LoginMobileActivity"
                                context.startActivity(intent)
                            } else {
                                EventBus.getDefault().post(LogoutEvent())
                            }
                            // Runs after either branch, but only on success. A context that is not
                            // an Activity is left open.
                            if (context is Activity) context.finish()
                        } else {
                            // Any non-OK reply leaves the current screen open and shows the error
                            // code.
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                })
                .build()
                .execute()
    }

    /**
     * This is the shared last step after a successful bind, unbind or phone change. As a result,
     * each of those ends with the same success toast.
     */
    fun getUserInfo() {
        val request = GetUserInfoRequest(false)
        RequestLogic.Builder()
                .setTaskId("GetUserInfo")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<SessionResponse>() {
                    override fun onResponse(result: SessionResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            // The response is stored before the event is posted. This order lets
                            // subscribers to BindInfoUpdateEvent read the new values from
                            // PreferencesStore. A non-OK reply neither stores nor posts anything.
                            PreferencesStore.setUserInfo(result)
                            EventBus.getDefault().post(BindInfoUpdateEvent())
                            ToastUtil.show(R.string.morecore_success)
                        }
                    }
                })
                .build()
                .execute()
    }
}
