/*
 * Edits the stored user's profile. The form covers an employee code, an optional new header image
 * and, for users whose roleType is 2, emergency contact details and a driver's licence number with
 * front and back photos. getUserData fills the form from the server. Tapping the header or a
 * licence slot records which slot is active in state and opens a picker. onActivityResult passes
 * the first picked photo to upfile, which uploads it and stores the returned id for that slot.
 * commit validates the inputs, posts them, and on success rewrites the locally stored user and
 * closes.
 */
package com.ralrarix.android.carmanage.app.UserCenter.UI;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixTakePhotoActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.utils.FileUtil;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.IDCardUtils;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.PhoneUtils;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import java.io.File;
import java.text.ParseException;

/**
 * 个人认证
 */

@ContentView(R.layout.activity_personal_auth)
public class PersonalAuthActivity extends MilanixTakePhotoActivity
{

    @ViewInject(R.id.head)
    private ImageView head;

    @ViewInject(R.id.name)
    private TextView name;

    @ViewInject(R.id.department)
    private TextView department;

    @ViewInject(R.id.department_num)
    private EditText department_num;

    @ViewInject(R.id.contact_name)
    private EditText contact_name;

    @ViewInject(R.id.contact_num)
    private EditText contact_num;

    @ViewInject(R.id.driver_num)
    private EditText driver_num;

    @ViewInject(R.id.drive_positive)
    private ImageView drive_positive;

    @ViewInject(R.id.drive_impositive)
    private ImageView drive_impositive;

    @ViewInject(R.id.ll_driver)
    private LinearLayout ll_driver;


    /**
     * A path from getOutputPath, taken again on every pick. Only the header picker receives it, as
     * the crop output.
     */
    private String outputPath;
    /**
     * The active picker slot: 1 for the header, 2 for the licence front, 3 for the licence back.
     * upfile copies it when an upload starts.
     */
    private int state;
    /**
     * The server id of a newly uploaded header. It is only set by upfile, never by getUserData, so
     * commit sends headerImg only when the user picked a new image.
     */
    private String headPath;
    /**
     * Licence photo ids come from the loaded profile or from a new upload. commit requires both
     * for role 2.
     */
    private String driverPositivePath;
    private String driverImpositivePath;

    @Override
    protected void initView()
    {
        // roleType 2 is the only value that reveals the driver section; for any other role those
        // fields stay hidden and are never validated or sent.
        if (PreferencesUtil.getInstatnce(this).getUser().getIntValue("roleType") == 2)
        {
            ll_driver.setVisibility(View.VISIBLE);
        }
        getUserData();
    }

    @Override
    protected void initEvent()
    {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object)
    {

    }

    private void getUserData()
    {
        EGRequestParams para = new EGRequestParams();
        // The request carries no body parameters; the server decides whose profile to return.
        HttpHelper.post(this, UrlConfig.GET_PERSONAL_MESSAGE, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String response)
            {
                JSONObject jo = JSON.parseObject(response);
                ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_URL + jo.getString("avatarUrl"));
                name.setText(jo.getString("realName"));
                department.setText(jo.getString("deptName"));
                // employee may be missing from the response. In that case the code and driver
                // fields stay empty and must be typed in before commit passes.
                JSONObject employee = jo.getJSONObject("employee");
                if (employee != null)
                {
                    department_num.setText(employee.getString("empCode"));
                }
                if (PreferencesUtil.getInstatnce(PersonalAuthActivity.this).getUser().getIntValue("roleType") == 2)
                {
                    if (employee != null)
                    {
                        contact_name.setText(employee.getString("contactsName"));
                        contact_num.setText(employee.getString("contactsPhone"));
                        driver_num.setText(employee.getString("driverLicenseCode"));
                        // Keeping the loaded id lets an already-uploaded licence photo pass
                        // commit's check without uploading it again.
                        driverPositivePath = employee.getString("driverLicenseFace");
                        if (!StringUtils.isEmpty(driverPositivePath))
                        {
                            ImageUtil.ShowIamge(drive_positive, UrlConfig.BASE_IMAGE_URL + driverPositivePath);
                        }
                        driverImpositivePath = employee.getString("driverLicenseBack");
                        if (!StringUtils.isEmpty(driverImpositivePath))
                        {
                            ImageUtil.ShowIamge(drive_impositive, UrlConfig.BASE_IMAGE_URL + driverImpositivePath);
                        }
                    }
                }

            }

