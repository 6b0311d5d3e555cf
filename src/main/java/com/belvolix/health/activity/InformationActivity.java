/*
 * Shows the account profile (avatar, nickname, phone, email) and sends each row to a sub-screen or
 * an action. onResume calls showInformation, which posts the stored access token to
 * account/getusermsg on a worker thread, keeps the parsed UserResult in mUserResult and signals
 * the main-thread handler to fill the views. The avatar, nickname, phone and email rows do nothing
 * until mUserResult is set, and the edit screens return their results through onActivityResult,
 * keyed by request codes 1001 to 1005. The avatar row opens a camera or gallery dialog; after the
 * permission checks, the chosen image is compressed with Tiny and passed to saveImageToServer.
 * That method uploads the image and records the new path through account/modusermsg, and the
 * outcome reaches the handler as a success or failure message.
 */
package com.belvolix.health.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belvolix.health.R;
import com.belvolix.health.base.BaseActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.ErrorResult;
import com.belvolix.health.pojo.UserResult;
import com.belvolix.health.utils.HttpsUtil;
import com.belvolix.health.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements OnClickListener itself, so one onClick serves both the profile rows and the buttons
 * of the photo dialog, told apart by view id.
 */
public class InformationActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = InformationActivity.class.getSimpleName();;
    private LinearLayout layoutAvator, layoutNickName, layoutPhone, layoutEmail, layoutChangePwd,
            layoutLogout,layoutDestory;
    private CircleImageView ivAvator;
    private TextView tvItemNickName, tvItemPhone, tvItemEmail, tvItemChangePwd;
    /**
     * Rebuilt each time the avatar row is tapped; dialog must already exist when the photograph,
     * photo and cancel buttons call dismiss on it.
     */
    private View dialogLayout;
    private AlertDialog.Builder builder;
    private LayoutInflater inflater;
    private AlertDialog dialog;
    private TextView takePhotoTV;
    private TextView choosePhotoTV;
    private TextView cancelTV;
    private TextView tvStatusbar;
    /**
     * Created in the constructor; each network thread reports back through it, so views are
     * touched only on the main thread.
     */
    private Handler handler;
    /**
     * Handler message codes: 1 fills the profile views, while 2 and 3 report the outcome of an
     * avatar change.
     */
    private final static int MSG_WHAT_USER_MSG = 1;
    private final static int MSG_WHAT_CHANGE_AVATOR_SUCCESS = 2;
    private final static int MSG_WHAT_CHANGE_AVATOR_FAIL = 3;
    /**
     * Request code for the camera set of permissions (camera plus both storage permissions); code
     * 7 is for the gallery set, which has only the two storage permissions.
     */
    private static final int MY_ADD_CASE_CALL_PHONE = 6;
    private static final int MY_ADD_CASE_CALL_PHONE2 = 7;
    /**
     * Null until the first getusermsg response parses; the avatar, nickname, phone and email rows
     * return early while it is null.
     */
    private UserResult mUserResult = null;

    SPUtils spUtils;
    /**
     * Read from the "config" preferences in onCreate; saveImageToServer puts this field into its
     * request, while showInformation re-reads the preference before each fetch.
     */
    String accessToken = "";
    int expires = 0;

    /**
     * Server path of the avatar most recently sent by saveImageToServer; the handler's success
     * branch reads it to update mUserResult and redraw.
     */
    String mAvatorPath;


    @SuppressLint("HandlerLeak")
    public InformationActivity() {

        // A Handler built without a Looper binds to the thread that runs the constructor, which
        // for an activity created by the system is the main thread, so handleMessage can touch
        // views.
        handler = new Handler() {

            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {

                    case MSG_WHAT_USER_MSG: {


                        // Reads the field mUserResult rather than msg.obj; showInformation sets
                        // both to the same object.
                        if (mUserResult != null) {
                            tvItemNickName.setText(mUserResult.getNickname());
                            tvItemPhone.setText(mUserResult.getPhonenum());
                            tvItemEmail.setText(mUserResult.getEmail());
                            // When getBitmapByUrl gives null, the bundled ic_photo image is
                            // decoded instead; the view keeps its previous image only if that
                            // decode also returns null.
                            Bitmap bitmap = Constants.getBitmapByUrl(mUserResult.getAvator());
                            if(bitmap == null)
                                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_photo, null);
                            if (bitmap != null) {
                                ivAvator.setImageBitmap(bitmap);
                            }
                        }

                        break;
                    }
                    case MSG_WHAT_CHANGE_AVATOR_SUCCESS: {

                        Toast.makeText(InformationActivity.this, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                        // Stores the new path in the cached profile, so screens later opened with
                        // user_data carry it, then redraws from that path with the same ic_photo
                        // fallback as above.
                        mUserResult.setAvator(mAvatorPath);
                        Bitmap bitmap = Constants.getBitmapByUrl(mAvatorPath);
                        if(bitmap == null)
                            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_photo, null);
                        if (bitmap != null) {
                            ivAvator.setImageBitmap(bitmap);
                        }
                        break;
                    }
                    // Reached on a non-zero error_code or an IOException in saveImageToServer; the
                    // preview bitmap set there stays on screen.
                    case MSG_WHAT_CHANGE_AVATOR_FAIL: {

                        Toast.makeText(InformationActivity.this, getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();

                        break;
                    }
                }
            }
        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);


        // The TextView fills the area behind the system status bar: its height is set to the
        // status bar height and the window is made translucent, so the content starts below the
        // bar.
        tvStatusbar = (TextView)findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));

        int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        ViewGroup.LayoutParams tvParams = tvStatusbar.getLayoutParams();
        tvParams.height = statusBarHeight;

        QMUIStatusBarHelper.translucent(this);

        spUtils = new SPUtils(getApplicationContext(), "config");

        accessToken = spUtils.getString("access_token");
        expires = spUtils.getInt("access_token_expires");

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.information));
        // The navigation icon closes the screen without setting a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutAvator = findViewById(R.id.layout_item_avator);
        ivAvator = findViewById(R.id.image_avator);
        layoutNickName = findViewById(R.id.layout_item_nick_name);
        tvItemNickName = findViewById(R.id.tv_item_nick_name);
        layoutPhone = findViewById(R.id.layout_item_phone);
        tvItemPhone = findViewById(R.id.tv_item_phone);
        layoutEmail = findViewById(R.id.layout_item_email);
        tvItemEmail = findViewById(R.id.tv_item_email);
        layoutChangePwd = findViewById(R.id.layout_item_change_pwd);
        tvItemChangePwd = findViewById(R.id.tv_item_change_pwd);
        layoutLogout = findViewById(R.id.layout_item_logout);

        layoutDestory = findViewById(R.id.layout_item_destory);

        // All seven rows, including change password, logout and destroy, share this activity's
        // onClick.
        layoutAvator.setOnClickListener(this);
        layoutNickName.setOnClickListener(this);
        layoutPhone.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);
        layoutChangePwd.setOnClickListener(this);
        layoutLogout.setOnClickListener(this);

        layoutDestory.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Change password (1001/101) and phone (1004/104) both close this screen with result 102,
        // while nickname (1003/103) and email (1005/105) only replace mUserResult with the
        // returned user_data and refresh one row.
        if (requestCode == 1001 && resultCode == 101) {
            setResult(102);
            finish();
        }
        else if(requestCode == 1003 && resultCode == 103){
            mUserResult = data.getParcelableExtra("user_data");
            tvItemNickName.setText(mUserResult.getNickname());
        }
        else if (requestCode == 1004 && resultCode == 104) {
            setResult(102);
            finish();
        }
        else if(requestCode == 1005 && resultCode == 105){
            mUserResult = data.getParcelableExtra("user_data");
            tvItemEmail.setText(mUserResult.getEmail());
        }
        else if (requestCode == 1 && resultCode != 0) {// 拍照

            // If external storage is not mounted, the result is dropped without any message.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }

            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            // Constants.readpic(this) supplies the source image; Tiny compresses it to a file
            // asynchronously, and the callback passes the bitmap and output path on only when both
            // are non-null.
            Tiny.getInstance().source(Constants.readpic(this)).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                @Override
                public void callback(boolean isSuccess, Bitmap bitmap, String outfile, Throwable t) {
                    if (bitmap != null && outfile != null) {
                        saveImageToServer(bitmap, outfile);
                    } else {
                        Toast.makeText(InformationActivity.this, getString(R.string.getfilefail), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else if (requestCode == 2 && resultCode == RESULT_OK) {// 相册选择

            // Only a RESULT_OK pick reaches here; a null Intent still returns without any message.
            if (data == null) {

                return;
            }
            try {
                Uri uri = data.getData();
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                // The whole image is decoded into memory and the descriptor is closed before
                // compressing, because Tiny works from the decoded bitmap, not the URI. Any
                // exception from opening or decoding ends the flow with the getfilefail message.
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                parcelFileDescriptor.close();

                Tiny.getInstance().source(bitmap).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                    @Override
                    public void callback(boolean isSuccess, Bitmap bitmap, String outfile, Throwable t) {

                        // Unlike the camera path, this path also requires isSuccess.
                        if (isSuccess && bitmap != null && outfile != null) {

                            saveImageToServer(bitmap, outfile);
                        } else {
                            Toast.makeText(InformationActivity.this, getString(R.string.getfilefail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(InformationActivity.this, getString(R.string.getfilefail), Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Starts a new thread on each call, so repeated resumes can each post their own
     * MSG_WHAT_USER_MSG.
     */
    public void showInformation(){


        new Thread(new Runnable() {
            @Override
            public void run() {
                String url;
                String params;
                String result = null;

                try {
                    url = Constants.ACCOUNT_SYSTEM_BASE_URL + "account/getusermsg";
                    accessToken = spUtils.getString("access_token");
                    // The token is put into the JSON by string concatenation; for example, token
                    // abc gives {"accesstoken":"abc"}.
                    params = "{\"accesstoken\":\"" + accessToken + "\"}";
                    result = HttpsUtil.post(url, params);

                    Gson gson = new Gson();
                    Log.d(TAG, result);
                    // The same response is parsed twice, first as ErrorResult, where a null
                    // error_msg means no error, then as UserResult; on an error reply, an
                    // IOException or a JsonSyntaxException nothing is posted and the views keep
                    // their current text.
                    ErrorResult errorResult = gson.fromJson(result, ErrorResult.class);
                    if (errorResult != null && errorResult.getError_msg() == null) {//没有发生错误
                        mUserResult = gson.fromJson(result, UserResult.class);
                        Message msg = new Message();
                        msg.what = MSG_WHAT_USER_MSG;
                        msg.obj = mUserResult;
                        handler.sendMessage(msg);
                    }

                } catch (IOException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onResume() {

        Log.d(TAG, "onResume");

        // Fetching on every resume refreshes the rows after returning from an edit screen, on top
        // of the local updates in onActivityResult.
        showInformation();

        super.onResume();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_item_avator: {

                if(mUserResult == null){
                    break;
                }

                // Builds a new dialog and inflates a new layout each time; its three buttons route
                // back into this same onClick by id.
                builder = new AlertDialog.Builder(this);
                inflater = getLayoutInflater();
                dialogLayout = inflater.inflate(R.layout.dialog_select_photo, null);
                builder.setView(dialogLayout);
                dialog = builder.create();
                dialog.show();

                takePhotoTV = dialogLayout.findViewById(R.id.photograph);
                choosePhotoTV = dialogLayout.findViewById(R.id.photo);
                cancelTV = dialogLayout.findViewById(R.id.cancel);
                takePhotoTV.setOnClickListener(this);
                choosePhotoTV.setOnClickListener(this);
                cancelTV.setOnClickListener(this);

                break;
            }
            case R.id.layout_item_nick_name: {

                if(mUserResult == null){
                    break;
                }
                Intent intent = new Intent(this, NickNameActivity.class);
                intent.putExtra("user_data",mUserResult);
                startActivityForResult(intent, 1003);

                break;
            }
            case R.id.layout_item_phone: {

                if(mUserResult == null){
                    break;
                }

                Intent intent = new Intent(this, PhoneActivity.class);
                intent.putExtra("user_data", mUserResult);
                startActivityForResult(intent, 1004);

                break;
            }
            case R.id.layout_item_email: {

                if(mUserResult == null){
                    break;
                }

                Intent intent = new Intent(this, EmailActivity.class);
                intent.putExtra("user_data", mUserResult);

                startActivityForResult(intent, 1005);
                break;
            }
            case R.id.layout_item_change_pwd: {
                // Not gated on mUserResult, since no user_data is passed to this screen.
                Intent intent = new Intent(this, ChangePwdActivity.class);
                startActivityForResult(intent, 1001);

                break;
            }
            case R.id.layout_item_logout: {

                Constants.showExitDialog(this);


                break;
            }

            case R.id.layout_item_destory: {



                // A QMUI message dialog whose only action, OK, dismisses it.
                new QMUIDialog.MessageDialogBuilder(this)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.destoryaccountcheck))
                        .setSkinManager(QMUISkinManager.defaultInstance(getApplicationContext()))
                        .addAction(getString(R.string.ok), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .create(R.style.QMUI_Dialog).show();

                break;
            }

            case R.id.photograph: {

                // Taking a photo needs all three permissions; if any is missing, all three are
                // requested under code 6, and onRequestPermissionsResult takes the photo once they
                // are granted. The dialog is dismissed in both branches.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Constants.takePhoto(InformationActivity.this);//执行拍照功能
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_ADD_CASE_CALL_PHONE);
                }
                dialog.dismiss();

                break;
            }
            case R.id.photo: {
                // The gallery needs only the two storage permissions, requested under code 7.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    choosePhoto();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_ADD_CASE_CALL_PHONE2);
                }

                dialog.dismiss();

                break;
            }
            case R.id.cancel: {

                dialog.dismiss();

                break;
            }
            default: {

                break;
            }
        }
    }

    private void choosePhoto() {
        // ACTION_PICK on the external images collection; the chosen image's URI comes back as
        // data.getData() under request code 2.
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    /**
     * True only when the array is non-empty and every entry is PERMISSION_GRANTED; an empty array,
     * which Android delivers when the request is interrupted, counts as a refusal. Example: {0,
     * -1} fails at the second entry, because PERMISSION_DENIED is -1.
     */
    private static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == MY_ADD_CASE_CALL_PHONE) {

            // MY_ADD_CASE_CALL_PHONE needs every requested grant. For MY_ADD_CASE_CALL_PHONE2 only
            // the first grant is checked, WRITE_EXTERNAL_STORAGE, the first entry of the array
            // requested in onClick.
            if (allGranted(grantResults)) {

                Constants.takePhoto(InformationActivity.this);
            } else {

                Toast.makeText(this, getString(R.string.rejectpermisson), Toast.LENGTH_SHORT).show();
            }

        }
        if (requestCode == MY_ADD_CASE_CALL_PHONE2) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                choosePhoto();
            } else {

                Toast.makeText(InformationActivity.this, getString(R.string.rejectpermisson), Toast.LENGTH_SHORT).show();
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the server-side name, starts the upload, shows the compressed bitmap at once, then
     * records the new path through account/modusermsg on a worker thread.
     */
    private void saveImageToServer(Bitmap bitmap, String outfile) {

        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String numLetter = Constants.getNumLargeSmallLetter(5);

        // The name is the string from getNumLargeSmallLetter(5), a hyphen, the local time as
        // yyyy-MM-dd-HH-mm-ss, and .jpg; mAvatorPath keeps UPLOAD_AVATOR followed by that name for
        // the handler.
        String imageName = numLetter + "-" + sd.format(new Date()) + ".jpg";
        mAvatorPath = Constants.UPLOAD_AVATOR + imageName;

        // The upload is started before, and separately from, the modusermsg request below; this
        // method does not wait for its outcome.
        Constants.imageUpLoad(this, mAvatorPath, outfile);


        // The preview is set before the server answers, so it stays even if the change later
        // fails.
        ivAvator.setImageBitmap(bitmap);

        final String changeUserMsgUrl = Constants.ACCOUNT_SYSTEM_BASE_URL + "account/modusermsg";
        // Built on the calling thread from the current accessToken and mAvatorPath, and captured
        // as final strings for the worker.
        final String jsonUserMsg = "{\"accesstoken\":\"" + accessToken + "\",\"avator\":\"" + mAvatorPath + "\"}";


        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String changeResult = HttpsUtil.post(changeUserMsgUrl, jsonUserMsg);

                    Gson gson = new Gson();
                    ErrorResult errorResult = gson.fromJson(changeResult, ErrorResult.class);

                    Message message = handler.obtainMessage();
                    // An error_code of 0 counts as success; any other code, or an IOException,
                    // sends the failure message.
                    if (errorResult.getError_code() == 0) {
                        message.what = MSG_WHAT_CHANGE_AVATOR_SUCCESS;
                    } else {
                        message.what = MSG_WHAT_CHANGE_AVATOR_FAIL;
                    }
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_WHAT_CHANGE_AVATOR_FAIL);
                }
            }
        }).start();
    }

}
