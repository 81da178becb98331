/*
 * Builds the enrollment home screen for new students: a header with the user's profile, a reminder
 * and the next step, plus two four-column grids of entry tiles. getHeaderView inflates the header,
 * fills the profile from DataLoader and builds both tile lists through initData. Users not flagged
 * as new get a notice panel instead, and no load starts. For new students a refresh requests the
 * enrollment list, and taskFinished stores the reply in mDataObj, fills the header and merges
 * server tiles into mSelfServiceList. Tile taps go through onRvItemClick to activities, dialogs or
 * a second server request.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.EventMessage;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.OnRecyclerViewItemClickListener;
import com.util.Utils;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.widget.BaseTransparentDialog;
import com.zc.hsxy.phaset.PageListViewPullFragment;
import com.zc.hsxy.phaset.enrollment.activity.AccountHandleActivity;
import com.zc.hsxy.phaset.enrollment.activity.EnrolStepActivity;
import com.zc.hsxy.phaset.enrollment.activity.FileManagementActivity;
import com.zc.hsxy.phaset.enrollment.activity.GreenChannelApplyActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewComersApplyforDetailsActivity;
import com.zc.hsxy.phaset.enrollment.activity.PhoneCardActivationActivity;
import com.zc.hsxy.phaset.enrollment.activity.PurchaseGoodsActivity;
import com.zc.hsxy.phaset.enrollment.utils.MapUtil;
import com.zc.hsxy.phaset.newcomers.NewcomersInformBookActivity;
import com.zc.hsxy.phaset.widget.ChooseMapDialog;
import com.zc.hsxy.phaset.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrolFragment extends PageListViewPullFragment {

    /**
     * Ids of the fixed tiles. onRvItemClick switches on these together with the server codes, so
     * none may equal a server code handled there, and Java rejects duplicate case labels.
     */
    private static final String ID_GROUP_GUIDE = "group_guide";
    private static final String ID_GROUP_FLOW = "group_flow";
    private static final String ID_GROUP_MAP = "group_map";
    private static final String ID_GROUP_ONLINE_CONSULTANT = "group_online_consultant";
    private static final String ID_GROUP_DELAY_REPORT = "group_delay_report";
    private static final String ID_GROUP_GREEN_CHANNEL = "group_green_channel";
    private static final String ID_GROUP_YIBAN = "group_yiban";
    /**
     * Header inflated once in getHeaderView and kept hidden until taskFinished gets its first
     * result.
     */
    private View mHeaderView;
    /**
     * Profile snapshot taken in getHeaderView, replaced by an empty object when absent, so
     * optBoolean and optInt fall back to false and 0.
     */
    private JSONObject mUserInfoObj;
    /**
     * Stays true until the first enrollment list reply is handled. It decides whether onResume
     * reloads and whether server tiles are appended or only merged.
     */
    private Boolean isFirstLoading = true;
    private RecyclerView mRvEnrolInformation;
    private RecyclerView mRvSelfService;
    /**
     * Both lists are shared by reference with their adapters, so any change to them shows only
     * after the adapter is notified.
     */
    private List<EnrollBean> mEnrolInformationList;
    private List<EnrollBean> mSelfServiceList;
    private EnrollAdapter mEnrolInformationAdapter;
    private EnrollAdapter mSelfServiceAdapter;
    /**
     * Hosting activity, set in onCreate and used to build dialogs and start activities from task
     * results.
     */
    private Context mContext;

    public static EnrolFragment newInstance() {
        EnrolFragment fragment = new EnrolFragment();
        return fragment;
    }

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay.
     */
    public EnrolFragment() {

    }


    /**
     * 用户信息View
     */
    private void userInfoView(View headerView, Activity activity) {
        // Reads the profile from DataLoader again instead of mUserInfoObj. When it is null, every
        // header field keeps its layout default.
        JSONObject userInfoObj = DataLoader.getInstance().getUserInfoObj();
        if (userInfoObj == null)
            return;

        // The avatar URL comes from "gktx" and the image loader fills the view asynchronously.
        ImageLoader.getInstance().displayImage(
                userInfoObj.optString("gktx"),
                (ImageView) headerView.findViewById(R.id.img_user),
                ImageLoaderConfigs.displayImageOptions);


        // 姓名
        TextView tvName = (TextView) headerView.findViewById(R.id.tv_name);
        tvName.setText(userInfoObj.optString("xm"));

        // 身份证号
        String strId = String.format(
                activity.getResources().getString(R.string.enrol_enroll_number),
                userInfoObj.optString("sfzh"));
        // Each string resource holds one placeholder filled with a profile value; optString gives
        // "" for a missing key, so the label shows with an empty value.
        TextView tvId = (TextView) headerView.findViewById(R.id.tv_number);
        tvId.setText(strId);

        // 专业
        TextView tvSchoolMajor = (TextView) headerView.findViewById(R.id.tv_major);
        String strSchoolMajor = String.format(
                activity.getResources().getString(R.string.enrol_enroll_major),
                userInfoObj.optString("zymc"));
        tvSchoolMajor.setText(strSchoolMajor);

        DataLoader.getInstance().getUsetInfoKey("xxdm");
        TextView tvTime = (TextView) headerView.findViewById(R.id.tv_time);
        // The report time comes from the settings config, not from the profile object.
        String strTime = String.format(
                activity.getResources().getString(R.string.enrol_enroll_time),
                DataLoader.getInstance().getSettingConfigKey("report_time"));
        tvTime.setText(strTime);

        // Both views share mViewClickListener, which picks the action by view id.
        headerView.findViewById(R.id.tv_login).setOnClickListener(mViewClickListener);
        headerView.findViewById(R.id.group_transact).setOnClickListener(mViewClickListener);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here so dialogs and task callbacks have a context without calling getActivity
        // each time.
        mContext = getActivity();
        // The enrollment list arrives as one reply, so the list never offers loading more.
        mListView.setRemoreable(false);
        mIsNeedRefresh = true;
    }

    @Override
    public void getHeaderView() {
        // Inflated without a parent and hidden, so a half-filled header is not seen before the
        // first reply reveals it.
        mHeaderView = ViewGroup.inflate(mActivity, R.layout.fragment_enrol, null);
        mHeaderView.setVisibility(View.GONE);
        mListView.addHeaderView(mHeaderView);
        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
        // Without user info (not logged in) the checks below read an empty object.
        if (mUserInfoObj == null) mUserInfoObj = new JSONObject();
        // userInfoView fills the profile first, then initData builds the tile lists and adapters.
        // These must exist before any reply reaches setSelfServiceList.
        userInfoView(mHeaderView, mActivity);
        initData(mHeaderView);
        // A missing or false "isNew" hides the list and shows the notice panel. userType 3 gets
        // the parent text, 2 the teacher text, and any other type keeps the layout's text.
        if (!mUserInfoObj.optBoolean("isNew", false)) {
            mListView.setVisibility(View.GONE);

            mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.VISIBLE);
            if (mUserInfoObj.optInt("userType") == 3) {
                ((TextView) mMainLayout
                        .findViewById(R.id.group_old_student)
                        .findViewById(R.id.tv_content))
                        .setText(getString(R.string.enrol_enroll_old_student_parent));
            } else if(mUserInfoObj.optInt("userType") == 2) {
                ((TextView) mMainLayout
                        .findViewById(R.id.group_old_student)
                        .findViewById(R.id.tv_content))
                        .setText(getString(R.string.enrol_enroll_old_teacher));
            }
        } else {
            // Only new students start the first load from here. Later loads come from onResume.
            mListView.setVisibility(View.VISIBLE);
            mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.GONE);
            mListView.startRefresh();
        }
    }

    @Override
    public void getAdapter() {
        mListAdapter = new ContentAdapter();
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position,
                                    long id) {

    }

    @Override
    public void OnRefreshListener() {
        // Requests the enrollment list with argument 2 and registers this fragment as the
        // callback, so the reply arrives in taskFinished as TaskOrMethod_ApiEnrollist.
        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrMethod_ApiEnrollist,
                DataLoader.getInstance().getNewcomersEnrollist(2), this);

    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after the first reply has been handled, so returning from a step screen
        // updates tile statuses. Users on the notice panel never load, so the flag stays true for
        // them and onResume never reloads.
        if (!isFirstLoading){
            OnRefreshListener();
        }
    }
    @Override
    public void OnReMoreListener() {

    }

    @Override
    protected void onReceive(String action) {
        super.onReceive(action);
        // A login change only raises the refresh flag, and nothing reloads here directly.
        if (action.equalsIgnoreCase("LoginStateChange")) {
            mIsNeedRefresh = true;
        }
    }

    @Override
    protected void eventHandle(EventMessage msg) {

    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean loadMore) {
        super.taskFinished(taskType, result, loadMore);
        // A result that arrives after the fragment lost its activity is dropped before any view is
        // touched.
        if (mActivity == null)
            return;

        // The header becomes visible on every result, errors included, and the list's refresh
        // indicator is stopped.
        if (mHeaderView != null) {
            mHeaderView.setVisibility(View.VISIBLE);
        }

        if (mListView != null)
            mListView.complete();

        removeDialogCustom();

        // An Exception or Error result shows its message in a toast and closes the hosting
        // activity, so the screen is left instead of showing partial data.
        if (result instanceof Exception) {
            removeDialogCustom();
            Toast.makeText(mActivity, ((Exception) result).getMessage(),
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        if (result instanceof Error) {
            removeDialogCustom();
            Toast.makeText(mActivity, ((Error) result).getMessage(),
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_ApiEnrollist:
                if (result instanceof JSONObject) {
                    // A non-JSONObject reply keeps the previous mDataObj, and setHeaderViewData
                    // treats a null mDataObj as having no reminder and no next step.
                    mDataObj = (JSONObject) result;
                }
                setHeaderViewData();
                setSelfServiceList();
                // Cleared only after setSelfServiceList has run, so the first reply appends the
                // server tiles and later replies only merge statuses.
                isFirstLoading = false;
                break;
            case TaskOrMethod_GetGreenChannel:
                if (result instanceof JSONObject) {
                    JSONObject obj = (JSONObject) result;
                    // Reply to the delay-report tile. A delay_report of 0 shows the not-yet-open
                    // dialog, and any other value opens the apply-details screen with type 2. A
                    // reply without the key does nothing.
                    if (obj.has("delay_report")) {
                        int delay_report = obj.optInt("delay_report");
                        if (delay_report == 0) {
                            showWaitOpenDialog();
                        } else {
                            Intent intent = new Intent(mActivity, NewComersApplyforDetailsActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_apply));
                            mContext.startActivity(intent);
                        }
                    }
                }
        }
    }

    private void showWaitOpenDialog() {
        // The builder is final so the button listener can reach the dialog that create() builds
        // later. The null check covers a click before that dialog exists.
        final CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
        builder.setContent(getString(R.string.wait_to_open))
                .setBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (builder.getDialog() != null) {
                            builder.getDialog()
                                    .dismiss();
                        }
                    }
                })
                .setContentView(LayoutInflater.from(mContext)
                        .inflate(R.layout.dialog_confirm, null));
        builder.create()
                .show();
    }

    private void setSelfServiceList() {
        try {
            // getJSONArray throws when "selfservices" is missing or not an array. The catch below
            // then leaves the tile list as it was.
            JSONArray list = mDataObj.getJSONArray("selfservices");
            int length = list.length();
            // Server items are appended only before the first successful load. isFirstLoading
            // turns false in taskFinished, so later refreshes from onResume do not add them again
            // but update the completeStatus of the listed item with the same code.
            // They always follow the three fixed entries built in initData.
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject item = list.getJSONObject(i);
                    String code = item.optString("code");
                    String name = item.optString("name");
                    // optInt gives 0 when the status is missing, and only status 2 blocks a tile
                    // in onRvItemClick.
                    int completeStatus = item.optInt("completeStatus");
                    if (!isFirstLoading) {
                        // Merge by code. Example: a later reply with DGCS_002 at completeStatus 2
                        // updates that listed tile, and tapping it then shows the not-yet-open
                        // dialog. Codes not already listed are skipped on later replies.
                        for (EnrollBean listed : mSelfServiceList) {
                            if (code.equals(listed.getId())) listed.setCompleteStatus(completeStatus);
                        }
                        continue;
                    }
                    EnrollBean dataBean = new EnrollBean();
                    dataBean.setId(code);
                    dataBean.setContent(name);
                    dataBean.setCompleteStatus(completeStatus);
                    // Four known codes get a bundled icon, and any other code keeps a null image
                    // path.
                    switch (code) {
                        case "DGCS_001":
                            dataBean.setImgPath(R.drawable.icon_huji);
                            break;
                        case "DGCS_002":
                            dataBean.setImgPath(R.drawable.icon_dangan);
                            break;
                        case "ZDY_016":
                            dataBean.setImgPath(R.drawable.icon_wupin);
                            break;
                        case "DGCS_005":
                            dataBean.setImgPath(R.drawable.icon_shoujika);
                            break;
                    }
                    mSelfServiceList.add(dataBean);
                    // Notifies once per appended item, so the grid shows the three fixed tiles
                    // followed by the server tiles in reply order.
                    mSelfServiceAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData(View view) {
        mRvEnrolInformation = (RecyclerView) view.findViewById(R.id.rv_enrol_information);
        mRvSelfService = (RecyclerView) view.findViewById(R.id.rv_self_service);
        // 入学指南、流程指引、地图导航
        mEnrolInformationList = new ArrayList<>();

        // The information grid always holds exactly these three tiles in this order: guide, flow,
        // then map.
        EnrollBean dataBean = new EnrollBean(ID_GROUP_GUIDE, R.drawable.icon_zhinan, getString(R.string.enrol_enroll_guide));
        mEnrolInformationList.add(dataBean);

        dataBean = new EnrollBean(ID_GROUP_FLOW, R.drawable.icon_liucheng, getString(R.string.enrol_enroll_flow));
        mEnrolInformationList.add(dataBean);

        dataBean = new EnrollBean(ID_GROUP_MAP, R.drawable.icon_ditu, getString(R.string.enrol_enroll_map));
        mEnrolInformationList.add(dataBean);


        mEnrolInformationAdapter = new EnrollAdapter(mActivity, mEnrolInformationList);
        // Four columns, so the three information tiles fill one row with one empty cell. The
        // self-service grid wraps the same way: three fixed tiles plus four server tiles make
        // seven, laid out as 4 and 3.
        GridLayoutManager informationlayoutManager = new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false);

        mRvEnrolInformation.setLayoutManager(informationlayoutManager);
        mRvEnrolInformation.setAdapter(mEnrolInformationAdapter);

        // The touch listener reports the adapter position, which indexes the same list the adapter
        // shows.
        mRvEnrolInformation.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position,
                                    RecyclerView.ViewHolder holder) {
                EnrollBean enrollBean = mEnrolInformationList.get(position);
                onRvItemClick(enrollBean, position);
            }

        });
        // 在线咨询、延迟报到、易班
        mSelfServiceList = new ArrayList<>();

        // These three fixed self-service tiles come before all server tiles, so server tiles start
        // at position 3.
        dataBean = new EnrollBean(ID_GROUP_ONLINE_CONSULTANT, R.drawable.icon_zixun, getString(R.string.enrol_enroll_onlineconsultant));
        mSelfServiceList.add(dataBean);

        dataBean = new EnrollBean(ID_GROUP_DELAY_REPORT, R.drawable.icon_yanchi, getString(R.string.delay_report));
        mSelfServiceList.add(dataBean);

        dataBean = new EnrollBean(ID_GROUP_YIBAN, R.drawable.icon_yiban, getString(R.string.enrol_enroll_yiban));
        mSelfServiceList.add(dataBean);
        mSelfServiceAdapter = new EnrollAdapter(mActivity, mSelfServiceList);
        GridLayoutManager gridlayoutManager = new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false);

        mRvSelfService.setLayoutManager(gridlayoutManager);
        mRvSelfService.setAdapter(mSelfServiceAdapter);

        mRvSelfService.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position,
                                    RecyclerView.ViewHolder holder) {
                // The position indexes mSelfServiceList, and onRvItemClick reads the tile name
                // back by that same position.
                EnrollBean enrollBean = mSelfServiceList.get(position);
                onRvItemClick(enrollBean, position);
            }

        });


    }

    /**
     * Public and callable before the header exists, in which case it does nothing.
     */
    public void setHeaderViewData() {
        if (mHeaderView == null)
            return;

        // Once a reply has arrived the logged-out group is swapped for the user message group.
        mHeaderView.findViewById(R.id.group_unlogin).setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.group_usermsg).setVisibility(View.VISIBLE);

        // The reminder text comes from "info", or "" when the key is missing.
        if (mDataObj != null) {
            ((TextView) mHeaderView.findViewById(R.id.tv_reminder)).setText(mDataObj.optString("info"));
        }

        ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(
                mActivity.getResources().getString(R.string.enrol_enroll_next), ""));

        if (mDataObj != null && mDataObj.has("nextTache")) {
            JSONObject nextTache = mDataObj.optJSONObject("nextTache");
            if (nextTache != null) {
                // When finish is true, the transact group is hidden, the label gets the finished
                // background, color and text, and a tap opens the step screen.
                if (nextTache.optBoolean("finish", false)) {
                    mHeaderView.findViewById(R.id.group_transact).setVisibility(View.GONE);
                    mHeaderView.findViewById(R.id.tv_next_or_finish)
                            .setBackgroundResource(R.drawable.bg_enrol_finish);
                    ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish))
                            .setTextColor(Color.parseColor("#2cc0bb"));
                    ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish))
                            .setText(mActivity.getResources().getString(
                                    R.string.enrol_enroll_finish));
                    mHeaderView.findViewById(R.id.tv_next_or_finish)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mActivity, EnrolStepActivity.class);
                                    startActivity(intent);
                                }
                            });

                } else {
                    // For an unfinished step, the label shows the step name from "name". Its
                    // listener is set to do nothing, which replaces a finished-state listener from
                    // an earlier reply.
                    mHeaderView.findViewById(R.id.group_transact).setVisibility(View.VISIBLE);
                    mHeaderView.findViewById(R.id.tv_next_or_finish)
                            .setBackgroundResource(R.drawable.bg_enrol_next);
                    ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish))
                            .setTextColor(getResources().getColor(R.color.color_main_tone));
                    ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish))
                            .setText(String.format(
                                    mActivity.getResources().getString(
                                            R.string.enrol_enroll_next), nextTache.optString("name")));
                    mHeaderView.findViewById(R.id.tv_next_or_finish)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {

                                }
                            });

                }
            }
        }
    }

    private void onRvItemClick(EnrollBean enrollBean, int position) {
        // Status 2 blocks any tile with the not-yet-open dialog. Fixed tiles keep the default -1,
        // so only server tiles can be blocked.
        if (enrollBean.getCompleteStatus() == 2) {
            showWaitOpenDialog();
        } else {
            String id = enrollBean.getId();
            Intent intent = null;
            switch (enrollBean.getId()) {
                case ID_GROUP_GUIDE:
                    intent = new Intent(mActivity, NewcomersInformBookActivity.class);
                    intent.putExtra("type", 2);
                    break;
                case ID_GROUP_FLOW:
                    intent = new Intent(mActivity, NewcomersInformBookActivity.class);
                    intent.putExtra("type", 3);
                    break;
                case ID_GROUP_MAP:
                    // Checks whether two map apps are installed by package name. The two dialog
                    // flags say which apps to offer: both installed gives true,true, only the
                    // first gives true,false, and only the second gives false,true.
                    if (MapUtil.isAvilible(mActivity, "com.baidu.BaiduMap")) {
                        //传入指定应用包名
                        if (MapUtil.isAvilible(mActivity, "com.autonavi.minimap")) {
                            ChooseMapDialog chooseMapDialog = new ChooseMapDialog(mActivity, R.style.transparentFrameWindowStyle, true, true);
                            // Clears the window background so only the dialog's own layout shows.
                            chooseMapDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            chooseMapDialog.show();
                        } else {
                            ChooseMapDialog chooseMapDialog = new ChooseMapDialog(mActivity, R.style.transparentFrameWindowStyle, true, false);
                            chooseMapDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            chooseMapDialog.show();
                        }
                    } else if (MapUtil.isAvilible(mActivity, "com.autonavi.minimap")) {
                        ChooseMapDialog chooseMapDialog = new ChooseMapDialog(mActivity, R.style.transparentFrameWindowStyle, false, true);
                        chooseMapDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        chooseMapDialog.show();
                    } else {
                        // With neither map app installed, a place page is opened through
                        // ACTION_VIEW, normally in a browser.
                        Uri uri = Uri.parse("https://www.amap.com/place/B00155QVD9");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    break;
                case ID_GROUP_ONLINE_CONSULTANT:

                    intent = new Intent(mActivity, OnlineConsultActivity.class);
                    intent.putExtra("resourceType", 13);
                    intent.putExtra("typeNum", DefineHandler.QAType_RXBL);
                    break;
                case ID_GROUP_GREEN_CHANNEL:
                    intent = new Intent(mActivity, GreenChannelApplyActivity.class);
                    intent.putExtra("title", mActivity.getResources().getString(
                            R.string.enrol_enroll_apply));
                    break;
                // The delay-report tile opens nothing by itself. It queries the server, and
                // taskFinished picks the dialog or the apply screen from the reply.
                case ID_GROUP_DELAY_REPORT:
                    DataLoader
                            .getInstance()
                            .startTaskForResult(
                                    TaskType.TaskOrMethod_GetGreenChannel,
                                    DataLoader.getInstance().getGreenChanne(
                                            "1", 2), this);

                    break;
                case ID_GROUP_YIBAN:
                    onStartLearnClick();
                    break;
                case "DGCS_001":
                    intent = new Intent(mActivity, AccountHandleActivity.class);
                    // Server codes appear only in the self-service grid, so the position indexes
                    // mSelfServiceList. The tile name becomes the title, and the code is passed
                    // on.
                    intent.putExtra("title", mSelfServiceList.get(position).getContent());
                    intent.putExtra("code", id);
                    break;
                case "DGCS_002":
                    intent = new Intent(mActivity, FileManagementActivity.class);
                    intent.putExtra("title", mSelfServiceList.get(position).getContent());
                    intent.putExtra("code", id);
                    break;
                case "ZDY_016":
                    // These two screens are started through their own static helpers, so intent
                    // stays null for them.
                    PurchaseGoodsActivity.startPurchaseGoodsActivity(mActivity, mSelfServiceList.get(position).getContent(), id);
                    break;
                case "DGCS_005":
                    PhoneCardActivationActivity.startPhoneCardActivationActivity(mActivity, mSelfServiceList.get(position).getContent(), id);
                    break;
            }
            // Branches that showed a dialog, started a request or used a static helper leave
            // intent null, and nothing more is started.
            if (intent != null)
                mActivity.startActivity(intent);
        }

    }

    /**
     * 去学习
     */
    private void onStartLearnClick() {
        // If the client app's package is installed, it is opened directly. Otherwise a dialog
        // offers the mobile web page instead.
        if (Utils.checkApkExist(mActivity, "com.yiban.app")) {//判断是否安装客户端
            Utils.forwardOtherApp(mActivity, "com.yiban.app");
        } else {
            showConfirmDialog(getString(R.string.entroll_entrance_education_dialog_install_app_confirm));
        }
    }

    /**
     * 跳转易班的弹窗
     *
     * @param content
     */
    private void showConfirmDialog(String content) {
        // Confirmation dialog whose text comes from the caller. Yes dismisses it and opens the
        // mobile page in a browser, and No only dismisses it.
        final BaseTransparentDialog confirmdialog = new BaseTransparentDialog(mActivity, R.style.common_dialog);
        View confirmLayout = View.inflate(mActivity, R.layout.dialog_comfirm_donation, null);
        ((TextView) confirmLayout.findViewById(R.id.tv_tips_content)).setText(content);
        confirmLayout.findViewById(R.id.tv_yes)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmdialog.dismiss();
                        //在浏览器中打开易班移动端页面
                        Utils.startBrowser(mActivity, "http://www.yiban.cn/mobile/index.html");
                    }
                });
        confirmLayout.findViewById(R.id.tv_no)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmdialog.dismiss();
                    }
                });
        // An outside touch does not close the dialog, so it closes only through one of its two
        // buttons.
        confirmdialog.setCanceledOnTouchOutside(false);
        confirmdialog.setView(confirmLayout);
        confirmdialog.show();
    }

    /**
     * Model behind one tile. The id is a fixed constant or a server code, and the content is the
     * label.
     */
    static class EnrollBean {
        String mId;
        /**
         * Holds either an Integer drawable resource id or a String URL, and ItemHolder.setup picks
         * the loading path by checking which type it is.
         */
        Object mImgPath;
        /**
         * Starts at -1 for fixed tiles. The server sets it for its own tiles, and only 2 has a
         * meaning in onRvItemClick.
         */
        int mCompleteStatus = -1;
        String mContent;

        EnrollBean() {
        }

        EnrollBean(String id, Object imgPath, String content) {
            mId = id;
            this.mImgPath = imgPath;
            this.mContent = content;
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            this.mId = id;
        }

        public Object getImgPath() {
            return mImgPath;
        }

        public void setImgPath(Object imgPath) {
            this.mImgPath = imgPath;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String content) {
            this.mContent = content;
        }

        public int getCompleteStatus() {
            return mCompleteStatus;
        }

        public void setCompleteStatus(int completeStatus) {
            this.mCompleteStatus = completeStatus;
        }
    }

    /**
     * Adapter over a caller-owned list. It reads the list live, so the caller must notify it after
     * changing the list.
     */
    static class EnrollAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private List<EnrollBean> mEnrollList;
        private Context mContext;

        EnrollAdapter(Context context, List<EnrollBean> list) {
            mContext = context;
            mEnrollList = list;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
            // Inflated against the parent for correct layout params but not attached, since
            // RecyclerView attaches item views itself.
            return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_newphase_enroll, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            holder.setup(mEnrollList.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of failing.
            return mEnrollList == null ? 0 : mEnrollList.size();
        }

    }

    /**
     * Base holder whose subclasses bind one EnrollBean in setup, called from onBindViewHolder.
     */
    static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void setup(EnrollBean data);

    }

    static class ItemHolder extends BaseViewHolder {
        TextView mTvEnroll;
        ImageView mIvEnroll;
        FrameLayout mFlEnrolItem;

        ItemHolder(View itemView) {
            super(itemView);
            mTvEnroll = (TextView) itemView.findViewById(R.id.tv_enroll);
            mIvEnroll = (ImageView) itemView.findViewById(R.id.iv_enroll);
            mFlEnrolItem = (FrameLayout) itemView.findViewById(R.id.fl_enrol_item);
        }

        @Override
        void setup(EnrollBean data) {
            mTvEnroll.setText(data.getContent());
            // An Integer is treated as a drawable resource id. Any other value is cast to String
            // and handed to the image loader as a URL.
            if (data.getImgPath() instanceof Integer) {
                mIvEnroll.setImageDrawable(mIvEnroll.getContext()
                        .getResources()
                        .getDrawable((int) data.getImgPath()));
            } else {
                ImageLoader.getInstance().displayImage((String) data.getImgPath(), mIvEnroll);
            }
        }
    }


    /**
     * Shared by the login text and the transact group in the header. It opens the login screen or
     * the enrollment step screen depending on the view id.
     */
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_login:
                    UIHelper.presentLoginActivity(mActivity);
                    break;
                case R.id.group_transact:
                    Intent intent = new Intent(
                            mActivity,
                            EnrolStepActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
}
