/*
 * Integer codes for the app's network protocol and screens: top-level request codes, then nested
 * groups for real-time state types, server result statuses, alert-management sub-commands,
 * protocol command IDs, login types, file types and alert types. Nothing here holds state or
 * logic; other code compares incoming fields against these values or writes them into requests.
 * Each field is a static final int with a constant initializer, so Java copies the number into
 * every class that uses it at compile time, and those classes must be rebuilt after a change.
 * Numbers repeat across groups, so a value only has meaning together with its group.
 */
package com.fenvitix.guardenvoy.config;

/**
 * Top-level request codes, declared in no numeric order. Several equal a CMD entry: CHANGE_PSW 14
 * and RESET_PSW 15 match kAppChangePswReq and kAppResetPswReq, GET_MEMBERS 51 matches
 * kAppGetDevUserInfoReq, REALTIME 108 and SET_DEV_SETTINGS 109 match kAppGetHrReq and
 * kAppSettingReq, and the device friend codes 207 to 209 match the CMD friend requests.
 */
public class Constants {
    public final static int UPLOAD_HEAD_IMG= 50;	//上传头像
    public final static int CHECK_VERIFY_CODE= 9;	//检查验证码
    public final static int GET_VERIFY_CODE= 10;	//获取验证码
    public final static int REGISTER= 11;	//注册
    public final static int LOGIN= 12;	//登录
    public final static int LOGOUT= 13;	//登出
    public final static int GET_ACCOUNT_INFO= 63;	//加载用户信息
    public final static int MD_ACCOUNT_INFO= 64;	//修改用户信息
    public final static int CHANGE_PSW= 14;	//修改密码
    public final static int RESET_PSW= 15;	//设置密码
    public final static int BOND_DEVICE= 26;	//绑定手表
    public final static int DEBOND_DEVICE= 27;	//解绑手表
    public final static int GET_MEMBERS= 51;	//加载成员列表
    public final static int MD_MEMBER= 110;	//修改成员信息
    public final static int GET_PERSONAL_HIS= 53;	//加载个人资料
    public final static int MD_PERSONAL_HIS= 52;	//修改个人资料
    public final static int GET_FAMILY_HIS= 55;	//加载家族资料
    public final static int MD_FAMILY_HIS= 54;	//修改家族资料
    public final static int GET_LIVING_HABITS= 57;	//加载生活习惯
    public final static int SET_LIVING_HABITS= 57;	//设置生活习惯
    public final static int GET_MEMBER_HEALTH_DATA= 65;	//加载成员健康数据
    /**
     * 101 is also SETTINGS_CMD_HR_ALARM below, so code reading 101 must know from context which of
     * the two sets it came from.
     */
    public final static int GET_BIND_DEV_APP_USER= 101;	//查询最早绑定设备的用户信息
    public final static int SET_DEV_SETTINGS= 109;	//写入手表配置
    public final static int GET_DEV_SETTINGS= 68;	//读取手表配置
    public final static int REALTIME =108;	//实时定位
    //添加设备用户关注列表
    public final static int ADD_DEV_FRIEND =207;
    //获取设备好友列表
    public final static int GET_DEV_FRIEND =209;
    //删除设备好友
    public final static int DEL_DEV_FRIEND =208;
    //设备模块设置
    public final static int SETTINGS_CMD_HR_TIMER =201;
    /**
     * Timer settings take 201 to 205 in declaration order, with the HR timer at 201 on the line
     * above.
     */
    public final static int SETTINGS_CMD_PE_TIMER =202;
    public final static int SETTINGS_CMD_POS_TIMER =203;
    public final static int SETTINGS_CMD_SL_TIMER =204;
    public final static int SETTINGS_CMD_SED_TIMER =205;
    /**
     * The five alarm settings together fill 101 to 105: HR 101, BP 102, BS 103, daily 104 and
     * weekly 105, with BP and BS declared further down.
     */
    public final static int SETTINGS_CMD_HR_ALARM =101;
    public final static int SETTINGS_CMD_DAILY_ALARM =104;
    public final static int SETTINGS_CMD_WEELY_ALARM =105;
    public final static int SETTINGS_CMD_PE_GOAL =231;
    /**
     * BP and BS limits are the pair 110 and 111, while the HR limit sits apart at 221.
     */
    public final static int SETTINGS_CMD_BP_LIMIT =110;
    public final static int SETTINGS_CMD_BS_LIMIT =111;
    public final static int SETTINGS_CMD_HR_LIMIT =221;
    public final static int SETTINGS_CMD_SD =214;
    public final static int SETTINGS_CMD_BP_ALARM =102;
    public final static int SETTINGS_CMD_BS_ALARM =103;
    public final static int SETTINGS_CMD_SOS =299;

