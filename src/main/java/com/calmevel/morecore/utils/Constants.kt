/*
 * Gathers string keys and integer codes into one Kotlin singleton so other code can refer to them
 * by name instead of repeating literals. Every member is a read-only val with no logic. The object
 * is initialized once, on first access, and its values never change after that. Most values are
 * lowercase snake-case strings, many starting with intent_, and a small set of Int codes is
 * written in hex.
 */
package com.calmevel.morecore.utils

/**
 * Members are declared val, not const val, so each one is a property read through a getter. From
 * Java they are reached through the object's INSTANCE. They cannot appear where Kotlin requires a
 * compile-time constant, such as an annotation argument.
 */
object Constants {

    /**
     * Only the string value acts as the key; the constant name is just a label. Renaming a
     * constant changes nothing at runtime. Editing a string changes the key for every reader and
     * writer that goes through this object.
     */
    val INTENT_WEB_URL = "intent_web_url"
    val INTENT_WECHAT_ACTION = "intent_wechat_login"
    val INTENT_REGISTER_TYPE = "intent_register_type"
    val CODE_ACTION_REGISTER = "code_action_register"
    val CODE_ACTION_FIND_PASSWORD = "code_action_find_password"
    /**
     * The value ends in upper-case MOBILE. String equality is case-sensitive, so any literal meant
     * to match this key must use the same capitalization.
     */
    val CODE_ACTION_BIND_MOBILE = "code_action_bind_MOBILE"
    val CODE_ACTION_CHANGE_MOBILE = "code_action_change_mobile"
    val CODE_ACTION_RESET_PASSWORD = "code_action_reset_password"
    val INTENT_PHONE_NUM = "intent_phone_num"
    val INTENT_PHONE_PWD = "intent_phone_pwd"
    val INTENT_UNBIND_TYPE = "intent_unbind_type"
    val INTENT_BIND_WEIBO = "intent_bind_weibo"
    val INTENT_RESET_PWD = "intent_reset_pwd"
    val INTENT_RESET_LOGIN = "intent_reset_login"
    val INTENT_IS_HIDE_REGISTER = "intent_is_hide_register"
    val INTENT_ISBIND = "intent_isBind"
    val INTENT_HEADER_URL = "intent_wx_header_url"
    val INTENT_NOTI_REASON = "intent_noti_reason"

    val INTENT_USER = "intent_user"
    val INTENT_IS_OPEN_DRAWER = "intent_is_open_drawer"
    val INTENT_TOOLBAR_TITLE = "intent_toolbar_titile"
    val INTENT_USER_ID = "intent_user_id"
    val INTENT_USERNAME = "intent_userName"
    val INTENT_AVATAR = "intent_avatar"
    val INTENT_BIO = "intent_bio"
    val INTENT_BANNER = "intent_banner"
    val INTENT_KEY_FRAGMENT_NAME = "intent_key_fragment_name"
    val INTENT_FROM_PUSH = "intent_from_push"
    /**
     * The value ends in noti, not topic. Anything that compares keys sees only the value, never
     * the constant name.
     */
    val INTENT_FROM_TOPIC = "intent_from_noti"

    val INTENT_MY_TYPE = "intent_my_type"

    //    Board
    val INTENT_BOARD_ID = "intent_board_id"
    val INTENT_BOARD_NAME = "intent_board_name"
    val INTENT_BOARD_DESC = "intent_board_desc"
    val INTENT_BOARD_POSITION = "intent_board_position"
    val INTENT_BOARD_TEXT = "intent_board_text"
    val INTENT_BOARD_ADAPTER_POSITION = "intent_board_adapter_position"
    val INTENT_BOARD = "intent_board"
    val INTENT_BOARD_USER = "intent_board_user"
    val INTENT_BOARD_MODERATOR = "intent_board_moderator"

    val INTENT_SPACE = "intent_space"
    val INTENT_NOTIFICATION_ID = "intent_notification_id"
    val INTENT_IS_DISTURB = "intent_is_disturb"

    val INTENT_CREATE_SPACE_REQUEST = "intent_create_space_request"

    val INTENT_PRIVACY_QUESTION = "intent_privacy_question"

    val INTENT_ORIGINAL_IMG_PATH = "intent_original_img_path"

    val INTENT_IMG_PATH = "intent_img_path"
    val INTENT_IMG_HEIGHT = "intent_img_height"
    val INTENT_IMG_WIDTH = "intent_img_width"
    val INTENT_IMG_CLICK = "intent_img_click"

    /**
     * Space statistics
     */
    val INTENT_SPACE_STATISTICS_ITEM = "intent_space_statistics_item"
    val INTENT_SPACE_STATISTICS_ITEM_TITLE = "intent_space_statistics_item_title"

    val INTENT_SPACE_IDENTIFIER = "intent_space_identifier"
    val INTENT_SPACE_NAME = "intent_space_name"
    val INTENT_SPACE_DESC = "intent_space_desc"
    val INTENT_JOIN_SPACE_PEOPLE = "intent_join_space_people"

    val INTENT_SESSION = "intent_session"

