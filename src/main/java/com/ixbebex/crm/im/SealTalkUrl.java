/*
 * Holds the relative URL paths of a server API as string constants, grouped by area: account,
 * messaging, friends, groups, moments, courses and orders, favourites, emoticons and
 * subscriptions. A segment in braces, such as {groupId}, is a placeholder that a caller fills in
 * before sending. Each field is a static final String set from a literal, so it is a compile-time
 * constant. Java inlines such constants into every class that reads them, so changing a value
 * means recompiling those readers as well.
 */
package com.ixbebex.crm.im;

/**
 * The class has only static constants, so nothing in it needs an instance. Being compile-time
 * constants, they can also be used as annotation values.
 */
public class SealTalkUrl {
    /**
     * The {refreshToken} placeholder puts the token itself into the path rather than into a query
     * or body.
     */
    public final static String REFRESH_TOKEN = "user/token/{refreshToken}";
    /**
     * Holds the same literal as USER_LOGIN, so the two constants reach one path. RONG_LOGIN
     * differs from both only by its leading slash.
     */
    public final static String LOGIN = "user/login";
    public final static String GET_TOKEN = "user/get_token";
    /**
     * Unlike most entries, this path and MY_FOLLOW start with a slash. Under standard relative-URL
     * resolution, a leading slash replaces the base URL's whole path instead of being appended to
     * it.
     */
    public final static String USER_INFO = "/api/user";
    public final static String MY_FOLLOW = "/api/user/concern";

    /**
     * SEND_CODE and CHECK_CHECK_CODE both sit under msg/sms, ending in send and validate
     * respectively.
     */
    public final static String SEND_CODE = "msg/sms/send";
    public final static String KE_FU_SERVICE = "edu/course/user/customer_service";
    public final static String CHECK_CHECK_CODE = "msg/sms/validate";
    public final static String REGIST_STEP = "user/register/step";
    public final static String INFO_UPDATE = "user/info/update";
    public final static String CHANGE_PWD = "user/reset-pwd";
    public final static String ORDER_DETAIL = "order/{orderId}";
    public final static String PLATFORM_SEND_MSG = "msg/send";
    public final static String REGISTER = "user/register";
    public final static String USER_LOGIN = "user/login";
    public final static String SELECT_SUB = "subscription/subscriptions";
    public final static String REGION_LIST = "user/regionlist";
    public final static String RESET_PASSWORD = "user/reset_password";
    public final static String GET_PRIVACY = "user/get_privacy";
    public final static String GET_SCREEN_CAPTURE = "misc/get_screen_capture";
    public final static String GET_RECEIVE_POKE_MESSAGE_STATUS = "user/get_poke";
    public final static String SET_RECEIVE_POKE_MESSAGE_STATUS = "user/set_poke";
    public final static String SET_PRIVACY = "user/set_privacy";
    public final static String SET_SCREEN_CAPTURE = "misc/set_screen_capture";
    public final static String GET_DISCOVERY_CHAT_ROOM = "misc/demo_square";
    public final static String SET_HOME_IMG = "user/homepage";

    public final static String SEND_SC_MSG = "misc/send_sc_msg";
    public final static String GET_CHAT_LIST = "chat/list";
    public final static String VERIFY_CODE = "user/verify_code";
    public final static String SET_NICK_NAME = "user/set_nickname";
    public final static String GET_IMAGE_UPLOAD_TOKEN = "user/get_image_token";
    public final static String SET_PORTRAIT = "user/set_portrait_uri";
    /**
     * Uses snake-case {user_id}, while most other templates use camelCase names such as {groupId}.
     * Any code that fills placeholders by name has to match this exact spelling.
     */
    public final static String GET_USER_INFO = "user/{user_id}";
    public final static String CHANGE_PASSWORD = "user/change_password";

