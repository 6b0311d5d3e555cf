/*
 * Runs an in-app update. A dialog announces a new version, and on confirmation the APK at the
 * given URL is downloaded with OkHttp to a fixed path, with progress shown in the dialog's bar and
 * optionally in a status-bar notification; the installer opens when the file is complete. One
 * shared instance holds the context, dialog, notification builder and the bLoading flag. init must
 * be called with an Activity before showUpdateDialog, since the download callbacks cast the stored
 * context to Activity to post UI work. The OK button calls initnotification and then downLoad on a
 * new thread, and each UI or flag change from the OkHttp callbacks is posted back with
 * runOnUiThread. Declining stores the version name so later prompts for that version are skipped
 * unless forced.
 */
package com.belvolix.health.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.belvolix.health.R;
import com.belvolix.health.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {

    /**
     * Created lazily by getInstance; the second null check inside the class lock stops two threads
     * that passed the first check from each creating an instance.
     */
    private static DownloadUtil downloadUtil;
    private Context mContext;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Fixed download path; each download opens it with a new FileOutputStream, which replaces the
     * previous file's contents.
     */
    final String target = Constants.ROOT_PATH + "/Download/htremoteconsult.apk";
    private OnDownloadListener onDownloadListener;
    private SPUtils mSpUtils;


    Button btnOk;
    Button btnNo;
    NumberProgressBar numberProgressBar;
    AlertDialog dialog = null;
    /**
     * Set on the OK click and cleared when the download finishes or fails; it stops a repeated OK
     * click from starting a second download.
     */
    boolean bLoading = false;
    private NotificationCompat.Builder builder;

    private Handler mHandler = new Handler();

    /**
     * Gates every notification call; if it were false, initnotification would be skipped and
     * notificationManager would stay null, and these checks keep cancel and notify from running.
     */
    private boolean pushEnable = true;


    public static DownloadUtil getInstance() {
        if (downloadUtil == null) {
            synchronized (DownloadUtil.class) {
                if (downloadUtil == null) {
                    downloadUtil = new DownloadUtil();
                }
            }
        }
        return downloadUtil;
    }

    /**
     * Stores the context used by every later method; the download callbacks cast it to Activity,
     * so it must be one.
     */
    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * Requires init first, because the channel name is read through mContext; the builder made
     * here is reused and updated throughout the download.
     */
    public void initnotification(Context context){
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //创建服务通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android8.0：必须给每个通知分配Channel
            String id = "2";//渠道ID
            String name = mContext.getString(R.string.app_name); //渠道名称
            // Minimum importance and a null channel sound keep the frequent progress updates
            // silent.
            int importance = NotificationManager.IMPORTANCE_MIN;//通知的重要程度
            NotificationChannel channel = new NotificationChannel(id, name, importance);

            channel.setSound(null, null);//不设置通知铃声

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(context, "2")
                    .setContentTitle(context.getString(R.string.updateing))
                    .setSmallIcon(R.mipmap.ic_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo))
                    .setAutoCancel(false)
                    .setContentText(context.getString(R.string.downloadprogress) + "0%")
                    .setProgress(100, 0, false);
            builder.setDefaults(NotificationCompat.FLAG_ONLY_ALERT_ONCE);
            builder.setSound(null,5);
        }else {
            builder = new NotificationCompat.Builder(context)
                    .setContentTitle(context.getString(R.string.updateing))
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round))
                    .setAutoCancel(false)
                    .setContentText(context.getString(R.string.downloadprogress) + "0%")
                    .setProgress(100, 0, false);
            builder.setDefaults(NotificationCompat.FLAG_ONLY_ALERT_ONCE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSound(null,5);
            }
        }

        // The built notification is not posted here; the first notify comes from the download
        // loop.
        notification = builder.build();
    }

    /**
     * 显示一个自定义对话框Dialog
     */
    public void showUpdateDialog(String uri, String VerName, String VerIntro, boolean bForceUpdate) {
        // A dialog is built only when none exists or the previous one is hidden; while one is
        // showing, it is reused, and its listeners keep the uri and VerName from the call that
        // built it.
        if(dialog == null || !dialog.isShowing()) {
            // mSpUtils is first assigned in this branch, and the first call always enters it, so
            // the check at the end of the method has a value to read.
            mSpUtils = new SPUtils(mContext, "config");
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            // 自定义一个显示界面Content，不使用默认的按钮区域
            View view = View.inflate(mContext, R.layout.layout_update_dialog, null);
            TextView textTitle = (TextView) view.findViewById(R.id.tv_title_update_layout); // 标题
            TextView textInfo  = (TextView) view.findViewById(R.id.tv_message_update_layout); // 信息内容
            btnNo = (Button) view.findViewById(R.id.btn_no_update_layout);
            btnOk = (Button) view.findViewById(R.id.btn_ok_update_layout);
            numberProgressBar = (NumberProgressBar) view.findViewById(R.id.number_progress_update_layout); // 进度条

            textTitle.setText(mContext.getString(R.string.new_version) + VerName);
            textInfo.setText(VerIntro);

            // 不更新
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("DownloadUtil", "showUpdateDialog,btnCancel");
                    // Remembers the declined version, so the check at the end of showUpdateDialog
                    // keeps the dialog hidden for it.
                    mSpUtils.putString("ignoreVersionName", VerName);
                    dialog.dismiss();
                }
            });

            // 进行更新
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("DownloadUtil", "showUpdateDialog,btnOk");
                    // If the dialog is shown and confirmed again while a download runs, this check
                    // skips starting another one.
                    if (!bLoading) {
                        if (pushEnable) {
                            initnotification(mContext);
                        }

                        // downLoad only enqueues an OkHttp call, so this thread ends quickly and
                        // the transfer runs on OkHttp's own thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downLoad(mContext, uri);
                            }
                        }).start();
                    }
                    bLoading = true;
                    dialog.dismiss();
                }
            });

            // 点击外部不可取消
            builder.setView(view);
            // With cancel disabled, the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            dialog = builder.create();
        }
        //显示更新对话框
        if (!VerName.equals(mSpUtils.getString("ignoreVersionName")) || bForceUpdate) {
            dialog.show();
        }
    }

    /**
     * 下载最新 apk
     *
     * @param context 当前的 上下文
     * @param url     下载链接 url
     */
    protected void downLoad(final Context context, String url) {
        // Proceeds only when external storage reports mounted; otherwise the else branch resets
        // bLoading and shows a toast.
        String sdPath = Environment.getExternalStorageState();
        if (sdPath.equals(Environment.MEDIA_MOUNTED)) {
            // 进行 下载
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request=new Request.Builder().url(url).build();
            Call call=okHttpClient.newCall(request);
            // OkHttp delivers these callbacks off the main thread, which is why every view, toast
            // and notification change is wrapped in runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pushEnable) {
                                // Id 2 is the same notification that the progress loop posts, so
                                // this removes the progress display.
                                notificationManager.cancel(2);
                            }
                            bLoading = false;
                            Toast.makeText(mContext, mContext.getString(R.string.downloadfilefail), Toast.LENGTH_SHORT).show();
                        }
                    });
                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        // A non-2xx response is closed and handled exactly like a connection
                        // failure, including the toast and the reset of bLoading.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    //拿到文件总长度
                    final long total = response.body().contentLength();

                    // 开始下载
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = null;
                    //拿到输入流
                    int len;
                    long sum = 0;
                    byte[] buf = new byte[2048];
                    try {
                        // 把下载的内容写入目标文件
                        File file = new File(target);
                        fos = new FileOutputStream(file);
                        while ((len=is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Example: after 1024 of 4096 bytes, 1024 * 1f / 4096 = 0.25, and
                            // times 100 gives 25; if the server sends no length, total is -1 and
                            // progress stays 0.
                            final int progress = total > 0 ? (int) ((sum * 1f / total) * 100) : 0;
                            // 下载中
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    numberProgressBar.setProgress(progress);
                                }
                            });

                            // Limits notification updates to multiples of ten percent; several
                            // 2048-byte reads can fall on the same percentage, so a step may be
                            // posted more than once, and while progress stays 0 it is posted after
                            // every read.
                            if (pushEnable && progress % 10 == 0) {
                                builder.setProgress(100, progress, false);
                                builder.setContentText(context.getString(R.string.downloadprogress) + progress + "%");
                                notification = builder.build();
                                notificationManager.notify(2, notification);
                            }
                        }

                        // 强制writer 写入 磁盘
                        fos.flush();
                        // 下载完成
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the flag lets a later prompt start a new download.
                                bLoading = false;
                                dialog.dismiss();

                                if (pushEnable) {
                                    // Turns the progress notification into a tappable completion
                                    // notice that opens the installer.
                                    builder.setContentTitle(context.getString(R.string.downloadsuc))
                                            .setContentText(context.getString(R.string.clicktoinstall))
                                            .setAutoCancel(true);

                                    Intent toInstall = new Intent(Intent.ACTION_VIEW);
                                    Uri uriForFile = null;
                                    //判断版本是否在7.0以上
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        toInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        uriForFile = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
                                        //授予安装程序读取该文件的权限
                                        toInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        toInstall.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                                    } else {
                                        toInstall.addCategory(Intent.CATEGORY_DEFAULT);
                                        toInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                    }
                                    //点击通知时打开安装界面
                                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, toInstall, 0);
                                    // Replaces the id 2 progress notification with the finished
                                    // one, so only one entry remains.
                                    notification = builder.setContentIntent(contentIntent)
                                            .build();
                                    notificationManager.notify(2, notification);
                                }

                                // The installer is also started right away; the notification
                                // remains as a way back to it if this screen is left.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                //判断版本是否在7.0以上
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri uriForFile = FileProvider.getUriForFile(mContext, mContext.getPackageName() +".fileprovider", file);
                                    //授予安装程序读取该文件的权限
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    i.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                                } else {
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                }
                                //打开安装界面
                                mContext.startActivity(i);
                            }
                        });
                    } catch (IOException e) {
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pushEnable) {
                                    notificationManager.cancel(2);
                                }
                                // Errors while reading the body or writing the file show a
                                // different message from connection failures, and bLoading is
                                // reset so the user can try again.
                                bLoading = false;
                                Toast.makeText(mContext, mContext.getString(R.string.downloadfilefailcheck), Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    } finally {
                        // The output file is closed on its own here, because closing the response
                        // does not touch it.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Closing the response also releases the body stream the loop read from.
                        response.close();
                    }
                }

            });
        } else {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pushEnable) {
                        notificationManager.cancel(2);
                    }
                    bLoading = false;
                    Toast.makeText(mContext, mContext.getString(R.string.nosdcard), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }



    /**
     * Callback contract for a download: the finished file, a failure, a progress percentage, and
     * the dialog's positive action.
     */
    public interface OnDownloadListener {

        void onSuccess(File downloadFile);

        void onFailed(Exception e);

        void onProgress(int progress);

        void onDialogPositive();

    }
}
