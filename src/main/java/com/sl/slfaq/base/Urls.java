/*
 * Holds the server endpoint addresses as string constants on one host. They are grouped into
 * account calls (validate code, register, login, change password), an update check, a payment
 * call, and two sets of discussion endpoints, one under DiscussStudent and one under
 * DiscussTeacher. Every constant is a complete literal, so changing the host or the BASE_URL
 * prefix means editing each string separately.
 */
package com.sl.slfaq.base;

public class Urls {

    /**
     * Each account URL is BASE_URL followed by Login/ and an action name.
     */
    public static final String VCODE_URL = "https://service.example/index.php/Bbd/Login/sendValidateCode";
    public static final String REGISTER_URL = "https://service.example/index.php/Bbd/Login/registerUser";
    public static final String VCODE_USER_URL = "https://service.example/index.php/Bbd/Login/validateUser";
    public static final String CHANGE_PASSWORD_URL = "https://service.example/index.php/Bbd/Login/changePassword";
    public static final String LOGIN_URL = "https://service.example/index.php/Bbd/Login/login";
    /**
     * Ends in a slash, so a controller/action path can be appended to it directly.
     */
    public static final String BASE_URL = "https://service.example/index.php/Bbd/";

    public static final String mUpdateUrl = "https://service.example/index.php/Bbd/Update/check";


    public static final String PAYMENT_WX_URL = "https://service.example/index.php/Bbd/BbdPay/wxUnifiedPay";

    /**
     * These two sit under Api/Discuss rather than Bbd; prefix has no trailing slash, and indexs
     * equals prefix plus "/index".
     */
    public static final String prefix = "https://service.example/index.php/Api/Discuss";
    public static final String indexs = "https://service.example/index.php/Api/Discuss/index";

    /**学生用户**/
    public static final String STUDENT_POST_LIST_URL = "https://service.example/index.php/Bbd/DiscussStudent/index";
    /**
     * Each student constant equals BASE_URL plus DiscussStudent/ and an action, so a student and a
     * teacher constant can share an action name, such as re_post_done or show_post, under
     * different controllers.
     */
    public static final String STUDENT_RE_POST_URL = "https://service.example/index.php/Bbd/DiscussStudent/re_post_done";
    public static final String STUDENT_POST_DETAIL_URL = "https://service.example/index.php/Bbd/DiscussStudent/show_post";
    public static final String STUDENT_UNREVIEWED_POST_URL = "https://service.example/index.php/Bbd/DiscussStudent/getUserUnReviewedPost";
    public static final String STUDENT_BOARD_IDS_URL = "https://service.example/index.php/Bbd/DiscussStudent/getUserBoards";
    public static final String STUDENT_NEW_POST_URL = "https://service.example/index.php/Bbd/DiscussStudent/new_post_done";
    public static final String STUDENT_YUE_PAID = "https://service.example/index.php/Bbd/DiscussStudent/set_discuss_paid";
    public static final String STUDENT_APPROVE_URL = "https://service.example/index.php/Bbd/DiscussStudent/post_approve";
    public static final String STUDENT_SYS_MSG_URL = "https://service.example/index.php/Bbd/DiscussStudent/getUserNewMessage";
    public static final String STUDENT_WALLET = "https://service.example/index.php/Bbd/DiscussStudent/getUserWallet";
    public static final String STUDENT_CHANGE_USER_INFO = "https://service.example/index.php/Bbd/DiscussStudent/changeUserInfo";
    public static final String STUDENT_SET_WALLET = "https://service.example/index.php/Bbd/DiscussStudent/setUserWallet";
    public static final String STUDENT_SELECT_KAODIAN = "https://service.example/index.php/Bbd/DiscussStudent/getCheckpointByBoard";
    public static final String STUDENT_SELECT_SECOND_KAODIAN = "https://service.example/index.php/Bbd/DiscussStudent/getCheckpoint2ByCheckpoint";
    public static final String STUDENT_DIS_APPROVE_URL = "https://service.example/index.php/Bbd/DiscussStudent/post_disapprove";


    /**老师用户**/
    public static final String TEACHER_POST_LIST_URL = "https://service.example/index.php/Bbd/DiscussTeacher/index";
    /**
     * Teacher constants follow the same pattern under DiscussTeacher/. TEACHER_VIE_POST_URL ends
     * in re_post, while TEACHER_RE_POST_URL ends in re_post_done.
     */
    public static final String TEACHER_VIE_POST_URL = "https://service.example/index.php/Bbd/DiscussTeacher/re_post";
    public static final String TEACHER_RE_POST_URL = "https://service.example/index.php/Bbd/DiscussTeacher/re_post_done";
    public static final String TEACHER_POST_DETAIL_URL = "https://service.example/index.php/Bbd/DiscussTeacher/show_post";
    public static final String TEACHER_BOARD_IDS_URL = "https://service.example/index.php/Bbd/DiscussTeacher/getTeacherBoards";
    public static final String TEACHER_SYS_MSG_URL = "https://service.example/index.php/Bbd/DiscussTeacher/getUserNewMessage";
    public static final String TEACHER_WALLET = "https://service.example/index.php/Bbd/DiscussTeacher/getUserWallet";
    public static final String TEACHER_CHANGE_USER_INFO = "https://service.example/index.php/Bbd/DiscussTeacher/changeUserInfo";
    public static final String TEACHER_REQUEST_MONEY = "https://service.example/index.php/Bbd/DiscussTeacher/requestGetMoney";
    public static final String TEACHER_UNREVIEWED_POST_URL = "https://service.example/index.php/Bbd/DiscussTeacher/getUserUnReviewedPost";
}