    /**
     * Only these two real-time state kinds are defined, so a branch on them needs its own path for
     * any other value.
     */
    public static final class RealTime {
        //卫士当前的状态，1：定位信息、2：心跳信息
        //定位信息
        public static final int TYPE_LOCATE = 1;
        //心跳信息
        public static final int TYPE_HR = 2;

    }
    /*** 服务器处理状态 **/
    public static final class Status {
        /**
         * 0 is the success result. The codes run 0 to 25 except 22, then 30 to 32, 35, 40 and 41;
         * with these gaps they can't index an array sized by their count.
         */
        public static final int SERVER_HANDLE_SUCCESS = 0;// 服务器处理请求成功
        public static final int SERVER_DECODE_MSGERROR = 1;// 服务器解析请求错误
        public static final int SERVER_SYSTEM_ERROR = 2;// 服务器系统错误 （执行错误）
        public static final int SERVER_HANDLE_MSG_FAIL = 3; //服务器处理消息失败
        public static final int DEVICE_NOT_REGISTED =4; //手表未注册
        public static final int DEVICE_MSG_NOT_SUPPORTED = 5; //消息类型服务器不支持
        public static final int DEVICE_SDK_NOT_AUTHORIZE =6; //手表sdk未按照授权
        public static final int DEVICE_TOKEN_AUTH_FAIL =7; //手表token验证失败
	    public static final int DEVICE_DEFICT =8; //手表电量不足
        public static final int DEVICE_SEND_VOICE_TO_NO_FRIEND =9; //手表向非好友发送留言
        public static final int DEVICE_TIMER_OUT =10; //手表响应超时
        public static final int SEND_MSG_TO_DEVICE_ERROR =11; //向设备发送消息失败
        public static final int DEVICE_NOT_ONLINE =12; //设备离线
        public static final int SERVER_OPEN_FILE_ERROR =13; //服务器打开文件错误
	    public static final int SERVER_DB_NO_LBS_DATA =14; //服务器数据库无事实定位数据
        public static final int USER_NOT_EXISTED = 15;// 用户不存在
        public static final int USER_IS_REGISTERED = 16;// 用户已经存在


        public static final int USER_PSW_WRONG = 17;// 用户密码错误
        public static final int USER_TOKEN_KEY_WRONG = 18;// 用户token密钥错误
        /**
         * Both 5 and 19 carry the same unsupported-message-type description; as distinct numbers,
         * a test against one never matches the other.
         */
        public static final int MSG_NOT_SUPPORTED= 19;// 消息类型服务器不支持
        public static final int PRE_VERIFY_CODE_IS_VALID= 20;// 已由有效的验证码信息
        public static final int VERIFY_CODE_IS_INVALID= 21;// 验证码无效
        public static final int VERIFY_CODE_IS_WRONG= 23;// 验证码错误
        public static final int NO_RECV_TOUCH_REQ= 24;// 未注册接收墙头指令
        public static final int SEND_MSG_TO_APP_ERROR= 25;// app发送信息失败
        public static final int REQUEST_TIME_OUT= 30;// 请求超时
        public static final int USER_NOT_ONLINE= 31;// 用户不在线
        public static final int NO_NEW_VERSION= 32;// 没有新版本
        public static final int ICON_TOO_LARGER= 35;// 上传头像过大
        public static final int USER_HAS_BOND_THIS_DEVICE= 40;// 用户已绑定该设备
        public static final int VOICE_MSG_TOO_LARGER= 41;// 语音文件尺寸过大

    }

    /**
     * Alert-management sub-command IDs. All 41 values are distinct and cover 1 to 35 except 4,
     * then 40 to 45, plus kServerOther at 60, so a new sub-command can take 4, 36 to 39 or 46 to
     * 59 without colliding inside this class.
     */
    public static final class SubCmd {
        // -----cmd_alert_mgnt----- 警报管理
        /**通用**/
        public static final int kServerOther = 60;		//其它
        
        /**墙头**/
        //服务器推送ID
        //卫士端SOS推送
        public static final int kServerSOS= 5;
        //卫士端越界告警推送
        public static final int kServerBsAlarm= 2;
        //卫士端血压告警推送
        public static final int kServerBpAlarm= 1;
        //卫士端心率过高或过低推送
        public static final int kServerHrAlarm= 3;

