/*
 * Third registration step: the user supplies three ID-card photos, each from the camera or the
 * gallery, then uploads them one at a time and submits the registration with the references the
 * server returns. The other registration fields arrive as Intent extras from earlier steps.
 * photoType is set before each pick and tells onActivityResult and showImage which slot
 * (photoUrlN, photoN, identitytvN) a result belongs to. Each successful upload fills the first
 * empty returnUrl and starts the next upload, and the third one calls regist. When regist
 * succeeds, it finishes every tracked activity except LoginActivity.
 */
package com.wx.credit.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.wx.credit.R;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;
import com.wx.credit.util.ImageUtils;
import com.wx.credit.util.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_regist_step_three)
public class RegistStepThreeActivity extends BaseActivity {
    /**
     * 请求读取外存权限的结果码
     */
    private static final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 8;
    /**
     * Request code for the camera permission; onRequestPermissionsResult calls takePhoto again
     * when it is granted.
     */
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 7;

    /**
     * 请求相册的结果码
     */
    private static final int RESULT_FROM_ALBUM = 9;
    @ViewInject(R.id.tvTitle)
    TextView tvTitle;

    @ViewInject(R.id.photo1)
    ImageView photo1;
    @ViewInject(R.id.photo2)
    ImageView photo2;
    @ViewInject(R.id.photo3)
    ImageView photo3;

    @ViewInject(R.id.identitytv1)
    TextView identitytv1;
    @ViewInject(R.id.identitytv2)
    TextView identitytv2;
    @ViewInject(R.id.identitytv3)
    TextView identitytv3;

    @ViewInject(R.id.next)
    Button next;


    /**
     * Local file paths for the three slots. Each stays null until a photo is picked, and next
     * refuses to continue while any is null.
     */
    String photoUrl1, photoUrl2, photoUrl3;

    /**
     * Server references for the uploaded photos. An empty string means that slot is not yet
     * uploaded, which is how the upload callback picks the next slot.
     */
    String returnUrl1, returnUrl2, returnUrl3;