            @Override
            public void complete(String response)
            {

            }
        });
    }

    @Event(R.id.ll_head)
    private void onHead(View view)
    {
        state = 1;
        outputPath = getOutputPath();
        // The header goes through a crop dialog with an output path, while the licence slots below
        // use a single-pick dialog with no crop.
        FileUtil.showSelectDialogForCrop(this, headPath, outputPath);
    }

    @Event(R.id.ll_drivepositive)
    private void onDrivePositive(View view)
    {
        state = 2;
        outputPath = getOutputPath();
        FileUtil.showSelectSingleDialog(this, driverPositivePath);
    }

    @Event(R.id.ll_driveimpositive)
    private void onDriveImpositive(View view)
    {
        state = 3;
        outputPath = getOutputPath();
        FileUtil.showSelectSingleDialog(this, driverImpositivePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful photo request is handled; a cancel or any other request code leaves
        // the slots as they are.
        if (REQUEST_PHOTO == requestCode && resultCode == RESULT_OK)
        {
            if (data.getStringArrayListExtra("PHOTOS") != null)
            {
                // When several paths come back, only the first is uploaded.
                upfile(data.getStringArrayListExtra("PHOTOS").get(0));
            }
        }
    }

    private void upfile(String path)
    {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("file", new File(path));
        // The slot that was picked for, kept so that a later pick can't take this upload's id.
        final int slot = state;
        HttpHelper.post(this, UrlConfig.UP_FILE, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String response)
            {
                // The response is read as a JSON array, and the id of its first element becomes
                // the stored path for the slot.
                JSONObject jo = (JSONObject) JSON.parseArray(response).get(0);
                switch (slot)
                {
                    case 1:
                        headPath = jo.getString("id");
                        ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_URL + headPath);
                        break;
                    case 2:
                        driverPositivePath = jo.getString("id");
                        ImageUtil.ShowIamge(drive_positive, UrlConfig.BASE_IMAGE_URL + driverPositivePath);
                        break;
                    case 3:
                        driverImpositivePath = jo.getString("id");
                        ImageUtil.ShowIamge(drive_impositive, UrlConfig.BASE_IMAGE_URL + driverImpositivePath);
                        break;
                }

            }

            @Override
            public void complete(String response)
            {

            }
        });
    }

    @Event(R.id.tv_commit)
    private void commit(View view)
    {
        // The user is read once here and captured for the success callback, which edits and
        // re-saves this same object.
        final JSONObject user = PreferencesUtil.getInstatnce(PersonalAuthActivity.this).getUser();
        String strCode = department_num.getText().toString().trim();
        if (StringUtils.isEmpty(strCode))
        {
            showWarning("请输入工号");
            return;
        }
        final String contactsName = contact_name.getText().toString().trim();
        // These fields are read for every role, but only checked and sent for roleType 2.
        final String contactsPhone = contact_num.getText().toString().trim();
        final String driverLicenseCode = driver_num.getText().toString().trim();
        if (user.getIntValue("roleType") == 2)
        {
            if (StringUtils.isEmpty(contactsName))
            {
                showWarning("请输入紧急联系人");
                return;
            }
            if (StringUtils.isEmpty(contactsPhone))
            {
                showWarning("请输入紧急联系人联系号码");
                return;
            }
            // The order of checks sets which single warning appears. For example, an empty contact
            // phone reports the missing number before the format is ever checked.
            if (!PhoneUtils.isMobileNO(contactsPhone))
            {
                showWarning("紧急联系人手机号码输入不正确");
                return;
            }
            if (StringUtils.isEmpty(driverLicenseCode))
            {
                showWarning("请输入驾驶证号");
                return;
            }
            // A number the ID-card check can't parse counts as invalid.
            try
            {
                if (!IDCardUtils.isIDCard(driverLicenseCode))
                {
                    showWarning("驾驶证号输入不正确");
                    return;
                }
            } catch (ParseException e)
            {
                e.printStackTrace();
                showWarning("驾驶证号输入不正确");
                return;
            }
            if (StringUtils.isEmpty(driverPositivePath))
            {
                showWarning("请上传驾驶证正面照片");
                return;
            }
            if (StringUtils.isEmpty(driverImpositivePath))
            {
                showWarning("请上传驾驶证背面照片");
                return;
            }
        }

        EGRequestParams para = new EGRequestParams();
        // The header is sent only when a new one was uploaded in this session, so leaving it alone
        // keeps the server's current avatar.
        if (!StringUtils.isEmpty(headPath))
        {
            para.addBodyParameter("headerImg", headPath);
        }
        para.addBodyParameter("empCode", strCode);

        if (user.getIntValue("roleType") == 2)
        {
            para.addBodyParameter("contactsName", contactsName);
            para.addBodyParameter("contactsPhone", contactsPhone);
            para.addBodyParameter("driverLicenseCode", driverLicenseCode);
            para.addBodyParameter("driverLicenseFace", driverPositivePath);
            para.addBodyParameter("driverLicenseBack", driverImpositivePath);
        }


        HttpHelper.post(this, UrlConfig.SAVE_USER_MESSAGE, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String response)
            {
                showSuccess("修改成功");
                // complateStatus is set to 1 locally, and avatarUrl becomes the new upload id only
                // when a header was uploaded.
                user.put("complateStatus", 1);
                if (!StringUtils.isEmpty(headPath))
                {
                    user.put("avatarUrl", headPath);
                }

                // The stored login user is cleared and then saved back with the edited object, so
                // later reads of getUser see the updated fields.
                PreferencesUtil.getInstatnce(PersonalAuthActivity.this).clearLoginUser();
                PreferencesUtil.getInstatnce(PersonalAuthActivity.this).saveUser(user.toJSONString());
                PersonalAuthActivity.this.finish();
            }

            @Override
            public void complete(String response)
            {

            }
        });

    }

}