    public final static String GET_FRIEND_ALL = "friendship/all";
    public final static String GET_BLACK_LIST = "user/blacklist";
    public final static String FIND_FRIEND = "user/find_user";
    public final static String ARGEE_FRIENDS = "friendship/agree";
    public final static String INGORE_FRIENDS = "friendship/ignore";
    public final static String DELETE_FREIND = "friendship/delete";
    public final static String INVITE_FRIEND = "friendship/invite";
    public final static String SET_DISPLAY_NAME = "friendship/set_display_name";
    public final static String ADD_BLACK_LIST = "user/add_to_blacklist";
    public final static String REMOVE_BLACK_LIST = "user/remove_from_blacklist";
    public final static String QUERY_ORDER = "order/notify";
    public final static String GET_CONTACTS_INFO = "friendship/get_contacts_info";
    public final static String MULTI_DELETE_FRIEND = "friendship/batch_delete";
    /**
     * Same literal as SET_DISPLAY_NAME, so both constants reach the friendship/set_display_name
     * path.
     */
    public final static String SET_FRIEND_DESCRIPTION = "friendship/set_display_name";
    public final static String GET_FRIEND_DESCRIPTION = "friendship/get_friend_description";
    public final static String REPLAY_COMMENT = "moment/comment/reply";
    /**
     * The {subscriptionId} placeholder sits in the middle of the path, between the subscription
     * prefix and the fixed detail segment.
     */
    public static final String SUBSCRIPTION_DETAIL = "subscription/{subscriptionId}/detail";
    public final static String SUBSCRIPTION_CONVERSATION_SEND_MESSAGE = "subscription/msg/send";
    public final static String SUBSCRIPTION_CONVERSATION_MESSAGE_LIST = "subscription/msg/follow-subscription-msg-list";
    public final static String FROWAR_SEND = "msg/fav/send";



    public final static String GET_FRIEND_PROFILE = "friendship/{friendId}/profile";
    public final static String GROUP_CREATE = "group/create";
    public final static String GROUP_ADD_MEMBER = "group/add";
    public final static String GROUP_KICK_MEMBER = "group/kick";
    public final static String GROUP_COPY = "group/copy_group";
    public final static String GROUP_QUIT = "group/quit";
    public final static String GROUP_DISMISS = "group/dismiss";
    public final static String GROUP_RENAME = "group/rename";
    public final static String GROUP_TRANSFER = "group/transfer";
    /**
     * {group_id} is spelled in snake case here and in GROUP_GET_MEMBER_INFO, while IN_GROUP,
     * SINGLE_MEMBER and MEMBER_ALL use {groupId}. Each template's own spelling must be matched.
     */
    public final static String GROUP_GET_INFO = "group/info/{group_id}";
    public final static String GROUP_GET_EXITED = "group/exited_list";
    public final static String GROUP_CLEAR_NOTICE = "group/clear_notice";
    public final static String GROUP_ADD_MANAGER = "group/set_manager";
    public final static String GROUP_REMOVE_MANAGER = "group/remove_manager";
    public final static String GROUP_SET_PORTRAIT_URL = "group/set_portrait_uri";
    public final static String GROUP_SET_MEMBER_INFO_DES = "group/set_member_info";
    public final static String GROUP_GET_MEMBER_INFO_DES = "group/get_display_name";
    public final static String GROUP_SET_DISPLAY_NAME = "group/set_display_name";
    public final static String GROUP_GET_ALL_IN_CONTACT = "user/favgroups";
    public final static String GROUP_SAVE_TO_CONTACT = "group/fav";
    public final static String GROUP_MUTE_ALL = "group/mute_all";
    public final static String GROUP_SET_CERTIFICATION = "group/set_certification";
    public final static String GROUP_MEMBER_PROTECTION = "group/set_member_protection";
    public final static String GROUP_GET_BULLETIN = "group/get_bulletin";
    public final static String GROUP_GET_NOTICE_INFO = "group/notice_info";
    public final static String GROUP_SET_BULLETIN = "group/set_bulletin";
    /**
     * Unlike the other group write paths, this one carries the group id in the path through
     * {groupId}.
     */
    public final static String GROUP_SEND_NOTICE = "group/publish_bulletin/{groupId}";
    public final static String GROUP_SET_NOTICE_STATUS = "group/agree";
    public final static String MUTE_TIME = "group/mute/time";
    public final static String USER_MUTE = "group/mute_user";
    public final static String STOP_MUTE = "group/un_mute_user";


    public final static String GROUP_GET_MEMBER_INFO = "group/{group_id}/members";
    public final static String GROUP_JOIN = "group/join";
    public final static String IN_GROUP = "group/{groupId}/user/exists";

