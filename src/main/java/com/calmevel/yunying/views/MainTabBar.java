/*
 * Bottom tab bar that inflates R.layout.tabbar into itself and tracks the selected tab through
 * currentId and current. Tapping home, notify, boards or my swaps that tab's icon to its selected
 * version and resets the others. It also posts a TabBarEvent carrying the target fragment's class
 * name on the EventBus. The publish button leaves the selection unchanged and first checks for a
 * stored login token. switchHomeButton resets the visual selection to home from outside.
 */
package com.calmevel.yunying.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.TabBarEvent;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.UnLoginUtils;
import com.calmevel.yunying.MyFragment;
import com.calmevel.yunying.R;
import com.calmevel.yunying.function.publishtopic.PublishBoardContentActivity;
import com.calmevel.yunying.ui.board.BoardFragment;
import com.calmevel.yunying.ui.home.HomeFragment;
import com.calmevel.yunying.ui.message.MessageFragment;

public class MainTabBar extends LinearLayout {

    /**
     * home, notify, noti_layout and noti_tag are public fields, so other classes can reach these
     * views directly; board, publish and me are reachable only in here.
     */
    public ImageButton home;
    public ImageButton notify;
    private ImageButton board;
    private ImageButton publish;
    private ImageButton me;
    /**
     * currentId is the view id of the selected tab and is compared on every click so that
     * re-tapping it does nothing; current is the selected button, tinted black after each switch.
     */
    private int currentId;
    private ImageView current;
    public RelativeLayout noti_layout;
    public ImageView noti_tag;

    public MainTabBar(Context context) {
        this(context, null);
    }

    public MainTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors chain to this one, so init runs exactly once per instance however the view
     * is created.
     */
    public MainTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        // Inflating with this as root attaches the layout's views as children of this
        // LinearLayout, so findViewById on the returned view finds them.
        View view = LayoutInflater.from(context).inflate(R.layout.tabbar, this);
        noti_layout=view.findViewById(R.id.noti_layout);
        noti_tag=view.findViewById(R.id.iv_noti_tag);
        home = view.findViewById(R.id.home);
        home.setImageResource(R.mipmap.icon_home_default);
        home.setOnClickListener(onClickListener);
        board = view.findViewById(R.id.boards);
        board.setImageResource(R.mipmap.icon_board_default);
        board.setOnClickListener(onClickListener);
        notify = view.findViewById(R.id.notify);
        notify.setImageResource(R.mipmap.icon_notify_default);
        notify.setOnClickListener(onClickListener);
        publish = view.findViewById(R.id.publish_topic);
        publish.setOnClickListener(onClickListener);
        me = view.findViewById(R.id.my);
        me.setImageResource(R.mipmap.icon_me_default);
        me.setOnClickListener(onClickListener);
        //默认
        home.setColorFilter(getResources().getColor(R.color.black));
        current = home;
        currentId = R.id.home;
        home.setImageResource(R.mipmap.icon_home_select);
        // Announces home as the initial tab by posting its event while the view is still being
        // constructed.
        EventBus.getDefault().post(new TabBarEvent(HomeFragment.class.getName(), false));
    }


    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on the selected tab is ignored. publish_topic is never stored in currentId, so
            // it passes this check every time.
            if (v.getId() == currentId) {
                return;
            }
            // Each tab case sets its own select icon, resets the other three to default and posts
            // a TabBarEvent with its fragment class name and false.
            switch (v.getId()) {
                case R.id.home:
                    currentId = v.getId();
                    current = home;
                    home.setImageResource(R.mipmap.icon_home_select);
                    board.setImageResource(R.mipmap.icon_board_default);
                    notify.setImageResource(R.mipmap.icon_notify_default);
                    me.setImageResource(R.mipmap.icon_me_default);
                    EventBus.getDefault().post(new TabBarEvent(HomeFragment.class.getName(), false));
                    break;
                case R.id.notify:
                    currentId = v.getId();
                    current = notify;
                    notify.setImageResource(R.mipmap.icon_notify_select);
                    board.setImageResource(R.mipmap.icon_board_default);
                    home.setImageResource(R.mipmap.icon_home_default);
                    me.setImageResource(R.mipmap.icon_me_default);
                    EventBus.getDefault().post(new TabBarEvent(MessageFragment.class.getName(), false));
                    break;
                case R.id.boards:
                    currentId = v.getId();
                    current = board;
                    board.setImageResource(R.mipmap.icon_board_select);
                    home.setImageResource(R.mipmap.icon_home_default);
                    notify.setImageResource(R.mipmap.icon_notify_default);
                    me.setImageResource(R.mipmap.icon_me_default);
                    EventBus.getDefault().post(new TabBarEvent(BoardFragment.class.getName(), false));
                    break;
                case R.id.my:
                    currentId = v.getId();
                    current = me;
                    me.setImageResource(R.mipmap.icon_me_select);
                    notify.setImageResource(R.mipmap.icon_notify_default);
                    board.setImageResource(R.mipmap.icon_board_default);
                    home.setImageResource(R.mipmap.icon_home_default);
                    EventBus.getDefault().post(new TabBarEvent(MyFragment.class.getName(), false));
                    break;
                // With no token it shows a toast, opens registration and returns before the tint
                // step. With a token it posts the publish activity's class name, and current and
                // currentId keep pointing at the previous tab.
                case R.id.publish_topic:
                    if (PreferencesStore.INSTANCE.getToken() == null) {
                        ToastUtil.INSTANCE.show(R.string.no_login);
                        UnLoginUtils.UserRegisterActivity(null);
                        return;
                    } else {
                        EventBus.getDefault().post(new TabBarEvent(PublishBoardContentActivity.class.getName(), false));

                    }
                    break;
            }
            // After a tab change this tints the newly selected button; after a publish tap it
            // re-tints the tab that is still selected.
            current.setColorFilter(getResources().getColor(R.color.black));
        }
    };

    /**
     * Resets icons and selection to home without posting any event or changing color filters. A
     * later tap on home is then ignored, because currentId already matches.
     */
    public void switchHomeButton(){
        home.setImageResource(R.mipmap.icon_home_select);
        board.setImageResource(R.mipmap.icon_board_default);
        notify.setImageResource(R.mipmap.icon_notify_default);
        me.setImageResource(R.mipmap.icon_me_default);
        current=home;
        currentId=R.id.home;
    }
}