    /**
     * At feature
     */
    val AT_FROM_PARENT_REPLY = 0x1017
    val AT_FROM_CHILD_REPLY = 0x1018
    val AT_FROM_CREATE_BOARD = 0x1020
    /**
     * AT_FROM_TOPIC is 0x1019 (4121), which is lower than AT_FROM_CREATE_BOARD's 0x1020 (4128)
     * even though it is listed after it. The values 0x101A through 0x101F are not used in this
     * object.
     */
    val AT_FROM_TOPIC = 0x1019
    val INTENT_AT_LIST = "intent_at_list"
    val INTENT_AT_TAG = "intent_at_tag"
    val INTENT_CUT_TAG = "intent_cut_tag"
    val INTENT_PL_CHANNEL = "intent_pl_channel"
    val INTENT_PL_USERNAME = "intent_pl_username"
    val INTENT_PL_READ_TS = "intent_pl_read_ts"
    val INTENT_PL_POSITION = "intent_pl_position"
    val INTENT_USER_LIST = "intent_user_list"
    val INTENT_IS_HUB_USER = "intent_is_hub_user"

    val INTENT_TOPIC_ID = "intent_topic_id"
    val INTENT_TOPIC_NAME = "intent_topic_name"
    val INTENT_TOPIC_THUMB = "intent_topic_thumb"
    val INTENT_TOPIC = "intent_topic"
    val INTENT_INVITATION = "intent_invitation"
    /**
     * Its value is the same string as INTENT_INVITATION, so the two names produce one identical
     * key.
     */
    val INTENT_INFORM_DETAIL = "intent_invitation"
    val INTENT_INFORM_DETAIL_LIST = "intent_invitation_list"
    val INTENT_PUBLISH_DATA = "intent_publish_data"
    val INTENT_PUBLISH_IMAGE = "intent_publish_image"

    val INTENT_TOPIC_EDIT = "intent_topic_edit"
    val INTENT_TOPIC_DELETE = "intent_topic_delete"
    val INTENT_PREVIEW_SPACE = "intent_preview_space"
    val INTENT_SHARE_SPACE = "intent_share_space"

    val INTENT_REPLIES = "intent_replies_id"
    val INTENT_REPLY_ID = "intent_replie_id"
    val INTENT_DRAFT = "intent_draft"
    val INTENT_DRAFT_STATUS = "intent_draft_status"

    /**
     * Take video
     */
    val TAKE_VIDEO_PATH = "take_video_path"
    val TAKE_VIDEO_KEY = "take_video_key"
    val TAKE_VIDEO_META = "take_video_meta"
    val INTENT_VIDEO_ATTACHMENT = "intent_video_attachment"
    val INTENT_VIDEO_PATH = "intent_video_path"

    val ACTION_PICK_PHOTO = "action_pick_photo"
    val ACTION_TAKE_PHOTO = "action_take_photo"
    val ACTION_PHOTO_PATH = "action_photo_path"
    /**
     * 0x1012 is 4114 in decimal and 0x1016 is 4118. These five codes fill 0x1012–0x1016 with no
     * gaps, directly below the At codes that begin at 0x1017.
     */
    val PHOTO_CUT_DATA = 0x1013
    val SELECT_VIDEO_DATA = 0x1012
    val TAKE_VIDEO_WITH_DATA = 0x1014
    val REPLY_REPORT = 0x1016
    val TOPIC_REPORT = 0x1015
    val INTENT_REPORT_ID = "intent_report_id"
    val INTENT_REPORT_TYPE = "intent_report_type"

    val REPLY_TOPIC_SUCCESS = "reply_topic_success"
    val REPLY_REPLY_SUCCESS = "reply_reply_success"

    // Notifications
    val NOTIFICATION_TOPIC_REPLY = "topic_replied"
    val NOTIFICATION_TOPIC_REACTION = "topic_reacted"
    val NOTIFICATION_TOPIC_FAVORITED = "topic_favorited"
    val NOTIFICATION_TOPIC_RESTORED = "topic_restored"
    val NOTIFICATION_TOPIC_MOVED = "topic_moved"
    val NOTIFICATION_TOPIC_DELETED = "topic_deleted"
    val NOTIFICATION_USER_UNBAN = "user_unban"
    val NOTIFICATION_WEBMASTER = "webmaster"
    val NOTIFICATION_USER_BANNED = "user_banned"
    val NOTIFICATION_REPLY_REPLY = "reply_replied"
    val NOTIFICATION_REPLY_RESTORED = "reply_restored"
    val NOTIFICATION_REPLY_DELETE = "reply_deleted"
    val NOTIFICATION_MENTION_IN_TOPIC = "mentioned_in_topic"
    val NOTIFICATION_MENTION_IN_PARENT_REPLY = "mentioned_in_parent_reply"
    val NOTIFICATION_MENTION_IN_CHILD_REPLY = "mentioned_in_child_reply"

    // User badge
    val USER_BADGE_ADMIN = "user_badge_admin"
    val USER_BADGE_MODERATOR = "user_badge_moderator"

    val TRANSIT_PIC = "transit_pic"
    /**
     * The value is the short extension string ttf, not a path. Any folder location built from it
     * depends on the code that combines it.
     */
    val FOLDER_TRUE_TYPE_FONTS = "ttf"

    // emojicon
    val EM_THUMBSUP = "thumbsup"
    val EM_THUMBSDOWN = "thumbsdown"
    val EM_JOY = "joy"
    val EM_THINKING_FACE = "thinking_face"
    val EM_SCREAM = "scream"
}