        public static final int kServerSystemNotice= 40;		//墙头 系统提示
        //设备端指令的的下发ID
        public static final int kServerSetMonitor= 44;
        //卫士端心率设置指令下发
        public static final int kServerSetUpMD= 21;
        //卫士端定位指令下发
        public static final int kServerPostGet= 7;
        //卫士端心率指令下发
        public static final int kServerHrGet= 8;
        //卫士端心率设置
        public static final int kServerHrTimingSetUp= 19;
        //卫士端定位设置
        public static final int kServerLoTimingSetUp= 18;
        //卫士端EV设置
        public static final int kServerSpeedSetUp= 13;
        //卫士端久座提醒
        public static final int kServerSedentarySetUp= 12;
        //卫士端SOS设置
		public static final int kServerSOSSetUp= 14;
        //卫士端SOS内容设置
		public static final int kServerSOSContent= 15;
        //卫士端血糖示数提醒
        public static final int kServerBsRemark= 26;		//血糖值记录			
        //卫士端心率检测设置
        public static final int kServerSCTimingSetUp= 16;
        //卫士端步数计算开关设置
        public static final int kServerSLTimingSetUp= 17;
        //卫士端吃药提醒
        public static final int kServerRemindAdd= 9;
        //卫士端取消吃药提醒
        public static final int kServerRemindDel= 20;
        //卫士端删除所有吃药提醒
        public static final int kServerRemindDelALl= 11;
        //卫士端低电量提醒
        public static final int kServerLowBattery= 10;
        //EV 设置
        public static final int kServerInfoMD= 24;
        
        //服务器推送下发ID
        //墙头 推送顶替下线
        public  static final int kServerLoginOther= 25;
        //卫士心跳间隔时间设置
        public  static final int kServerHealthReport= 34;
        //建立分组 
        public  static final int kServerLinkManAdd= 30;
        //删除分组成员
        public  static final int kServerLinkManDel= 31;
        //删除家庭组
        public  static final int kServerLinkManDelAll= 32;
        //短信内容修改
        public  static final int kServerAlterMsg= 33;
        //商城订单
        public static final int kServerOrder= 27;
        //商城订单确认
        public static final int kServerOrderConfirm= 28;
        //商城释放锁定订单
        public static final int kServerOrderCancel= 29;
        //商城订单超时
        public static final int kServerOrderExpiration= 35;
        //绑定新的设备
        public static final int kServerBind= 6;
        //用户MyHealthy界面绑定的设备
        public static final int kServerAppBindDev= 45;
        //语音留言
        public static final int kServerLeaveMsg= 23;			
        //留言语音
        public static final int kServerAudioNew= 22;
        //设备端消息推送
        public static final int  kDeviceMsgNew= 41;
        //增加，删除关注好友 1邀请，2.同意，3拒绝 4删除
        public static final int kServerOperFriend= 42;

        public static final int kServerOssSet= 43;
    }

    /*微卫士的协议的命令定义*/
    public static final  class CMD {
        /**
         * Protocol command IDs in no numeric order, with watch and app requests mixed. 198 to 209
         * and 211 to 214 are all taken, family chat included, so 210 is the only free number
         * between 198 and 214.
         */
        public static final int kAppTouchReq = 20; 			        //卫士APP登录请求
        public static final int kAppHeartBeatReq = 21; 			    //卫士APP卫士心跳请求
        public static final int kWatchPushMsgForMgnt = 212; 	    //卫士APP获取订单数量
        public static final int kAppPushMsgForMgnt = 211; 	        //手表APP获取订单数量
        public static final int kAppEnvoyInterveneReport = 206; 	//手表APP护工干预上报
        public static final int kAppEnvoyJournalReport = 205; 		//手表APP日志上传
        public static final int kAppGetDeviceMsgByIDReq = 204;
        public static final int kAppGetDeviceMsgReq = 198;          //监护端获取所有设备消息
        public static final int kAppGetDevFriendListReq = 209;      //监护端获取群组成员
        public static final int kAppDelDeviceFriendReq = 208;
        public static final int kAppAddDeviceFriendReq = 207;
        public static final int kAppTickOutReq = 214;               //手表踢人

        public static final int kAppSendMegToDevReq= 199;	//监护端向设备发送消息
        public static final int kAppReportLocReq = 66;      //卫士APP定位上报
        public static final int kAppGetHrReq= 108;
        public static final int kAppGetLocReq= 107;
        public static final int kAppSettingReq= 109;
        public static final int kAppResetPswReq = 15;		//卫士APP重置密码
        public static final int kAppChangePswReq = 14;		//卫士APP修改密码
        public static final int kAppSetDevMemo= 131;		//卫士APP设置卫士备注和电话号码

        //健康数据收集
        public static final int kAppGetDevUserInfoByDevID = 150; //卫士APP根据卫士ID获取卫士
        public static final int kAppGetDevUserInfoReq= 51;		//卫士APP获取卫士信息
        public static final int kAppGetDevUserCaseReq= 60;		//卫士APP获取卫士档案
        public static final int kAppAddDevUserCaseReq= 49;		//卫士APP添加卫士档案
        public static final int kAppDelDevUserCaseReq= 58;		//卫士APP删除卫士档案
        public static final int kAppDelAllDevUserCaseReq= 59;	//卫士APP删除所有卫士档案
        public static final int kAppModifyEnvoyInfo= 155;	//修改护工信息

