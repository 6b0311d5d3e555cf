/*
 * Lets the user choose and order the health-survey cards for the selected survey member, then
 * saves that choice when the screen is destroyed. onCreate reads the edit type (1 or 2) from the
 * launching intent and loads the matching UserSet record. It splits the supported survey types
 * into cards already added and cards not added, and hands both lists to an EditCardAdapter behind
 * a draggable list. Clicks toggle cards between the lists, and drags reorder them through the
 * adapter. onDestroy reads the adapter's added cards and writes them as JSON to the local database
 * and to HT2CApi.
 */
package com.belvolix.health.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.forward.androids.utils.ViewUtil;
import cn.forward.androids.views.DragListView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.EditCardAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.entity.EditCardEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.pojo.UserSet;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCardActivity extends MyAppCompatActivity
{
    private static final String TAG = "EditCardActivity";
    private DragListView mListView;
    private EditCardAdapter mAdapter;
    private TextView tvStatusbar;
    /**
     * Only 1 or 2 selects a UserSet record in onCreate and a "settype" in onDestroy; any other
     * value loads nothing and writes no "settype".
     */
    private int nCardListEditType = 0;

    //EditCardEntity保存Item名称和卡片类型
    ArrayList<EditCardEntity> addedItem = new ArrayList<>();
    /**
     * Holds the supported survey types whose value is not in addedItem, in the order of
     * Constants.supportHealthSurveyType.
     */
    ArrayList<EditCardEntity> notAddedItem = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card);

        //透明状态栏
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        //获得卡片类表编辑类型
        Intent intent = getIntent();
        // Defaults to 1 when the extra is absent.
        nCardListEditType = intent.getIntExtra("cardlist_edittype", 1);

        // initView
        Toolbar toolbar = findViewById(R.id.tool_bar_back_editcard);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.editcard));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = getIntent();
                // Returns the launching intent with result code 2011 only when the toolbar's back
                // arrow is used.
                setResult(2011, intent);
                EditCardActivity.this.finish();
            }
        });

        mListView = findViewById(R.id.draglist_editcard);
        mListView.setDragItemListener(new DragListView.SimpleAnimationDragItemListener()
        {
            // Keeps the item's own selected state from beforeDrawingCache so afterDrawingCache can
            // restore it after the drag image is drawn in the selected look.
            private boolean mIsSelected;
            private Rect mFrame = new Rect();

            @Override
            public boolean canDrag(View itemView, int itemX, int itemY)
            {
                View imgBtn = itemView.findViewById(R.id.dl_plugin_move);
                if (imgBtn != null && imgBtn.getVisibility() == View.VISIBLE)
                {
                    // Converts the touch point from list coordinates to item-local ones, because
                    // getHitRect reports the handle's frame relative to the item. For example, an
                    // item at y=200 touched at y=230 gives a local y of 30, tested against the
                    // handle's frame. A drag starts only on a visible dl_plugin_move handle.
                    float x = itemX - ViewUtil.getX(itemView);
                    float y = itemY - ViewUtil.getY(itemView);
                    imgBtn.getHitRect(mFrame);
                    if (mFrame.contains((int) x, (int) y))
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void beforeDrawingCache(View itemView)
            {
                mIsSelected = itemView.isSelected();
                View textView = itemView.findViewById(R.id.dl_plugin_move);
                itemView.setSelected(true);
                if (textView != null)
                {
                    textView.setSelected(true);
                }
            }

            @Override
            public Bitmap afterDrawingCache(View itemView, Bitmap cache)
            {
                itemView.setSelected(mIsSelected);
                View textView = itemView.findViewById(R.id.dl_plugin_move);
                if (textView != null)
                {
                    textView.setSelected(false);
                }
                return cache;
            }

            @Override
            public boolean canExchange(int from, int to)
            {
                // The adapter both decides and performs the swap, and its boolean tells
                // DragListView whether the move is accepted.
                return mAdapter.exchange(from, to);
            }
        });

        //依据userSetType 分解 设置的卡片类型 放入 addedItem
        UserSet us = null;
        // With no selected member, us stays null, addedItem stays empty, and every supported type
        // ends up in notAddedItem.
        SurveyMemberEntity sme = Constants.getSurveyMember(Constants.surveyMemberSelected);
        if (sme == null)
        {
            Toast.makeText(EditCardActivity.this, getString(R.string.reqcreatesurveymember), Toast.LENGTH_SHORT)
                    .show();
        }
        else
        {
            if (1 == nCardListEditType)
            {
                us = Constants.UserSet_Find(sme.getDbid(), 1);
            }
            else if (2 == nCardListEditType)
            {
                us = Constants.UserSet_Find(sme.getDbid(), 2);
            }
        }
        if (us != null)
        {
            String userSet = us.getSetInfo();

            try
            {
                // Expects {"setinfo":[type, ...]} and keeps the stored order. Codes unknown to
                // FindHealthSurveyType are skipped. If parsing throws partway, the cards added
                // before the failure remain.
                JSONObject json = new JSONObject(userSet);
                JSONArray jsonarray = json.getJSONArray("setinfo");
                int nCount = jsonarray.length();
                for (int i = 0; i < nCount; i++)
                {
                    int nSurveyType = jsonarray.getInt(i);
                    DeviceModel.HealthSurveyType st = DeviceModel.FindHealthSurveyType(nSurveyType);
                    if (st != null)
                    {
                        EditCardEntity item = new EditCardEntity();
                        item.setCardType(nSurveyType);
                        item.setName(getString(st.GetHealthSurveyTypeNameRes()));
                        addedItem.add(item);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        //-- 依据userSetType 分解 设置的卡片类型 放入 addedItem --

        //遍历hdms 支持的healthSurveyType 去掉addedItem中的元素 放入notAddedItem
        int nSize = Constants.supportHealthSurveyType.size();
        // For each supported type, a linear scan of addedItem by card type value decides whether
        // it is already shown. Only missing types are added to notAddedItem.
        for (int i = 0; i < nSize; i++)
        {
            DeviceModel.HealthSurveyType type = Constants.supportHealthSurveyType.get(i);
            boolean bExist = false;
            int addedItemSize = addedItem.size();
            for (int j = 0; j < addedItemSize; j++)
            {
                if (addedItem.get(j).getCardType() == type.GetHealthSurveyTypeValue())
                {
                    bExist = true;
                    break;
                }
            }
            if (!bExist)
            {
                EditCardEntity item = new EditCardEntity();
                item.setCardType(type.GetHealthSurveyTypeValue());
                item.setName(getString(type.GetHealthSurveyTypeNameRes()));
                notAddedItem.add(item);
            }
        }
        //-- 遍历hdms 支持的healthSurveyType 去掉addedItem中的元素 放入notAddedItem

        // init adapter
        mAdapter = new EditCardAdapter(this, addedItem, notAddedItem, new EditCardListener());
        mListView.setAdapter(mAdapter);
    }

    public class EditCardListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The clicked view's tag must hold the EditCardEntity; a view without a tag is
            // ignored.
            EditCardEntity entry = (EditCardEntity) v.getTag();
            if (entry == null)
            {
                return;
            }
            // Toggles membership: an added card is removed, and any other card is added.
            if (mAdapter.isAdded(entry))
            {
                mAdapter.removeItem(entry);
            }
            else
            {
                mAdapter.addItem(entry);
            }
        }
    }

    //将自定义的卡片类表 放入数据库 及 服务器
    @Override
    protected void onDestroy()
    {
        JSONArray jsonArray = new JSONArray();
        int nCount = 0;
        int i = 0;

        // Without a selected member, nothing is written to the database or the server.
        SurveyMemberEntity sme = Constants.getSurveyMember(Constants.surveyMemberSelected);
        if (sme == null)
        {
            Toast.makeText(EditCardActivity.this, getString(R.string.illegaluser), Toast.LENGTH_SHORT).show();
            super.onDestroy();
            return;
        }

        // Card types are written in the order getAddedPlugins returns them, for example
        // {"surveymemberid":7,"setinfo":[3,1],"settype":1}.
        ArrayList<EditCardEntity> arrAdd = mAdapter.getAddedPlugins();
        if (arrAdd != null)
        {
            nCount = arrAdd.size();
            for (i = 0; i < nCount; i++)
            {
                jsonArray.put(arrAdd.get(i).getCardType());
            }
        }

        JSONObject json = new JSONObject();
        try
        {
            json.put("surveymemberid", Constants.getSurveyMember(Constants.surveyMemberSelected).getDbid());
            json.put("setinfo", jsonArray);
            // Other edit types produce JSON without "settype".
            if (1 == nCardListEditType)
            {
                json.put("settype", 1);
            }
            else if (2 == nCardListEditType)
            {
                json.put("settype", 2);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Log.d("modUserSet", json.toString());
        // The same JSON string goes to the local database and then to HT2CApi, on every destroy
        // that has a selected member.
        DataBaseUntil.modUserSet(json.toString());
        HT2CApi.modUserSet(json.toString());
        super.onDestroy();
    }
}