    public final static String GROUP_SET_REGULAR_CLEAR = "group/set_regular_clear";
    public final static String GROUP_GET_REGULAR_CLEAR_STATE = "group/get_regular_clear";

    /**
     * Needs two values, {groupId} and then {memberId}. ACTION_MUTE has the same shape with a mute
     * segment in the middle.
     */
    public final static String SINGLE_MEMBER = "group/{groupId}/member/{memberId}/info";
    public final static String MEMBER_ALL = "group/{groupId}/members/all";
    public final static String COMPS_COMPONENT = "component/comps";

    public final static String FRIEND_CIRCLE_DETAIL = "moment/{id}";
    public final static String SEND_FRIEND = "moment";
    public final static String FRIEND_CIRCLE = "moment/list";
    /**
     * Places its {id} under moment/comment/del, while DEL_FRIEND_CIRCLE_MOMENT places its {id}
     * under moment/del. The two ids therefore go to different paths.
     */
    public final static String DEL_FRIEND_CIRCLE = "moment/comment/del/{id}";
    public final static String DEL_FRIEND_CIRCLE_MOMENT = "moment/del/{id}";
    public final static String FRIEND_LIKE = "moment/like/{id}";
    public final static String FRIEND_COMMENT = "moment/comment";
    public final static String USER_FREIEND_IMG = "moment/listPicture";
    public final static String USER_FRIEND_CIRCLE = "moment/listByUser";

    public final static String ADD_DEVICE = "device/add";
    public final static String ACCOUNT_CLOSE = "user/close";

    /**
     * Uses {courseId} under edu/course/fav, while COLLECTION_CURRICULUM uses {id} under the same
     * prefix. This path adds a trailing cancel segment.
     */
    public final static String CANCLE_COLLECTION_CURRICLUM = "edu/course/fav/{courseId}/cancel";
    public final static String COLLECTION_CURRICULUM = "edu/course/fav/{id}";
    public final static String CLASS_CURRICLUM = "edu/category/course";
    public final static String COUNTIY_PAY = "order/pay";
    /**
     * The bare order prefix, which ORDER_DETAIL, MY_ORDER, PAY_TYPE and COUNTIY_PAY extend.
     */
    public final static String AFFIRM_ORDER = "order";
    public final static String LEARN_NUM = "edu/course/{id}/learn_num/add";
    public final static String MY_CURRICULUM = "edu/user/course";
    public final static String HOME_CLASS = "edu/{parentCategoryId}/course";
    public final static String CURRICULUM_DETAIL = "edu/course/detail/{id}";
    public final static String CURRICULUM_RECOMMEND = "edu/course/{courseId}/recommend";
    public final static String PLAY_PROGRESS = "edu/course/record/progress";
    public final static String SINOLOG_CLASS = "edu/{parentId}/course_category";
    /**
     * Needs two placeholders, {courseVideoId} and then {videoId}, separated by the fixed play
     * segment.
     */
    public final static String VIDEO_PATH = "edu/course/video/{courseVideoId}/play/{videoId}";



    public final static String SET_GENDER = "user/set_gender";
    public final static String ADD_FAV = "user/fav/add";
    public final static String COLLECTION_LIST = "user/fav/list";
    /**
     * Carries the favourite id in the path, whereas FAV_DEL_NEW, under the same user/fav/delete
     * prefix, has no placeholder.
     */
    public final static String DEL_COLLECTION = "user/fav/delete/{id}";
    public final static String FAV_DEL_NEW = "user/fav/delete";
    public final static String SET_SIGNATURE = "user/signature";
    public final static String MY_ORDER = "order/list";
    public final static String PAY_TYPE = "order/pay-type";
    public final static String ADD_EMOTICON = "user/emoticon/add";
    public final static String MOVE_EMOTICON = "user/emoticon/move-front";
    public final static String DEL_EMOTICON = "user/emoticon/delete";

    public final static String COMPLAINTS_REASON = "user/complaint/reason";
    public final static String COMPLAINTS_REASON_UPLOAD = "user/complaint";

    public static final String SUBSCRIPTION_MY = "subscription/my-subscription";
    public static final String SUB_MESSAGE = "subscription/msg/subscription-msg-list";
    public static final String USER_EMOTICONS = "user/emoticons";