        /**
         * Add, delete and delete-all reminders are consecutive at 111 to 113, but fetching all
         * reminders is 67, so a range check on 111 to 113 leaves it out.
         */
        public static final int kAppAddRemindReq= 111;					//监护端添加提醒项
        public static final int kAppDelRemindReq= 112;					//监护端删除提醒项
        public static final int kAppDelAllRemindReq= 113;				//监护端删除所有
        public static final int kAppGetAllRemindReq= 67;				//监护端获取所有提醒项
        public static final int kAppDevUserHealthByDayReq= 61;		//监护端获取指定卫士当日的健康信息
        public static final int kAppDevUserHealthByWeekReq= 62;		//监护端获取指定卫士当周的健康信息
        public static final int kAppEnvoyAdminNotice= 69;				//护工管理员通知
        public static final int kAppEnvoyAdminNoticeReply= 70;			//护工管理员通知回复

        //护工信息
        public static final int kAppApplyForEnvoy= 46;//申请护工
        public static final int kAppGetEnvoyInfoReq= 75;
        public static final int kAppGetEnvoyOrderListByStatusReq= 136;//分页获取护工指定状态的订单列表
        public static final int kAppEnvoyOrderCancelReq= 40;
        public static final int kAppEnvoyConfirmOrder= 41;
        public static final int kAppGetEnvoyStatusReq= 134;
        public static final int kAppGetEnvoyTestQuestionsReq= 77;
        public static final int kAppEnvoyTestAuestionsResRq= 78;
        public static final int kAppGetEnovyJournalListReq= 80;			//监护端 分页获取护工日志列表请求
        public static final int kAppGetLastWarnInfoReq= 140;			//监护端 获取最后一条告警信息
        public static final int kAppGetWarnListByTimeAreaReq= 139;		//监护端 根据某个时间段获取告警信息列表请求

        /**
         * 83 to 86 form one consecutive run of fetch requests; the journal comment post and delete
         * just below take 81 and 82.
         */
        public static final int kAppGetJournalCommentListReq= 83;
        public static final int kAppGetJournalDetailListReq= 84;
        public static final int kAppGetAlarmProcessListReq= 85;
        public static final int kAppGetAlarmDetailReq= 86;
        public static final int mall= 12345;

        public static final int kAppDelJournalCommentReq= 82;			//护工客户端删除护工日志评论
        public static final int kAppJournalCommentReq= 81;				//护工客户端发表或回复护工日志评论
        public static final int kHandleEnvoyBroadcast= 43;
        public static final int  kDeviceGuardianBeanReq  =213;
        public static final int kAppGetTrainingmaterial= 149;//护工客户端获取培训资料列表
        public final static int HANDLE_BIND_DEV= 0xAC; //绑定解绑设备

        public final static int PUSHMSG= 0xAC; //推送绑定信息
        public final static int SEND_FAMILY_CHAT_MSG= 200;//发送家庭聊天信息
        public final static int GET_FAMILY_CHAT_MSG= 201;//获取家庭聊天信息
        public final static int GET_FAMILY_CHAT_MSG_ID= 202;
        public final static int GET_FAMILY_MEMBERS= 203;//获取家庭组成员


    }

    /**
     * Three login types numbered 1 to 3; none is 0, so an int field left at its default matches no
     * type.
     */
    public static final class LoginType {
        public final static int SHY= 1;
        public final static int DEVICE_WATCH= 2;
        public final static int SHTS= 3;
    }
    /**
     * File types run 1 to 9 without gaps: 1 to 5 are message content kinds and 6 to 9 are stored
     * images and records. None is 0, so an unset int matches no type.
     */
    public static final class FileType {
        public final static int MSG_TEXT= 1;
        public final static int MSG_PIC= 2;
        public final static int MSG_AUDIO= 3;
        public final static int MSG_URL= 4;
        public final static int MSG_OTHER= 5;
        public final static int HEAD_PIC= 6;
        public final static int JOURNAL_PIC= 7;
        public final static int MEDICAL_RECORD= 8;
        public final static int ALERT_PIC= 9;
    }
    /**
     * Alert types 1 to 5 are consecutive, then LOW_BATTERY jumps to 10, so a 1 to 5 range check
     * excludes it. SubCmd numbers some of the same alarms differently (kServerSOS 5 against SOS 1,
     * kServerBpAlarm 1 against BP 4), so translate between the two by name, not by value.
     */
    public static final class AlertType {
        public final static int SOS= 1;
        public final static int FENCE= 2;
        public final static int HR= 3;
        public final static int BP= 4;
        public final static int BG= 5;
        public final static int LOW_BATTERY= 10;
    }
}
