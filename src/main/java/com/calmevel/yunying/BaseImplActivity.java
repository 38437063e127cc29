/*
 * Base activity that picks the transition animation for each startActivity(Intent) and finish()
 * call made by its subclasses. Starting chooses an enter animation from the target's class name
 * and, in some branches, from which activity is doing the starting. Finishing chooses an exit
 * animation from the activity's own class. Pages that enter from the bottom mostly leave to the
 * bottom, and most other pages enter from the right and leave to the left. Two accessors also
 * expose the focus colour and the bottom-tab background.
 */
package com.calmevel.yunying;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.calmevel.yunying.controller.BaseActivity;
import com.calmevel.yunying.function.im.PrivateLetterActivity;
import com.calmevel.yunying.function.im.TakeVideoActivity;
import com.calmevel.yunying.function.login.LoginMobileActivity;
import com.calmevel.yunying.function.login.ModifyNicknameActivity;
import com.calmevel.yunying.function.login.StartUseActivity;
import com.calmevel.yunying.function.manage.CreateBoardActivity;
import com.calmevel.yunying.function.mention.AtChooseActivity;
import com.calmevel.yunying.function.publishtopic.InsertLinkDialog;
import com.calmevel.yunying.function.publishtopic.PublishBoardContentActivity;
import com.calmevel.yunying.function.publishtopic.TopicBoardSelectActivity;
import com.calmevel.yunying.function.search.SearchActivity;
import com.calmevel.yunying.function.web.WebViewActivity;
import com.calmevel.yunying.launch.CheckInvitationActivity;
import com.calmevel.yunying.launch.InvitationActivity;
import com.calmevel.yunying.ui.board.TopicMoveActivity;
import com.calmevel.yunying.ui.home.ReviewReplyActivity;
import com.calmevel.yunying.ui.home.TopicDetailActivity;
import com.calmevel.yunying.ui.home.TopicLoadImageActivity;
import com.calmevel.yunying.ui.me.MyProfileActivity;
import com.calmevel.yunying.ui.me.MyProfileInfoActivity;
import com.calmevel.yunying.ui.me.ShareActivity;

public abstract class BaseImplActivity extends BaseActivity {
    /**
     * 在activity中重写统一的跳转过程，使动画执行
     */
    @Override
    public void startActivity(Intent intent) {
        // super runs first because overridePendingTransition only affects the start or finish that
        // has just been requested.
        super.startActivity(intent);
        // Implicit intents carry no component, so they get no override and keep the system default
        // transition.
        if (intent.getComponent() != null) {
            if (InsertLinkDialog.class.getName().equals(intent.getComponent().getClassName())) {
                // InsertLinkDialog keeps the system default transition.
                return;
            }
            else if (TopicMoveActivity.class.getName().equals(intent.getComponent().getClassName())
                    || WebViewActivity.class.getName().equals(intent.getComponent().getClassName())
                    || InvitationActivity.class.getName().equals(intent.getComponent().getClassName())
                    || AtChooseActivity.class.getName().equals(intent.getComponent().getClassName())
                    || SearchActivity.class.getName().equals(intent.getComponent().getClassName())
                    || TopicMoveActivity.class.getName().equals(intent.getComponent().getClassName())
                    || CreateBoardActivity.class.getName().equals(intent.getComponent().getClassName())
                    || ShareActivity.class.getName().equals(intent.getComponent().getClassName())
                    || StartUseActivity.class.getName().equals(intent.getComponent().getClassName())
                    || CheckInvitationActivity.class.getName().equals(intent.getComponent().getClassName())
                    || PublishBoardContentActivity.class.getName().equals(intent.getComponent().getClassName())) {

                // These targets slide in from the bottom, and the current page gets no exit
                // animation. Each of them is also in finish()'s slide-out-bottom list, so they
                // leave the same way they came in.
                overridePendingTransition(R.anim.start_slide_in_bottom, 0);
            }
            else if (this instanceof MyProfileActivity || this instanceof TopicLoadImageActivity) {
                // From MyProfileActivity or TopicLoadImageActivity, only these four targets slide
                // in from the right. Any other target falls out of the chain with no override, so
                // the system default applies.
                if (intent.getComponent().getClassName().equals(TopicDetailActivity.class.getName())
                        || intent.getComponent().getClassName().equals(ReviewReplyActivity.class.getName())
                        || intent.getComponent().getClassName().equals(MyProfileInfoActivity.class.getName())
                        || intent.getComponent().getClassName().equals(PrivateLetterActivity.class.getName())) {
                    overridePendingTransition(R.anim.start_slide_in_right, 0);
                }
            }
            else if (this instanceof LoginMobileActivity || this instanceof ModifyNicknameActivity) {
                //从登录页跳转到Home页时不执行进入动画
                if (intent.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                    // Passing 0 for both arguments turns off both the enter and the exit
                    // animation.
                    overridePendingTransition(0, 0);
                }
                else {
                    overridePendingTransition(R.anim.start_slide_in_right, 0);
                }
            }
            else {
                // This is the fallback for all remaining cases: slide in from the right.
                overridePendingTransition(R.anim.start_slide_in_right, 0);
            }
        }
    }
    /**
     * 在activity中重写统一的离开过程，使动画执行
     */
    @Override
    public void finish() {
        // super runs first for the same reason as in startActivity: the override applies to the
        // finish that was just requested.
        super.finish();
        // HomeActivity and InsertLinkDialog keep the system default exit.
        if (this instanceof HomeActivity || this instanceof InsertLinkDialog) {
            return;
        }
        else if (this instanceof TakeVideoActivity
                || this instanceof WebViewActivity
                || this instanceof TopicMoveActivity
                || this instanceof InvitationActivity
                || this instanceof SearchActivity
                || this instanceof CreateBoardActivity
                || this instanceof StartUseActivity
                || this instanceof CheckInvitationActivity
                || this instanceof ShareActivity
                || this instanceof TopicBoardSelectActivity
                || this instanceof AtChooseActivity
                || this instanceof PublishBoardContentActivity) {

            // These pages slide out to the bottom. TakeVideoActivity and TopicBoardSelectActivity
            // are here, but they are not in startActivity's slide-in-bottom list.
            overridePendingTransition(0, R.anim.finish_slide_out_bottom);
        }
        else {
            if (!(this instanceof HomeActivity)) {
                // Every other page slides out to the left.
                overridePendingTransition(0, R.anim.finish_slide_out_left);
            }
        }
    }

    /**
     * Both accessors resolve fixed resources on every call; nothing is cached.
     */
    public int currentColor() {
        return getResources().getColor(R.color.focus);
    }

    public Drawable currentBtnBg() {
        return getResources().getDrawable(R.drawable.widget_view_independent_bottom_tab_bg);
    }


}
