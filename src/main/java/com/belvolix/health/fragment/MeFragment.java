/*
 * Shows the signed-in user's page: the account name and avatar at the top, and a list of rows that
 * each open another screen. The account data comes from a POST to the account service carrying the
 * access token stored in the "config" preferences. A background thread parses the reply, loads the
 * avatar and hands the result to the handler, which fills the name and image views. initView must
 * run before showInformation because it creates spUtils. Most rows go through jumpToOtherCheck
 * first; the store, about and sign-out rows skip it.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.belvolix.health.R;
import com.belvolix.health.activity.AboutActivity;
import com.belvolix.health.activity.BlueDevActivity;
import com.belvolix.health.activity.CustomRecordActivity;
import com.belvolix.health.activity.DevManageActivity;
import com.belvolix.health.activity.InformationActivity;
import com.belvolix.health.activity.RecycledActivity;
import com.belvolix.health.activity.SettingsActivity;
import com.belvolix.health.activity.ShareManageActivity;
import com.belvolix.health.activity.SurveyDevAdapterActivity;
import com.belvolix.health.activity.UndisposedRecordActivity;
import com.belvolix.health.activity.UserManageActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.ErrorResult;
import com.belvolix.health.pojo.UserResult;
import com.belvolix.health.utils.HttpsUtil;
import com.belvolix.health.utils.LogUtil;
import com.belvolix.health.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

public class MeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int MSG_WHAT_USER_MSG = 1;
    private static final String TAG = "MeFragment";

    private Context context;
    private CircleImageView ivAvator;
    private TextView tvAccount;
    /**
     * Holds the instance returned by getInstance, shared across the process; the newInstance
     * methods never read or set it.
     */
    private static MeFragment fragment;
    private String mParam1;
    private String mParam2;
    /**
     * Written by the fetch thread and read by the handler; it keeps the last avatar between
     * fetches.
     */
    Bitmap bitmapAvator;
    /**
     * Re-read from preferences at the start of every showInformation call.
     */
    String accessToken;
    int expires;
    SPUtils spUtils;
    /**
     * Stays null until a fetch succeeds; the profile, feedback and about rows read it.
     */
    private UserResult mUserResult;
    private ImageView ivBlueDevRequired;
    private ImageView ivDevManageRequired;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards,
     * unlike newInstance, which always builds a new one.
     */
    public static MeFragment getInstance() {
        if (fragment == null) {
            fragment = new MeFragment();
        }
        return fragment;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment,
     * normally the main thread, so handleMessage can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored; a null bitmap leaves the current avatar in place.
            if (msg.what == MSG_WHAT_USER_MSG) {
                UserResult userResult = (UserResult) msg.obj;
                tvAccount.setText(userResult.getLoginname());
                if (bitmapAvator != null) {
                    ivAvator.setImageBitmap(bitmapAvator);
                }
            }
        }
    };

    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments Bundle so onCreate can restore them when the system
     * recreates the fragment.
     */
    public static MeFragment newInstance(String param1, String param2) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null for instances built by getInstance or the no-argument newInstance, so
        // both fields stay null then.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Captured here because initView uses it for the preferences and the profile intent.
        context = getActivity();
        initView(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(TAG, "onHiddenChanged:" + hidden);
        // Refreshes only when the fragment becomes visible again, not when it is hidden.
        if (!hidden) {
            showInformation();
        }
    }

    @Override
    public void onResume() {
        // Runs once, 100 ms later, on the main thread that runs onResume. With the call at the end
        // of initView, the first display starts two fetches.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                devManageNotifyUpdate();
                blueDevNotifyUpdate();
                showInformation();
            }
        }, 100);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used when the profile screen is opened; only a result of 102
        // from that screen sends the sign-out broadcast, and other results are ignored.
        if (requestCode == 1002 && resultCode == 102) {
            Intent intent = new Intent(Constants.SIGN_OUT_RECEIVER_ACTION);
            intent.setPackage(getContext().getPackageName());
            //指定包名来只让发送给对应包名的广播，以免发送给了其接收器不需要的广播
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Returns false and shows a short toast while Constants.mBConnectSvrSuc is false, so callers
     * return before starting their screen.
     */
    boolean jumpToOtherCheck() {
        if (!Constants.mBConnectSvrSuc) {
            Toast.makeText(getContext(), getResources().getString(R.string.connectbreaklimit), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void initView(View v) {
        // showInformation reads through spUtils, so this must run before its first call.
        spUtils = new SPUtils(context.getApplicationContext(), "config");
        accessToken = spUtils.getString("access_token");
        expires = spUtils.getInt("access_token_expires");
        LinearLayout linearProfile = v.findViewById(R.id.ll_profile);
        linearProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jumpToOtherCheck()) return;
                Intent intent = new Intent(context, InformationActivity.class);
                // May still be null if no fetch has succeeded yet.
                intent.putExtra("user_data", mUserResult);
                // Started from the fragment rather than the activity, so the result comes back to
                // this fragment's onActivityResult.
                MeFragment.this.startActivityForResult(intent, 1002);
            }
        });
        ivAvator = v.findViewById(R.id.profile_image);
        tvAccount = v.findViewById(R.id.tv_profile_name);
        LinearLayout linearLayout = v.findViewById(R.id.layout_item_setting);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jumpToOtherCheck()) return;
                Intent intent = new Intent(getContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });
        // The same local variable is reused for each row; every listener below is attached to a
        // different row found by its id.
        linearLayout = v.findViewById(R.id.layout_item_devmanage);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jumpToOtherCheck()) return;
                Intent intent = new Intent(getContext(), DevManageActivity.class);
                startActivity(intent);
            }
        });
        linearLayout = v.findViewById(R.id.layout_item_usermanage);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jumpToOtherCheck()) return;
                Intent intent = new Intent(getContext(), UserManageActivity.class);
                startActivity(intent);
            }
        });
        linearLayout = v.findViewById(R.id.layout_item_bluedev);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jumpToOtherCheck()) return;
                Intent intent = new Intent(getContext(), BlueDevActivity.class);
                startActivity(intent);
            }
        });
        linearLayout = v.findViewById(R.id.layout_item_sharemanage);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jumpToOtherCheck()) return;
                Intent intent = new Intent(getContext(), ShareManageActivity.class);
                startActivity(intent);
            }
        });
        linearLayout = v.findViewById(R.id.layout_item_undisposedrecord);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jumpToOtherCheck()) return;
                Intent intent = new Intent(getContext(), UndisposedRecordActivity.class);
                startActivity(intent);
            }
        });
        linearLayout = v.findViewById(R.id.layout_item_customrecord);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jumpToOtherCheck()) return;
                Intent intent = new Intent(getContext(), CustomRecordActivity.class);
                startActivity(intent);
            }
        });
        linearLayout = v.findViewById(R.id.layout_item_recycled);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jumpToOtherCheck()) return;
                Intent intent = new Intent(getContext(), RecycledActivity.class);
                startActivity(intent);
            }
        });
        linearLayout = v.findViewById(R.id.layout_item_surveydevadapter);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jumpToOtherCheck()) return;
                Intent intent = new Intent(getContext(), SurveyDevAdapterActivity.class);
                startActivity(intent);
            }
        });
        linearLayout = v.findViewById(R.id.layout_item_store);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs with no connection check.
                Constants.toBuy(1, getContext());
            }
        });
        linearLayout = v.findViewById(R.id.layout_item_feedback);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!jumpToOtherCheck()) return;
                //反馈功能
                //提前设置反馈用户名
                FeedbackAPI.setUserNick(tvAccount.getText().toString());
                //设置反馈用户联系方式(选填)
                if (mUserResult != null) {
                    FeedbackAPI.setDefaultUserContactInfo(mUserResult.getPhonenum());
                }
                //启动反馈界面
                FeedbackAPI.openFeedbackActivity();
            }
        });
        linearLayout = v.findViewById(R.id.layout_item_about);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens without the connection check and passes the user data, which may be null.
                Intent intent = new Intent(getContext(), AboutActivity.class);
                intent.putExtra("user_data", mUserResult);
                startActivity(intent);
            }
        });
        // Badge icons whose visibility devManageNotifyUpdate and blueDevNotifyUpdate set.
        ivDevManageRequired = (ImageView) v.findViewById(R.id.iv_devmanage_required);
        ivBlueDevRequired = (ImageView) v.findViewById(R.id.iv_bluedev_required);
        TextView textView = v.findViewById(R.id.sign_out);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens without the connection check.
                Constants.showExitDialog(getContext());
            }
        });
        // First fetch, run as soon as the views and spUtils exist.
        showInformation();
    }

    public void showInformation() {
        // Reading again on each call picks up a token stored after the view was created.
        accessToken = spUtils.getString("access_token");
        expires = spUtils.getInt("access_token_expires");
        // With no stored token no request is made and the views keep their current contents.
        if (accessToken == null) {
            return;
        }
        // 在后台线程获取用户信息，结果经 handler 回到主线程显示
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    // The token is placed into a one-field JSON object; for a token abc the body
                    // is {"accesstoken":"abc"}.
                    String getstr = "{\"accesstoken\":\"" + accessToken + "\"}";
                    // Blocking network call, hence the background thread; the path is appended to
                    // the shared base URL.
                    String responseStr = HttpsUtil.post(Constants.ACCOUNT_SYSTEM_BASE_URL + "account/getusermsg", getstr);
                    Log.d(TAG, "showInformation:" + responseStr);
                    LogUtil.d(TAG, responseStr);
                    ErrorResult errorResult = gson.fromJson(responseStr, ErrorResult.class);
                    // A reply counts as success only when it has no error_msg field; the same
                    // reply is then parsed a second time as a UserResult. An empty body parses
                    // to null and counts as no reply.
                    if (errorResult != null && errorResult.getError_msg() == null) {//设置账户信息
                        UserResult userResult = gson.fromJson(responseStr, UserResult.class);
                        // Set before the message is sent, so by the time the handler runs, the row
                        // listeners already see the new data.
                        mUserResult = userResult;
                        // The avatar is downloaded on this thread as well; when that yields null,
                        // the bundled ic_photo image is used instead.
                        bitmapAvator = Constants.getBitmapByUrl(userResult.getAvator());
                        if (bitmapAvator == null)
                            bitmapAvator = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_photo, null);
                        // The parsed result travels in the message so the handler can set the name
                        // on its own thread.
                        Message msg = new Message();
                        msg.what = MSG_WHAT_USER_MSG;
                        msg.obj = userResult;
                        handler.sendMessage(msg);
                    }
                } catch (IOException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void devManageNotifyUpdate() {
        Log.d(TAG, "devManageNotifyUpdate1");
        // Posted to the UI thread so the view change is safe even when a caller runs on another
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // VISIBLE shows the badge, while GONE also removes the space it takes in the
                // layout.
                if (Constants.devManageNotify()) {
                    Log.d(TAG, "devManageNotifyUpdate2");
                    ivDevManageRequired.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG, "devManageNotifyUpdate3");
                    ivDevManageRequired.setVisibility(View.GONE);
                }
            }
        });
    }

    public void blueDevNotifyUpdate() {
        // Same pattern as devManageNotifyUpdate, driven by Constants.blueDevNotify for the
        // Bluetooth device row's badge.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Constants.blueDevNotify()) {
                    ivBlueDevRequired.setVisibility(View.VISIBLE);
                }
                else {
                    ivBlueDevRequired.setVisibility(View.GONE);
                }
            }
        });
    }
}
