/*
 * Runs the account flows: phone login, requesting and checking SMS codes, nickname checks,
 * registration with an optional downloaded avatar, logout and leaving a space. Each flow builds a
 * request, runs it through RequestLogic.Builder and handles the reply in a KoalaTaskListener
 * callback. Most flows report back through an OperationListener and show a message looked up from
 * the server error code when the reply is not OK. Registration is chained: verifyCode with the
 * register action builds a RegistrationsRequest holding phone, password and invitation code and
 * hands it to the nickname screen in an Intent, and userRegister later adds the username and
 * avatar to that same request. A successful login or registration ends in startHome, which stores
 * the session before any navigation.
 */
package com.calmevel.morefun.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.bus.LeaveSpaceEvent
import com.calmevel.morecore.global.ActivityTask
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.Account
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener
import com.calmevel.morecore.network.koalahttp.RequestLogic
import com.calmevel.morecore.network.koalahttp.NetworkConstants
import com.calmevel.morecore.network.request.HubLeaveSpaceRequest
import com.calmevel.morecore.network.request.MobileLoginRequest
import com.calmevel.morecore.network.request.NicknameRequest
import com.calmevel.morecore.network.request.RegistrationsRequest
import com.calmevel.morecore.network.request.UserExitRequest
import com.calmevel.morecore.network.request.VerificationCodeRequest
import com.calmevel.morecore.network.response.GeneralResponse
import com.calmevel.morecore.network.response.HubLeaveSpaceResponse
import com.calmevel.morecore.network.response.NicknameResponse
import com.calmevel.morecore.network.response.SessionResponse
import com.calmevel.morecore.network.response.VerifyCodeResponse
import com.calmevel.morecore.store.sdcard.SDCardUtil
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.ImageUtil
import com.calmevel.morecore.utils.ToastUtil
import com.calmevel.morefun.R
import com.calmevel.morefun.info.ErrorInfo
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.UUID

/**
 * Holds no state of its own; the state these flows share lives in PreferencesStore,
 * GlobalController and ActivityTask.
 */
object LoginRegisterOperation {

