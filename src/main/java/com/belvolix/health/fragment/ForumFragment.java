/*
 * Shows forum articles in three tabs (blood pressure, blood sugar, blood fat), fetched page by
 * page with HT2CApi.queryForum. Responses arrive through a global HT2CResponse forum listener and
 * are parsed into one list per forumtype. A Handler message then gives the adapter the list for
 * the selected tab and finishes the refresh and load-more indicators. Pull-to-refresh empties all
 * lists and requests page 1, and load-more asks for the next page while bWaitLoadMore allows it.
 * The static owner field lets only the latest instance clear the shared listener.
 */
package com.belvolix.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.ForumUrlActivity;
import com.belvolix.health.adapter.ForumAdapter;
import com.belvolix.health.entity.ForumEntity;
import com.belvolix.health.entity.TabEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ForumFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ForumFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG  = "ForumFragment";
    private String mParam1;
    private String mParam2;

    private RecyclerView mRecyclerView;
    private ForumAdapter mAdapter;

    private CommonTabLayout mTabSegment;
    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    /**
     * True while another page may exist. Pull-to-refresh sets it, and a response with fewer than
     * 100 forums or an empty array clears it.
     */
    boolean bWaitLoadMore = false;
    /**
     * Last page number reported by a response; load-more requests the one after it.
     */
    int nCurPageNo = 0;

    ArrayList<ForumEntity> forumList_Blood_Pressure = new ArrayList<>();
    ArrayList<ForumEntity> forumList_Blood_Sugar = new ArrayList<>();
    ArrayList<ForumEntity> forumList_Blood_Fat = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private int mSelForumType = 1;//1为血压,2为血糖,3为血脂
    /** The fragment whose listener HT2CResponse holds, so a replaced fragment does not clear its successor's. */
    private static ForumFragment sForumListenerOwner;
    public ForumFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ForumFragment.
     */
    public static ForumFragment newInstance(String param1, String param2) {
        ForumFragment fragment = new ForumFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static ForumFragment newInstance() {
        return new ForumFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forum, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Only the fragment that registered last clears the global listener, so a newer
        // ForumFragment keeps receiving responses.
        if (sForumListenerOwner == this) {
            sForumListenerOwner = null;
            HT2CResponse.setOnForumListener(null);
        }
        super.onDestroyView();
    }

    private void initView(View view) {

        mRecyclerView = view.findViewById(R.id.recycler_view_forum);
        // 加载布局管理器 - 线性排列
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 创建适配器，并且设置
        mAdapter = new ForumAdapter(getContext(), forumList_Blood_Pressure);
        // call back when item was clicked
        mAdapter.setOnForumListener(new ForumAdapter.ForumListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the list for the selected tab, which is the list the
                // handler last gave the adapter.
                ForumEntity entity = null;
                if (mSelForumType == 1)
                    entity = forumList_Blood_Pressure.get(position);
                else if (mSelForumType == 2)
                    entity = forumList_Blood_Sugar.get(position);
                else if (mSelForumType == 3)
                    entity = forumList_Blood_Fat.get(position);
                // entity stays null only when mSelForumType is outside 1 to 3.
                if (entity != null) {
                    Intent intent = new Intent(getContext(), ForumUrlActivity.class);
                    intent.putExtra("forum_title", entity.getTitle());
                    intent.putExtra("forum_url", entity.getForumUrl());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mTabSegment = view.findViewById(R.id.tabSegment);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        mRefreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        //下拉刷新监听
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.d(TAG, "onRefresh");
                // Refresh restarts paging. All three lists are emptied together because one query
                // returns every forum type, and the adapter is notified so it drops the removed
                // rows before page 1 with size 100 is requested.
                bWaitLoadMore = true;
                nCurPageNo = 0;
                forumList_Blood_Pressure.clear();
                forumList_Blood_Sugar.clear();
                forumList_Blood_Fat.clear();
                mAdapter.notifyDataSetChanged();
                String str = "";
                HT2CApi.queryForum(1, 100, true, str.getBytes());
            }
        });

        //上拉刷新监听
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.d(TAG, "onLoadMore");
                // While more pages may exist, the page after nCurPageNo is requested and the
                // handler finishes the spinner later. Otherwise a toast is shown and loading ends
                // at once.
                if (bWaitLoadMore) {
                    String str = "";
                    HT2CApi.queryForum(nCurPageNo + 1, 100, true, str.getBytes());
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    mRefreshLayout.finishLoadMore();
                }
            }
        });

        // The cast requires the layout's refresh header to be a ClassicsHeader.
        mClassicsHeader = (ClassicsHeader)mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setEnableLastTime(false);//隐藏最后更新时间
        //custom tab layout - selection
        mTabEntities.clear();
        mTabEntities.add(new TabEntity(getResources().getString(R.string.bloodpressure), R.mipmap.forum, R.mipmap.forum_gray));
        mTabEntities.add(new TabEntity(getResources().getString(R.string.bloodsugar), R.mipmap.forum, R.mipmap.forum_gray));
        mTabEntities.add(new TabEntity(getResources().getString(R.string.bodyfat), R.mipmap.forum, R.mipmap.forum_gray));
        mTabSegment.setTabData(mTabEntities);
        mTabSegment.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab positions 0, 1 and 2 map to forum types 1, 2 and 3. The empty message makes
                // the handler switch the adapter to that type's list.
                if (position == 0)
                    mSelForumType = 1;
                else if (1 == position)
                    mSelForumType = 2;
                else if (2 == position)
                    mSelForumType = 3;
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Tab 0 matches the initial mSelForumType of 1.
        mTabSegment.setCurrentTab(0);//default
        // Ownership is recorded before registering, so this instance's onDestroyView knows it may
        // clear the listener.
        sForumListenerOwner = this;
        // Registered before refreshData sends the first query, so its response is not missed.
        HT2CResponse.setOnForumListener(new HT2CResponse.OnForumListener() {
            @Override
            public void forums(byte[] msgByte) {
                String msg = new String(msgByte);
                Log.d(TAG, "setOnForumListener:" + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int pageno = jsonObject.getInt("pageno");
                    // The page number is taken from the response, so after page 1 arrives with
                    // pageno 1, the next load-more asks for page 2.
                    nCurPageNo = pageno;
                    if (jsonObject.has("forums")) {
                        JSONArray json = jsonObject.getJSONArray("forums");
                        if (json.length() > 0) {
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject forumObj = json.getJSONObject(i);
                                int type = forumObj.getInt("forumtype");
                                String title = forumObj.getString("title");
                                String author = forumObj.getString("author");
                                String imageurl = forumObj.getString("imageurl");
                                String forumurl = forumObj.getString("forumurl");
                                ForumEntity entity = new ForumEntity();
                                entity.setType(type);
                                entity.setTitle(title);
                                entity.setAuthor(author);
                                entity.setImageUrl(imageurl);
                                entity.setForumUrl(forumurl);
                                // Each forum is appended to the list for its forumtype, so later
                                // pages extend earlier ones; forums of other types are dropped.
                                if (type == 1)
                                    forumList_Blood_Pressure.add(entity);
                                else if (type == 2)
                                    forumList_Blood_Sugar.add(entity);
                                else if (type == 3)
                                    forumList_Blood_Fat.add(entity);
                            }
                            // A full page of 100 keeps paging open, while 37 forums closes it. A
                            // response without a forums key leaves the flag unchanged.
                            if (json.length() < 100)
                                bWaitLoadMore = false;
                        } else
                            bWaitLoadMore = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent even after a JSONException, so the refresh and load-more indicators are
                // always finished.
                Message msgX = mHandler.obtainMessage();
                mHandler.sendMessage(msgX);
            }
        });
        refreshData();
    }

    /**
     * Public entry point for reloading. It is also called at the end of initView after the
     * listener is in place.
     */
    public void refreshData() {
        // autoRefresh fires the onRefresh listener above; the guard avoids starting a second
        // page-1 query while one is already running.
        if (!mRefreshLayout.isRefreshing())
            mRefreshLayout.autoRefresh();
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment. Both the tab listener
     * and the forum callback post here, so adapter updates and indicator finishes run on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The adapter gets the list for the current tab, so a tab switch and a new response
            // are handled the same way.
            if (mSelForumType == 1)
                mAdapter.update(forumList_Blood_Pressure);
            else if (mSelForumType == 2)
                mAdapter.update(forumList_Blood_Sugar);
            else if (mSelForumType == 3)
                mAdapter.update(forumList_Blood_Fat);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
        }
    };
}