    public final static String ACTION_MUTE = "group/{groupId}/mute/{memberId}/info";


    /**
     * {targetId} is the only placeholder among the chat paths; POST_CHAT_TOP and POST_CHAT_MUTE
     * are fixed.
     */
    public final static String CHAT_FONT = "chat/front/{targetId}";
    public final static String POST_CHAT_TOP = "chat/top";
    public final static String POST_CHAT_MUTE = "chat/mute";
    public final static String SET_ST_ACCOUNT = "user/set_st_account";
    /**
     * Leading slash like USER_INFO, so it resolves from the host root rather than under any path
     * in the base URL.
     */
    public final static String RONG_LOGIN = "/user/login";
    public final static String CAN_RE_CALL = "group/message/check_mute";
    public final static String RE_CALL = "conversation/message/recall";
    public final static String CHECK_PHONE_AVAILABLE = "user/check_phone_available";

    public final static String CLIENT_VERSION = "app/version";

    public static final String SUBSCRIPTION_MODIFY_NUMBER = "subscription/{subscriptionId}/update-times";
    public static final String SUBSCRIPTION_VIEWS_INCREASE = "subscription/msg/{messageId}/update";
    public static final String SUBSCRIPTION_COMMENTS_ADMIRE_INSERT = "subscription/comment/insert";
    /**
     * Ends in a slash and has no placeholder, so nothing is replaced here. Any text a caller
     * appends becomes a further path segment.
     */
    public static final String SUBSCRIPTION_COMMENTS_LIST = "subscription/comment/list/";

    public static final String SUBSCRIPTION_FOCUS_MESSAGE_FOR_USER = "subscription/msg/follow-user-subscription-msg";
    /**
     * {msgId} is one more placeholder spelling; SUBSCRIPTION_VIEWS_INCREASE and
     * SUBSCRIPTION_DELETE_PUBLISH_CONTENT use {messageId} instead.
     */
    public static final String SUBSCRIPTION_ADMIRE_AND_VIEWS = "subscription/comment/{msgId}/incense";

    public static final String SUBSCRIPTION_AUDIO_FILE_LIST = "subscription/audio/list";

    public static final String FOLLOW_SUBSCRIPTION_LIST = "subscription/follow/follow-subscription-list";

    public static final String SUBSCRIPTION_PUBLISH_MESSAGE = "subscription/msg/publish";

    public static final String SUBSCRIPTION_COMMENTS_DELETE = "subscription/comment/{id}/delete";

    public static final String SUBSCRIPTION_FOCUS_CONVERSATION_MESSAGE = "subscription/msg/my-subscription-msg";

    public static final String SUBSCRIPTION_MODIFY_INFO = "subscription/{subscriptionId}/update";

    public static final String SUBSCRIPTION_PUBLISHED_MESSAGE = "subscription/msg/subscription-send-msg-list";

    public static final String SUBSCRIPTION_MODIFY_PORTRAIT = "subscription/update-portrait";

    /**
     * The {subscriptionId} placeholder is the final segment, after the clear-unread-msg action.
     */
    public static final String SUBSCRIPTION_FOCUS_UNREAD_MESSAGE_CLEAR = "subscription/follow/clear-unread-msg/{subscriptionId}";

    public static final String SUBSCRIPTION_DELETE_PUBLISH_CONTENT = "subscription/msg/{messageId}/delete";

    public static final String SUBSCRIPTION_AUTO_REPLY_MESSAGE = "subscription/update-auto-reply-msg";

    public static final String SUBSCRIPTION_FOCUS_REPLY_MESSAGE = "subscription/update-follow-reply-msg";

    public static final String SUBSCRIPTION_CONVERSATION_MESSAGE_CLEAR = "subscription/clear-unread-msg";

    /**
     * FOCUSE_SUB and UNFPCUSE_SUB share the subscription/follow prefix and the trailing
     * {subscriptionId}. The second adds an undo segment before the id.
     */
    public static final String FOCUSE_SUB = "subscription/follow/{subscriptionId}";

    public static final String UNFPCUSE_SUB = "subscription/follow/undo/{subscriptionId}";

}