    /**
     * 登录
     */
    fun login(account: Account, context: Context, listener: OperationListener) {

        val loginRequest = MobileLoginRequest()
        // The country code is fixed at 86, so that dialing prefix is sent for every account.
        loginRequest.addParams("country_code", "86")
        loginRequest.addParams("phone_number", account.phoneNum)
        loginRequest.addParams("password", account.password)

        RequestLogic.Builder()
                .setTaskId("mobile_login")
                .setRequest(loginRequest)
                .setListener(object : KoalaTaskListener<SessionResponse>() {
                    override fun onResponse(result: SessionResponse) {
                        // On OK the listener is told of success before startHome stores the
                        // session and navigates, so the caller's success handling runs first.
                        if (result.respCode == NetworkConstants.OK){
                            //请求成功
                            listener.succeed()//回调成功
                            startHome(context, result)
                        } else {
                            listener.failed()//回调失败
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                })
                .build().execute()
    }

    /**
     * 获取验证码
     *
     * @param account
     * @param action    代表重置密码／找回密码／注册／绑定或更换手机号
     * @param listener  返回成功或者失败
     */
    fun getAuthCode(account: Account, action: String, listener: OperationListener) {

        // Built in GET_CODE mode; verifyCode uses the same request class in VERIFY_CODE mode.
        val verify = VerificationCodeRequest(VerificationCodeRequest.GET_CODE)
        verify.addParams("phone_number", account.phoneNum)
        verify.addParams("method", "sms")
        // The action only chooses the reason parameter; for example, CODE_ACTION_REGISTER adds
        // reason=registration, while find-password and any unlisted action send no reason at all.
        when (action) {//根据行为使用不同的请求
            Constants.CODE_ACTION_RESET_PASSWORD -> {
                verify.addParams("reason", "reset_password")
            }
            Constants.CODE_ACTION_FIND_PASSWORD -> {
            }
            Constants.CODE_ACTION_REGISTER -> {
                verify.addParams("reason", "registration")
            }
            Constants.CODE_ACTION_BIND_MOBILE -> {
                verify.addParams("reason", "bind_mobile")
            }
            Constants.CODE_ACTION_CHANGE_MOBILE -> {
                verify.addParams("reason", "change_phone_number")
            }
        }
        //开始请求
        RequestLogic.Builder()
                .setTaskId("Verification_get_code")
                .setRequest(verify)
                .setListener(object : KoalaTaskListener<GeneralResponse>() {
                    override fun onResponse(result: GeneralResponse) {
                        if (result.respCode == NetworkConstants.OK) {//请求成功
                            listener.succeed()
                        } else {//请求失败
                            listener.failed()
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                })
                .build().execute()
    }

    /**
     * 验证验证码
     * @param action    代表重置密码/注册/绑定或更换手机号
     */
    fun verifyCode(account: Account, action: String, context: Context, listener: OperationListener) {

        // Sends the phone number and the code the user typed, using the same reason mapping as
        // getAuthCode except that there is no find-password branch, so that action sends no reason
        // here.
        val verify = VerificationCodeRequest(VerificationCodeRequest.VERIFY_CODE)
        verify.addParams("phone_number", account.phoneNum)
        verify.addParams("code", account.authCode)
        when (action) {
            Constants.CODE_ACTION_RESET_PASSWORD -> {
                verify.addParams("reason", "reset_password")
            }
            Constants.CODE_ACTION_REGISTER -> {
                verify.addParams("reason", "registration")
            }
            Constants.CODE_ACTION_BIND_MOBILE -> {
                verify.addParams("reason", "bind_mobile")
            }
            Constants.CODE_ACTION_CHANGE_MOBILE -> {
                verify.addParams("reason", "change_phone_number")
            }
        }
        RequestLogic.Builder()
                .setTaskId("Verification_verify_code")
                .setRequest(verify)
                .setListener(object : KoalaTaskListener<VerifyCodeResponse>() {
                    override fun onResponse(result: VerifyCodeResponse) {
                        // An OK reply only means the request went through; the verified flag
                        // decides whether the code matched, and succeed() is called even when it
                        // is false, with only a toast signalling the bad code.
                        if (result.respCode == NetworkConstants.OK) {
                            //请求成功
                            listener.succeed()
                            if (result.verified) {//验证成功
                                when {
                                    action.equals(Constants.CODE_ACTION_RESET_PASSWORD) -> {
                                        //重置密码，跳转输入密码的界面
                                        val intent = Intent()
                                        // Screens are opened by implicit actions prefixed with the
                                        // application id, so the target activities must declare
                                        // matching intent filters.
                                        intent.action = MoreCore.getApplicationId() + ".function.login.FindPwdActivity"
                                        intent.putExtra(Constants.INTENT_PHONE_NUM, account.phoneNum)
                                        context.startActivity(intent)
                                        // Only an Activity context can be finished; any other
                                        // context leaves the current screen open.
                                        if (context is Activity)
                                            context.finish()
                                    }
                                    action.equals(Constants.CODE_ACTION_REGISTER) -> {
                                        //注册，跳转公共的输入昵称界面
                                        val intent = Intent()
                                        intent.action = MoreCore.getApplicationId() + ".function.login.ModifyNicknameActivity"
                                        // The partly built registration request travels as an
                                        // extra; the username and avatar are added later by
                                        // userRegister.
                                        intent.putExtra(Constants.INTENT_REGISTER_TYPE, getRegisterRequest(account))
                                        context.startActivity(intent)
                                    }
                                    action.equals(Constants.CODE_ACTION_CHANGE_MOBILE) -> {
                                        //更换手机号
                                        account.phoneNum?.let { AccountOperation.changeMobile(it) }
                                    }
                                    action.equals(Constants.CODE_ACTION_BIND_MOBILE) -> {
                                        //绑定手机号，无需处理
                                    }
                                }

                            } else {//验证失败
                                ToastUtil.show(R.string.morefun_auth_code_fail)
                            }

                        } else {//请求失败
                            listener.failed()
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                })
                .build().execute()
    }

    /**
     * 获取注册的请求
     * @param account
     * @return
     */
    private fun getRegisterRequest(account: Account): RegistrationsRequest {

        val request = RegistrationsRequest(RegistrationsRequest.MOBILE)
        request.addParams("phone_number", account.phoneNum)
        request.addParams("password", account.password)
        // When there is no invitation code the parameter is left out entirely rather than sent
        // empty.
        account.invitationCode?.let {
            request.addParams("invitation_code", it)
        }
        return request
    }

    /**
     * 验证昵称
     * @param nickname
     * @param listener
     */
    fun checkNickname(nickname: String, listener: OperationListener) {

        val nicknameRequest = NicknameRequest()
        // The nickname is sent under the username key, the same key userRegister uses.
        nicknameRequest.addParams("username", nickname)
        //开始请求
        RequestLogic.Builder()
                .setTaskId("validates_nickname")
                .setRequest(nicknameRequest)
                .setListener(object : KoalaTaskListener<NicknameResponse>() {
                    override fun onResponse(result: NicknameResponse) {
                        if (result.respCode == NetworkConstants.OK) {//请求成功
                            //昵称是否可用
                            if (result.validate) {//验证通过
                                listener.succeed()
                            } else {//验证失败
                                listener.failed()
                                // A rejected name picks its message by prefixing the returned
                                // code: a code X looks up the key username_X.
                                ToastUtil.showScrollToast(ErrorInfo.getErrorByCode("username_" + result.code))
                            }
                        } else {//请求失败
                            listener.failed()
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                })
                .build().execute()
    }

    /**
     * Downloads iconUrl on a background thread, saves it under a random UUID file name in the
     * message cache, decodes it and compresses it at quality 100, then continues registration on
     * the main thread.
     */
    fun loadAvatar(account: Account, request: RegistrationsRequest, context: Context, listener: OperationListener) {
        Thread {
            var data: ByteArray? = null
            try {
                val url = URL(account.iconUrl)
                val file = File(SDCardUtil.getMessageCache(), UUID.randomUUID().toString())
                // readBytes loads the whole download into memory before it is written to the cache
                // file.
                file.writeBytes(url.readBytes())
                //开始解析
                val bitmap = BitmapFactory.decodeFile(file.path)
                data = ImageUtil.compressImage(bitmap, 100)
            } catch (e: IOException) {
                // Only IOException is caught; on such a failure data stays null and registration
                // goes on without an avatar.
                e.printStackTrace()
            } finally {
                //无论头像是否下载成功，都在主线程继续注册
                Handler(Looper.getMainLooper()).post {
                    account.avatarByte = data
                    userRegister(account, request, context, listener)
                }
            }
        }.start()
    }

    /**
     * 注册用户
     * @param account
     * @param request
     * @param context
     * @param listener
     */
    fun userRegister(account: Account, request: RegistrationsRequest, context: Context, listener: OperationListener) {

        // Completes the request prepared by getRegisterRequest by adding the chosen username to
        // it.
        request.addParams("username", account.userName)
        if (account.avatarByte != null) {
            // The avatar is sent inline as Base64 text with a random .jpg file name; when
            // avatarByte is null neither avatar field is added.
            request.addParams("avatar[file]", Base64.encodeToString(account.avatarByte, Base64.DEFAULT))
            request.addParams("avatar[filename]", UUID.randomUUID().toString() + ".jpg")
        }
        RequestLogic.Builder()
                .setTaskId("RegisterRequest")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<SessionResponse>() {
                    override fun onResponse(result: SessionResponse) {
                        //请求成功
                        if (result.respCode == NetworkConstants.OK) {//结果成功
                            listener.succeed()
                            startHome(context, result)
                        } else {//结果失败
                            listener.failed()
                            // A failure here also uses the username_ prefix to pick its message,
                            // unlike login, which passes the code straight to showError.
                            ToastUtil.showScrollToast(ErrorInfo.getErrorByCode("username_" + result.respError.code))
                        }
                    }
                })
                .build().execute()

    }

    /**
     * 登录成功后，进入主界面
     * @param context
     * @param response
     */
    fun startHome(context: Context, response: SessionResponse) {
        //保存登录态
        PreferencesStore.setSession(response)
        ToastUtil.show(R.string.morefun_login_success)
        // The session is already saved at this point; if any activity is tracked, the stack is
        // cleared through clearActivities, otherwise HomeActivity is started by its implicit
        // action from the given context.
        if (ActivityTask.currentActivity != null) {
            ActivityTask.clearActivities()
        } else {
            val intent = Intent()
            intent.action = MoreCore.getApplicationId() + ".HomeActivity"
            context.startActivity(intent)
        }
    }

    /**
     * 用户退出
     * @param context
     */
    fun userExit(context: Context) {

        val request =
                UserExitRequest()

        RequestLogic.Builder()
                .setTaskId("user_exit")
                .setRequest(request)
                .setListener(object : KoalaTaskListener<GeneralResponse>() {
                    // The session is cleared on any reply, OK or not, so the local logout happens
                    // even when the server reports an error.
                    override fun onResponse(result: GeneralResponse) {
                        //清除登录态
                        PreferencesStore.clearSession()

                        if (context is Activity)
                            context.finish()
                    }
                })
                .build().execute()
    }

    /**
     * 离开大厅界面
     */
    fun leaveSpace(context: Context) {
        val request = HubLeaveSpaceRequest()
        RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("hub_leave_space")
                .setListener(object : KoalaTaskListener<HubLeaveSpaceResponse>() {
                    override fun onResponse(result: HubLeaveSpaceResponse) {
                        if (result.respCode == NetworkConstants.OK) {
                            // On OK the stored last space is cleared first, and then the reply
                            // decides where to go.
                            PreferencesStore.clearLastSpace()
                            // With no last space, the current space is reset and LandingActivity
                            // is started with flags that clear the task, so Back cannot return
                            // into the space.
                            if (result.last_space == null) {
                                GlobalController.currentSpace = null
                                val intent = Intent()
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                intent.action = MoreCore.getApplicationId() + ".landing.LandingActivity"
                                context.startActivity(intent)
                                if (context is Activity)
                                    context.finish()
                            } else {
                                // currentSpace is read before finishing so that the
                                // LeaveSpaceEvent carries the space being left, and the reply's
                                // last_space becomes the stored last space; no event is posted
                                // when currentSpace is null.
                                val currentSpace = GlobalController.currentSpace
                                PreferencesStore.setLastSpace(result.last_space)
                                if (context is Activity)
                                    context.finish()
                                currentSpace?.let { EventBus.getDefault().post(LeaveSpaceEvent(it)) }
                            }
                        } else {
                            // On error neither the stored last space nor the current space is
                            // changed.
                            ErrorInfo.showError(result.respError.code)
                        }
                    }
                })
                .build().execute()
    }
}