    /**
     * Values passed from earlier steps through extras. They are sent unchanged by regist, except
     * that pPwd is encrypted first.
     */
    String pAccount, pVercode, pPwd, pUserName, indentity, cardNbr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        pAccount = getIntent().getStringExtra("pAccount");
        pVercode = getIntent().getStringExtra("pVercode");
        pPwd = getIntent().getStringExtra("pPwd");
        pUserName = getIntent().getStringExtra("pUserName");
        indentity = getIntent().getStringExtra("indentity");
        cardNbr = getIntent().getStringExtra("cardNbr");
    }

    @Event(value = {R.id.next, R.id.photo1, R.id.photo2, R.id.photo3}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.photo1:
                // The slot is recorded before the dialog opens because the picked image arrives
                // later, in onActivityResult.
                photoType = 1;
                photoClick();
                break;
            case R.id.photo2:
                photoType = 2;
                photoClick();
                break;
            case R.id.photo3:
                photoType = 3;
                photoClick();
                break;
            case R.id.next:
                if (photoUrl1 == null || photoUrl2 == null || photoUrl3 == null) {
                    CommonUtil.getInstance().showMessage(activity, "请上传三张身份证照片");
                    break;
                }

                // Clearing all three before starting makes the chain restart at slot 1. This
                // matters after an earlier attempt failed partway through.
                returnUrl1 = "";
                returnUrl2 = "";
                returnUrl3 = "";
                uploadImage(photoUrl1);
                break;
        }
    }


    /**
     * Decodes the file at full size into the ImageView of the current slot and hides that slot's
     * prompt text. A missing file, or a photoType outside 1–3, changes nothing.
     */
    public void showImage(String filepath) {

        File file = new File(filepath);
        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(filepath);
            if (photoType == 1) {
                photo1.setImageBitmap(bm);
                identitytv1.setVisibility(View.GONE);
            } else if (photoType == 2) {
                photo2.setImageBitmap(bm);
                identitytv2.setVisibility(View.GONE);
            } else if (photoType == 3) {
                photo3.setImageBitmap(bm);
                identitytv3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The current slot, 1–3. It is 0 before the first pick, and 0 matches no slot anywhere.
     */
    int photoType;

    static final int SELECT_IMAGE_RESULT_CODE = 1; // 设定结果码
    /**
     * Path the camera was told to write to. It is used as the fallback when the camera result
     * carries no data URI.
     */
    String mImagePath;

    /**
     * Without camera permission this only asks for it; the capture starts from
     * onRequestPermissionsResult once permission is granted.
     */
    private void takePhoto() {
        // 激活相机

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.CAMERA},
                    REQUEST_PERMISSION_CAMERA_CODE);
        } else {

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) { // 判断存储卡是否可以用，可用进行存储，getExternalStorageState()：取得的是当前外部存储设备的状态。
                String imageFilePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                // The name comes from a second-resolution timestamp, so two captures within the
                // same second get the same file name.
                String timestamp = "/" + formatter.format(new Date()) + ".jpg";
                File imageFile = new File(imageFilePath, timestamp);
                mImagePath = imageFile.getAbsolutePath();
                Uri imageFileUri = Uri.fromFile(imageFile); // 获取文件的Uri
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 跳转到相机Activity
                it.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri); // 告诉相机拍摄完毕输出图片到指定的Uri
                // The camera writes the full image to imageFileUri, and onActivityResult receives
                // it under SELECT_IMAGE_RESULT_CODE.
                startActivityForResult(it, SELECT_IMAGE_RESULT_CODE);
            } else {
                Toast.makeText(this, "未找到SD卡!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void photoClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.icon);
        builder.setTitle("请选择拍照类型");
        final String[] stringItems = {"拍照", "选择图片"};
        builder.setItems(stringItems,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Item 0 is the camera; any other item opens the gallery.
                        if (which == 0) { // 激活相机
                            takePhoto();
                        } else { // 打开相册
                            choosePhoto();
                        }
                    }
                });
        builder.show();
    }

    /**
     * 打开相册
     */
    private void choosePhoto() {

        // Same pattern as takePhoto: with permission missing it only requests it, and the grant
        // handler calls back in.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, RESULT_FROM_ALBUM);
        }
    }

    /**
     * 返回图片路径
     */

    private String setPhotoForMiuiSystem(Intent data) {
        // A content URI is resolved by reading the DATA column of the first row. A file URI yields
        // its path, and any other scheme yields "".
        Uri localUri = data.getData();
        String scheme = localUri.getScheme();
        String imagePath = "";
        if ("content".equals(scheme)) {
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(localUri, filePathColumns, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            imagePath = c.getString(columnIndex);
            c.close();
        } else if ("file".equals(scheme)) {
            imagePath = localUri.getPath();
        }
        return imagePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String imagePath = null;

        // A crop result is only displayed; photoUrlN is not updated in this branch.
        if (resultCode == Activity.RESULT_OK && requestCode == Crop.REQUEST_CROP) {
            Uri resultUri = Crop.getOutput(data);
            String path = resultUri.getPath();
            showImage(path);
            imagePath = resultUri.getPath();
        } else if (resultCode == Activity.RESULT_OK) {

            // For a camera result, a returned data URI is preferred; otherwise the path written
            // before launch is used.
            if (requestCode == SELECT_IMAGE_RESULT_CODE) {
                if (data != null && data.getData() != null) {
                    imagePath = ImageUtils.getFilePathByFileUri(this, data.getData());
                } else {
                    imagePath = mImagePath;
                }
            } else if (requestCode == RESULT_FROM_ALBUM) {


                // The gallery path is resolved by setPhotoForMiuiSystem when SystemUtils.isMIUI()
                // is true, otherwise as for the camera.
                if (SystemUtils.isMIUI()) {
                    imagePath = setPhotoForMiuiSystem(data);
                } else {
                    if (data != null && data.getData() != null) {
                        imagePath = ImageUtils.getFilePathByFileUri(this, data.getData());
                    } else {
                        imagePath = mImagePath;
                    }
                }
            }


            // The resolved path goes into the slot chosen before the pick; this is what next later
            // checks for null.
            if (photoType == 1) {
                photoUrl1 = imagePath;
            } else if (photoType == 2) {
                photoUrl2 = imagePath;
            } else if (photoType == 3) {
                photoUrl3 = imagePath;
            }

            showImage(imagePath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            // An empty grantResults counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                // 请求相机权限被拒绝
                CommonUtil.getInstance().showMessage(activity, "请在系统设置中开启相机权限");
            }
        }

        // This is a separate if rather than an else-if, but only one request code can match at a
        // time.
        if (requestCode == MY_PERMISSIONS_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            } else {
                // 请求外部存储权限被拒绝
                CommonUtil.getInstance().showMessage(activity, "请在系统设置中外部存储权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Uploads one file as the multipart field "sfzVoucher" with 5*60*1000 = 300000 ms connect and
     * read timeouts. next stays disabled until a failure re-enables it or the chain reaches
     * regist.
     */
    public void uploadImage(final String imagePath) {

        next.setEnabled(false);
        showProgressDialog("照片上传中，请稍后…");

        String url = Const.getInstance().BASE_URL + Const.getInstance().upFile;

        RequestParams request = new RequestParams(url);

        File file = new File(imagePath);
        try {
            request.addBodyParameter("sfzVoucher", new FileInputStream(file), "application/octet-stream", file.getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        request.setMultipart(true);

        request.setConnectTimeout(5 * 60 * 1000);
        request.setReadTimeout(5 * 60 * 1000);
        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                closeProgressDialog();
                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(result);
                    if (resultJson.getInt("resultFlag") != 0) {   //有错误
                        // Re-enabling next allows a retry, and because next clears every
                        // returnUrl, the retry starts again from photo 1.
                        next.setEnabled(true);
                        CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                    } else {   //上传成功
                        String resultEntity = (String) resultJson.get("resultEntity");

                        // The first empty slot takes the reference. For example, after the first
                        // success returnUrl1 is set and photoUrl2 is sent; after the third, regist
                        // runs.
                        if (returnUrl1.equals("")) {
                            returnUrl1 = resultEntity;
                            uploadImage(photoUrl2);
                        } else if (returnUrl2.equals("")) {
                            returnUrl2 = resultEntity;
                            uploadImage(photoUrl3);
                        } else if (returnUrl3.equals("")) {
                            returnUrl3 = resultEntity;
                            regist();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    next.setEnabled(true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                next.setEnabled(true);
                closeProgressDialog();
                // The dialog needs an activity, so the check guards against showing it without
                // one.
                if (activity != null) {
                    CommonUtil.getInstance().showDialog(activity, "上传失败");
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled upload closes the dialog but leaves next disabled.
                closeProgressDialog();
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Sends all registration fields together with the three upload references. It runs only after
     * the third upload succeeds.
     */
    public void regist() {

        String url = Const.getInstance().BASE_URL + Const.getInstance().signIn;
        Map<String, Object> map = new HashMap<>();
        map.put("bankCardNbr", cardNbr);
        map.put("idcardZM", returnUrl1);
        map.put("idcardFM", returnUrl2);
        map.put("idcardSC", returnUrl3);
        map.put("idcardNbr", indentity);
        // Only the password is transformed before sending, via CommonUtil.encryption; the other
        // fields are sent as entered or as received.
        map.put("loginPasswd", CommonUtil.getInstance().encryption(pPwd));
        map.put("phoneNumber", pAccount);
        map.put("realName", pUserName);
        map.put("smsCode", pVercode);

        /**
         * 加载中
         */
        showProgressDialog("加载中");
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                closeProgressDialog();

                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(resultStr);
                    if (resultJson.getInt("resultFlag") != 0) {   //有错误
                        // On a server-reported failure next is enabled again; a new attempt
                        // re-uploads all three photos before registering.
                        next.setEnabled(true);
                        CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                    } else {   //注册成功
                        CommonUtil.getInstance().showMessage(activity, "注册成功，请记住您的账号和密码");

                        List<Activity> arrayList = Const.getInstance().arrayList;
                        // Walking the list from the end means removing the current entry only
                        // shifts entries already visited, so none is skipped.
                        for (int i = arrayList.size() - 1; i >= 0; i--) {
                            Activity act = arrayList.get(i);
                            // LoginActivity is kept, so it is the screen left in place after
                            // registration.
                            if (! (act instanceof LoginActivity)) {
                                act.finish();
                                Const.getInstance().arrayList.remove(act);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    next.setEnabled(true);
                    CommonUtil.getInstance().showDialog(activity, "系统忙，请稍后重试…");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                next.setEnabled(true);
                closeProgressDialog();
                super.onError(ex, isOnCallback);
            }
        });
    }
}
