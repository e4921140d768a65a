/*
 * Builds the server endpoint URLs for the vehicle-management client by appending a fixed path to
 * one base address. All fields are public static strings computed once, in declaration order, when
 * the class is initialized, so BASE_API is set before any field that uses it. Callers read these
 * fields when making requests, while the image prefix still needs a file id appended.
 */
package com.ralrarix.android.carmanage.utils;

public class UrlConfig {

    /**
     * The base comes from the JVM system property carmanage.api when it is set, otherwise from the
     * default. The property must be set before this class is first loaded. Because the derived
     * fields copy the base at class initialization, assigning BASE_API later leaves them pointing
     * at the old base.
     */
    public static String BASE_API = System.getProperty("carmanage.api", "http://203.0.113.10:8001/vehicleApi");
    /**
     * Query prefix for downloads, to which a file id is appended directly: for example, id 42
     * yields BASE_API + "/attachmentFile/download?fileId=42".
     */
    public static String BASE_IMAGE_URL = BASE_API + "/attachmentFile/download?fileId=";

    //        登录
    public static String LOGIN = BASE_API + "/login";

    //        注册
    public static String REGISTER = BASE_API + "/register";

    //        获取部门列表
    public static String GET_DEPARTMENT_LIST = BASE_API + "/department/list";

    //        上传文件
    public static String UP_FILE = BASE_API + "/attachmentFile/upload";

    //        获取个人信息
    public static String GET_PERSONAL_MESSAGE = BASE_API + "/getUserInfo";

    //        保存个人信息
    public static String SAVE_USER_MESSAGE = BASE_API + "/selfInfo";

    //        管理员信息列表
    public static String MANAGE_GET_USER_MESSAGE = BASE_API + "/driver/page";

    //        管理者审核司机
    public static String DRIVER_CHECK = BASE_API + "/driver/approve";

    //        司机申请--转正 失效/....
    public static String DRIVER_TURN = BASE_API + "/driver/active";

    //        管理员的车辆列表
    public static String MANAGE_CAR_LIST = BASE_API + "/vehicle/page";

    //        驾驶员的车辆列表
    public static String DRIVER_CAR_LIST = BASE_API + "/vehicleApply/page";

    //        管理员车辆增加
    public static String MANAGER_ADD_CAR = BASE_API + "/vehicle/save";

    //        汽车详情
    public static String GET_CAR_INFO = BASE_API + "/vehicle/getInfo";

    //        司机绑定后获取详情
    public static String GRIVER_GET_APPLY_INFO = BASE_API + "/vehicleApply/detail";

    //     绑定车辆时--获取车辆信息
    public static String GET_BIND_CAR = BASE_API + "/vehicle/list";

    //        司机申请绑定----提交
    public static String BIND_CAR = BASE_API + "/vehicleApply/save";

    //        审核绑定车辆...
    public static String CHECK_BIND_CAR = BASE_API + "/vehicleApply/approve";

    //        加油
    public static String CAR_ADD_OIL_LIST = BASE_API + "/gasolineApply/pageSummary";
    /**
     * Per-record refuelling page, as opposed to the summarized page above; save and getInfo below
     * share the same gasolineApply prefix.
     */
    public static String CAR_OIL_HISTORY_LIST = BASE_API + "/gasolineApply/page";
    public static String ADD_OIL = BASE_API + "/gasolineApply/save";
    public static String OIL_INFO = BASE_API + "/gasolineApply/getInfo";

    //        违章记录
    public static String PECCANCY_LIST = BASE_API + "/RegulationApply/page";
    //        获取字典
    public static String GET_DIC = BASE_API + "/dictionary/item/list";
    //        添加违章
    public static String ADD_PRCCANCY = BASE_API + "/RegulationApply/save";
    //        违章详情....审核
    public static String PECCANCY_DETAIL = BASE_API + "/RegulationApply/getInfo";


    //        事故记录
    public static String ACCIDENT_LIST = BASE_API + "/AccidentApply/page";

    //        事故添加
    public static String ACCIDENT_ADD = BASE_API + "/AccidentApply/save";

    //        事故详情
    public static String ACCIDENT_DETAIL = BASE_API + "/AccidentApply/getInfo";

    //        报修处理
    public static String REPAIR_LIST = BASE_API + "/repairApply/page"; //司机获取列表，维修点获取列表。
    public static String REPAIR_APPLY = BASE_API + "/repairApply/save"; //提交维修
    public static String REPAIR_DETAIL = BASE_API + "/repairApply/getInfo"; //获取详情
    /**
     * Approval uses the same repairApply prefix as list, save and detail, so a change to that
     * server path must be made in all four.
     */
    public static String REPAIR_CHECK = BASE_API + "/repairApply/approve"; //管理员审核

    //        维修记录
    public static String REPAIR_RECORD_LIST = BASE_API + "/repairApplyItem/list";//获取审核中的维修记录 // 上传用
    public static String REPAIR_RECORD_ADD = BASE_API + "/repairApplyItem/save";//新增维修三项合一  在维修记录时。
    /**
     * All three repair-record endpoints share the repairApplyItem prefix, with list, save and
     * getInfo as the final segment.
     */
    public static String REPAIR_RECORD_DETAIL = BASE_API + "/repairApplyItem/getInfo";//维修、报修、本质上是一个请求

    //    关于我们
    public static String ABOUT_ME = BASE_API + "/dictionary/item/getByValue";

    //    车辆 解绑
    public static String UNBIND = BASE_API + "/vehicle/unBind";

    //    消息接口
    public static String MESSAGE_LIST = BASE_API + "/message/page";

    //     通过与废的车辆...  置为可用  或者  置为失效。
    public static String CAR_ACTIVE = BASE_API + "/vehicle/active";

    //    检测版本更新。
    public static String VERSION_UPDATE = BASE_API + "/sysApk/lastVersion";

    //    读取消息接口。
    public static String READ = BASE_API + "/message/isRead";

    /**
     * Logout endpoint, built like the others as BASE_API plus a path.
     */
    public static String LOGOUT = BASE_API + "/logout";

    //    修改密码
    public static String MODIFY_PASSWORD = BASE_API + "";
    /**
     * The plan endpoints below all share the vehiclePlan prefix: page lists plans, save creates
     * one, and detail, receive and complete act on a single plan.
     */
    public static String GET_PLAN_LIST = BASE_API + "/vehiclePlan/page";


    /**
     * Built from BASE_API like the other plan URLs, so it follows the same base override.
     */
    public static String SAVE_USE_CAR_PLAN =BASE_API+"/vehiclePlan/save";

    //获取调度详情
    public static String GET_PLAN_DETAIL =  BASE_API + "/vehiclePlan/detail";

    //接收调度
    public static String RECIVE_PLAN =    BASE_API + "/vehiclePlan/receive";

    //完成调度
    public static String COMPLETE_PLAN =   BASE_API + "/vehiclePlan/complete";

}
