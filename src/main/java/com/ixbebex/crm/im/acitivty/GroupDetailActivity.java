/*
 * Shows one group conversation's details and lets the user edit them: the member grid, name,
 * portrait, bulletin, mute and pin switches, clearing history, and quitting or dismissing the
 * group. onCreate reads the conversation type and group id from the intent, initView finds the
 * widgets and attaches their listeners, and initViewModel registers LiveData observers on
 * ImViewModel before asking it for group info and members. Edits such as rename, bulletin, add,
 * kick and quit go through imViewModel, and their result observers reload group info or members,
 * which then redraw the views. The member result also applies the current user's role, and
 * groupInfo and groupMembers keep the latest loaded data for later dialogs and member picking.
 */
package com.ixbebex.crm.im.acitivty;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.luck.picture.lib.tools.ToastUtils;
import com.ixbebex.commonlibrary.network.Resource;
import com.ixbebex.commonlibrary.network.Status;
import com.ixbebex.commonlibrary.widget.LoadingDialog;
import com.ixbebex.crm.BaseTitleActivity;
import com.ixbebex.crm.R;
import com.ixbebex.crm.entity.UserInfo;
import com.ixbebex.crm.im.CheckPermissionUtils;
import com.ixbebex.crm.im.IMManager;
import com.ixbebex.crm.im.adapter.GridGroupMemberAdapter;
import com.ixbebex.crm.im.model.GroupMember;
import com.ixbebex.crm.im.rebuildkit.ActionTop;
import com.ixbebex.crm.im.rebuildkit.CommonDialog;
import com.ixbebex.crm.im.rebuildkit.MuteEvent;
import com.ixbebex.crm.im.service.AddGroupMemberRequest;
import com.ixbebex.crm.im.service.GroupInfo;
import com.ixbebex.crm.im.service.GroupMemberDB;
import com.ixbebex.crm.im.view.SelectableRoundedImageView;
import com.ixbebex.crm.im.view.SettingItemView;
import com.ixbebex.crm.im.view.WrapHeightGridView;
import com.ixbebex.crm.im.viewmodel.GroupDetailViewModel;
import com.ixbebex.crm.im.viewmodel.GroupManagementViewModel;
import com.ixbebex.crm.im.viewmodel.ImViewModel;
import com.ixbebex.crm.ui.MainActivity;
import com.ixbebex.crm.ui.mine.PersonalInformationActivity;
import com.ixbebex.crm.util.MoHuGlide;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.utilities.PromptPopupDialog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 会话详情页（群聊）
 */

public class GroupDetailActivity extends BaseTitleActivity implements
        View.OnClickListener {

    /**
     * Intent extra key for the Conversation.ConversationType, read as a Serializable; onCreate
     * builds no views or view models when it is absent.
     */
    public static final String SERIA_CONVERSATION_TYPE = "conversation_type";

    /**
     * Intent extra key for the group id, used as the target id of every IM and view model call on
     * this page; it is required like the type.
     */
    public static final String STR_TARGET_ID = "target_id";

    private final String TAG = GroupDetailActivity.class.getSimpleName();
    private WrapHeightGridView groupMemberGv;

    private RelativeLayout groupNameSiv;
    private LinearLayout groupNoticeSiv;
    private TextView allGroupMemberSiv;

    private RelativeLayout groupManagerSiv;

    SettingItemView notifyNoticeSiv;
    private SettingItemView isToContactSiv;

    private SettingItemView cleanTimingSiv;
    private SettingItemView addCertifiSiv;

    private SettingItemView onTopSiv;

    private TextView tvGroupNotice;
    private TextView tvSelfName;
    private TextView tvGroupName;

    private Button quitGroupBtn;

    private ImageView imgGroupTag;//是否是群主

    // 请求添加群成员
    private final int REQUEST_ADD_GROUP_MEMBER = 1000;
    //请求删除群成员
    private final int REQUEST_REMOVE_GROUP_MEMBER = 1001;
    // 显示群成员的数量上限
    private final int SHOW_GROUP_MEMBER_LIMIT = 50;
    //请求刷新群成员信息
    private final int GROUP_MEMBER_DETAIL = 1002;
    //刷新群信息
    private final int REFRESH_NOTICE = 1003;
    /**
     * Grid adapter capped at SHOW_GROUP_MEMBER_LIMIT entries, with add and delete items; whether
     * the delete item is allowed is decided by the member observer from the current user's role.
     */
    private GridGroupMemberAdapter memberAdapter;

    private Conversation.ConversationType conversationType;


    String groupId;

    /**
     * Set only by the member observer: true when the current user's role is GROUP_OWNER, false for
     * MANAGEMENT, and left as it was for other roles. It picks the quit dialog text and the
     * GROUP_ROLE sent to the manager screen.
     */
    private boolean isOwner = false;

    private final int SWITCH_OPEN = 0;
    private final int SWITCH_CLOSE = 1;

    /**
     * Request code for the storage permission request, reused when the app settings page is opened
     * after a permanent denial.
     */
    private final int REQUEST_CODE_PERMISSION = 115;

    private String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Copy of the last member list loaded; each successful load clears it and refills it. It
     * supplies the already selected ids when adding members and the current user's role in
     * showGroupNotice.
     */
    private ArrayList<GroupMemberDB> groupMembers = new ArrayList<>();

    /**
     * Latest group info, null until the first successful load; editGroupName and showGroupNotice
     * open nothing while it is null.
     */
    private GroupInfo groupInfo;
    private SelectableRoundedImageView groupImg;

    private RelativeLayout groupPortraitUiv;
    private SettingItemView screenShotSiv;
    private TextView screenShotTip;
    private LoadingDialog loadingDialog;

    private RelativeLayout groupUserInfoSiv;

    /**
     * Becomes true on the first touch of the screenshot switch and stays true for the life of the
     * activity.
     */
    private boolean isScreenShotSivClicked;

    /**
     * The group info observer shows the bulletin early only while this holds an empty string.
     */
    private String lastGroupNoticeContent;
    private long lastGroupNoticeTime;

    private GroupManagementViewModel groupManagementViewModel;


    private String grouportraitUrl;

    private String groupName;

    /**
     * Creator id from the latest group info; the remove branch of toMemberManage uses it when
     * listing ids to keep out.
     */
    private String groupCreatorId;

    /**
     * Turning the certification switch on calls setCerification(0) on groupDetailViewModel;
     * turning it off calls showCertifiSivConfirmDialog instead of changing the setting directly.
     */
    private CompoundButton.OnCheckedChangeListener certifiSivListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                groupDetailViewModel.setCerification(0);
            } else {
                showCertifiSivConfirmDialog();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set before the layout is inflated; updateGroupInfoView later replaces it
        // with the same text plus the member count.
        getTitleBarTitle().setText(R.string.profile_group_info);
        setContentView(R.layout.profile_activity_group_detail);


        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        conversationType = (Conversation.ConversationType) intent.getSerializableExtra(SERIA_CONVERSATION_TYPE);

        groupId = intent.getStringExtra(STR_TARGET_ID);
        // Both extras are needed to build the view models, so without either the page stays as a
        // bare layout with no listeners or data.
        if (groupId == null || conversationType == null) {
            return;
        }
        // initView must come first because the observers registered in initViewModel write into
        // the widgets it finds.
        initView();
        initViewModel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.profile_siv_all_group_member:
                showAllGroupMember();
                break;

            case R.id.profile_siv_group_name_container:
                editGroupName();
                break;

            case R.id.profile_siv_group_notice:
                showGroupNotice();
                break;
            // Anyone who is not the owner is sent to the manager screen as MANAGEMENT; ordinary
            // members do not get here because the member observer hides this row for them.
            case R.id.profile_siv_group_manager:
                Intent intent;
                intent = new Intent(this, GroupManagerActivity.class);
                intent.putExtra("group_id", groupId);
                if (isOwner){
                    intent.putExtra("GROUP_ROLE", GroupMember.Role.GROUP_OWNER.getValue());
                }else {
                    intent.putExtra("GROUP_ROLE", GroupMember.Role.MANAGEMENT.getValue());
                }

                startActivity(intent);
                break;

            case R.id.profile_siv_group_search_history_message:
                showSearchHistoryMessage();
                break;
            case R.id.profile_siv_group_clean_message:
                    showCleanMessageDialog();
                break;
            case R.id.profile_btn_group_quit:
                quitOrDeleteGroup();
                break;
        }
    }

    private void initView() {
        tvGroupNotice = findViewById(R.id.tv_group_notice);
        tvSelfName = findViewById(R.id.tv_self_name);
        tvGroupName = findViewById(R.id.tv_group_name);
        groupImg = findViewById(R.id.group_img);
        groupMemberGv = findViewById(R.id.profile_gv_group_member);
        addCertifiSiv = findViewById(R.id.siv_add_certification);
        allGroupMemberSiv = findViewById(R.id.profile_siv_all_group_member);
        imgGroupTag = findViewById(R.id.img_group_tag);

        // At most 50 members appear in the grid; updateGroupInfoView shows the all-members row
        // once the count reaches that limit.
        memberAdapter = new GridGroupMemberAdapter(this, SHOW_GROUP_MEMBER_LIMIT);
        memberAdapter.setAllowAddMember(true);
        groupMemberGv.setAdapter(memberAdapter);

        // The adapter's add and delete items both go to toMemberManage, told which one was
        // pressed; tapping a member opens their profile.
        memberAdapter.setOnItemClickedListener(new GridGroupMemberAdapter.OnItemClickedListener() {
            @Override
            public void onAddOrDeleteMemberClicked(boolean isAddItem) {
                toMemberManage(isAddItem);
            }

            @Override
            public void onMemberClicked(GroupMemberDB groupMember) {
                showMemberInfo(groupMember);
            }
        });

        addCertifiSiv.setSwitchCheckListener(certifiSivListener);


        findViewById(R.id.profile_siv_all_group_member).setOnClickListener(this);

        groupPortraitUiv = findViewById(R.id.profile_uiv_group_portrait_container);
        groupPortraitUiv.setOnClickListener(this);
        groupNameSiv = findViewById(R.id.profile_siv_group_name_container);
        groupNameSiv.setOnClickListener(this);
        groupNoticeSiv = findViewById(R.id.profile_siv_group_notice);
        groupNoticeSiv.setOnClickListener(this);
        groupUserInfoSiv = findViewById(R.id.profile_siv_group_user_info);
        groupUserInfoSiv.setOnClickListener(this);
        groupManagerSiv = findViewById(R.id.profile_siv_group_manager);
        findViewById(R.id.profile_siv_group_search_history_message).setOnClickListener(this);
        notifyNoticeSiv = findViewById(R.id.profile_siv_message_notice);
        // Checked means DO_NOT_DISTURB and unchecked means NOTIFY. Only when the IM client reports
        // success is the switch set, the view model told, and a MuteEvent posted on the default
        // EventBus so other screens can follow; on error nothing changes.
        notifyNoticeSiv.setSwitchCheckListener((buttonView, isChecked) -> RongIMClient.getInstance().setConversationNotificationStatus(conversationType, groupId, isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                notifyNoticeSiv.setChecked(isChecked);
                groupDetailViewModel.setIsNotifyConversation(isChecked);
                EventBus.getDefault().post(new MuteEvent(groupId, conversationNotificationStatus));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        }));
        onTopSiv = findViewById(R.id.profile_siv_group_on_top);
        // Reads the pinned state from the local group conversation. The change listener is
        // attached only after setCheckedImmediately applies that state, so loading the page does
        // not post an ActionTop event.
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                onTopSiv.setCheckedImmediately(conversation.isTop());
                onTopSiv.setSwitchCheckListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The event carries the inverse of the new checked state together with the
                        // conversation type and group id.
                        EventBus.getDefault().post(new ActionTop(conversationType, groupId, !isChecked));
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });

        isToContactSiv = findViewById(R.id.profile_siv_group_save_to_contact);
        // Checking the switch saves the group to contacts through groupDetailViewModel, and
        // unchecking removes it.
        isToContactSiv.setSwitchCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    groupDetailViewModel.saveToContact();
                } else {
                    groupDetailViewModel.removeFromContact();
                }
            }
        });
        screenShotTip = findViewById(R.id.tv_screen_shot_tip);
        screenShotSiv = findViewById(R.id.profile_siv_group_screen_shot_notification);
        // Returning false leaves the touch unconsumed, so the switch still toggles normally after
        // the flag is set.
        screenShotSiv.setSwitchTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!isScreenShotSivClicked) {
                    isScreenShotSivClicked = true;
                }
                return false;
            }
        });
        findViewById(R.id.profile_siv_group_clean_message).setOnClickListener(this);
        quitGroupBtn = findViewById(R.id.profile_btn_group_quit);
        quitGroupBtn.setOnClickListener(this);
        groupManagerSiv.setOnClickListener(this);
        // The report row opens ReportActivity with a fixed title extra and passes no group id.
        findViewById(R.id.profile_siv_report_group).setOnClickListener(view -> startActivity(new Intent(GroupDetailActivity.this, ReportActivity.class).putExtra("title", "举报群组")));
    }

    //清除聊天记录
    private void showCleanMessageDialog(){
        // Asks for confirmation before clearing local group history through imViewModel; the
        // success or failure toast comes from the getCleanMessageResult observer.
        PromptPopupDialog.newInstance(this,
                getString(R.string.profile_clean_group_chat_history))
                .setLayoutRes(R.layout.rc_dialog_popup_prompt_warning)
                .setPromptButtonClickedListener(() -> {
                    imViewModel.cleanHistoryMessage(Conversation.ConversationType.GROUP, groupId);
                }).show();
    }

    /**
     * 读写权限的申请
     *
     * @return 是否请求了权限
     */
    private boolean requestReadPermissions() {
        // Delegates to CheckPermissionUtils with REQUEST_CODE_PERMISSION, so the answer arrives in
        // onRequestPermissionsResult.
        return CheckPermissionUtils.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
    }


    GroupDetailViewModel groupDetailViewModel;
    private ImViewModel imViewModel;

    private void initViewModel() {
        // The detail view model is created by a Factory that receives the group id and
        // conversation type; ImViewModel uses the default provider and is shared by every observer
        // below.
        groupDetailViewModel = ViewModelProviders.of(this, new GroupDetailViewModel.Factory(getApplication(), groupId, conversationType)).get(GroupDetailViewModel.class);
        imViewModel = new ViewModelProvider(this).get(ImViewModel.class);
        // On a successful load with data, the self-name view gets the group's name, and
        // updateGroupInfoView redraws the rest of the header from the same GroupInfo.
        imViewModel.getGetGroupInfoLiveData().observe(this, new Observer<Resource<GroupInfo>>() {
            @Override
            public void onChanged(Resource<GroupInfo> groupInfoResource) {
                if (groupInfoResource.getStatus() == Status.SUCCESS && groupInfoResource.getData() != null){
                    tvSelfName.setText(groupInfoResource.getData().getName());
                    // updateGroupInfoView runs right after and sets the bulletin's visibility and
                    // text again from getBulletin, so its result is what stays on screen.
                    if (groupInfoResource.getData().getBulletin() != "" && lastGroupNoticeContent != null && lastGroupNoticeContent.equals("")){
                        tvGroupNotice.setVisibility(View.VISIBLE);
                        tvGroupNotice.setText(groupInfoResource.getData().getBulletin());
                    }
                    updateGroupInfoView(groupInfoResource.getData());
                }
            }
        });
        // The grid is refreshed and the cache replaced first; then the loop finds the entry whose
        // user id matches the IM client's current user and applies that role to the page.
        imViewModel.getGetGroupMemberLiveData().observe(this, new Observer<Resource<List<GroupMemberDB>>>() {
            @Override
            public void onChanged(Resource<List<GroupMemberDB>> listResource) {
                if (listResource.getStatus() == Status.SUCCESS && listResource.getData() != null){
                    updateGroupMemberList(listResource.getData());
                    groupMembers.clear();
                    groupMembers.addAll(listResource.getData());
                    for (GroupMemberDB groupMember : listResource.getData()) {
                        if (groupMember.getUserId().equals(RongIMClient.getInstance().getCurrentUserId())){
                            // Owner: the quit button becomes the dismiss action, the grid offers
                            // the delete item, and the owner tag is shown.
                            if (groupMember.getRole() == GroupMember.Role.GROUP_OWNER.getValue()){
                                quitGroupBtn.setText(R.string.profile_dismiss_group);
                                memberAdapter.setAllowDeleteMember(true);
                                isOwner = true;
                                imgGroupTag.setVisibility(View.VISIBLE);
                            }
                            else if (groupMember.getRole() == GroupMember.Role.MANAGEMENT.getValue()){
                                groupPortraitUiv.setClickable(false);
                                groupNameSiv.setClickable(false);
                                quitGroupBtn.setText("退出群聊");
                                memberAdapter.setAllowDeleteMember(true);
                                isOwner = false;
                            }
                            else {
                                // Any other role: no delete item, and the manager row, screenshot
                                // switch and its tip are hidden.
                                groupPortraitUiv.setClickable(false);
                                groupNameSiv.setClickable(false);
                                quitGroupBtn.setText("退出群聊");
                                memberAdapter.setAllowDeleteMember(false);
                                groupManagerSiv.setVisibility(View.GONE);
                                screenShotSiv.setVisibility(View.GONE);
                                screenShotTip.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });

        // Shows a toast for the result of showCleanMessageDialog: one text for SUCCESS, another
        // for ERROR, and nothing for other statuses.
        imViewModel.getCleanMessageResult().observe(this, new Observer<Resource<Boolean>>() {
            @Override
            public void onChanged(Resource<Boolean> booleanResource) {
                if (booleanResource.getStatus() == Status.SUCCESS){
                    ToastUtils.s(GroupDetailActivity.this, "清除成功");
                }else if (booleanResource.getStatus() == Status.ERROR){
                    ToastUtils.s(GroupDetailActivity.this, "清除失败");
                }
            }
        });

        RongIMClient.getInstance().getConversationNotificationStatus(this.conversationType, groupId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                // A status value of 1 is shown as unchecked (notifications on); every other value
                // is shown as checked (do not disturb).
                if (conversationNotificationStatus.getValue() == 1) {
                    notifyNoticeSiv.setChecked(false);
                } else {
                    notifyNoticeSiv.setChecked(true);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });

        // With data present, SUCCESS sets the pin switch through setChecked and any other status
        // uses setCheckedImmediately; an ERROR that carries data also shows the set-failed toast.
        imViewModel.isTopLiveData().observe(this, booleanResource -> {
            if (booleanResource.getData() != null) {
                if (booleanResource.getStatus() == Status.SUCCESS) {
                    onTopSiv.setChecked(booleanResource.getData());
                } else {
                    onTopSiv.setCheckedImmediately(booleanResource.getData());
                }
            }
            if (booleanResource.getStatus() == Status.ERROR && booleanResource.getData() != null) {
                ToastUtils.s(GroupDetailActivity.this, getString(R.string.common_set_failed));
            }
        });
        imViewModel.getAddGroupMemberLiveData().observe(this, new Observer<Resource<Void>>() {
            @Override
            public void onChanged(Resource<Void> voidResource) {
                // After an add, group info and members are reloaded so the grid and member
                // count match the server again.
                if (voidResource.getStatus() == Status.ERROR){
                    ToastUtils.s(GroupDetailActivity.this,voidResource.getMessage());
                    imViewModel.getGroupInfo(groupId);
                    imViewModel.getGroupMember(groupId);
                } else if (voidResource.getStatus() == Status.SUCCESS){
                    imViewModel.getGroupInfo(groupId);
                    imViewModel.getGroupMember(groupId);
                }
            }
        });
        // A kick error only shows the server message; success reloads info and members so the grid
        // and title count drop the removed users.
        imViewModel.getKickMemberLiveData().observe(this, new Observer<Resource<Void>>() {
            @Override
            public void onChanged(Resource<Void> voidResource) {
                if (voidResource.getStatus() == Status.ERROR){
                    ToastUtils.s(GroupDetailActivity.this,voidResource.getMessage() );
                }
                if (voidResource.getStatus() == Status.SUCCESS){
                    imViewModel.getGroupInfo(groupId);
                    imViewModel.getGroupMember(groupId);
                }
            }
        });
        // A rename error shows the server message without reloading anything.
        imViewModel.getRenameGroupNameLiveData().observe(this, new Observer<Resource<Void>>() {
            @Override
            public void onChanged(Resource<Void> voidResource) {
                if (voidResource.getStatus() == Status.ERROR){
                    ToastUtils.s(GroupDetailActivity.this,voidResource.getMessage() );
                } else if (voidResource.getStatus() == Status.SUCCESS){
                    // A rename success reloads group info through imViewModel, which the views observe.
                    imViewModel.getGroupInfo(groupId);
                }
            }
        });
        // A successful bulletin save reloads group info, and updateGroupInfoView then shows or
        // hides the bulletin text.
        imViewModel.getSetGroupNoticeLiveData().observe(this, new Observer<Resource<Void>>() {
            @Override
            public void onChanged(Resource<Void> voidResource) {
                if (voidResource.getStatus() == Status.ERROR){
                    ToastUtils.s(GroupDetailActivity.this,voidResource.getMessage() );
                } else if (voidResource.getStatus() == Status.SUCCESS){
                    imViewModel.getGroupInfo(groupId);
                }
            }
        });
        // Quitting and dismissing share this result; success leaves through backToMain, error
        // shows the server message and keeps the page open.
        imViewModel.getQuitGroupLiveData().observe(this, new Observer<Resource<Void>>() {
            @Override
            public void onChanged(Resource<Void> voidResource) {
                if (voidResource.getStatus() == Status.SUCCESS){
                    backToMain();
                }
                else if (voidResource.getStatus() == Status.ERROR){
                    ToastUtils.s(GroupDetailActivity.this,voidResource.getMessage() );
                }
            }
        });

        // Loads are started only after every observer above is registered, so the first results
        // reach them.
        imViewModel.getGroupInfo(groupId);
        imViewModel.getGroupMember(groupId);
    }

    /**
     * Caches the info and puts the member count in the title, for example 12 members gives the
     * title text followed by (12). The all-members row appears only from 50 members up, so 49
     * hides it and 50 shows it with the count. Portrait, name and creator id come next, and an
     * empty bulletin hides the bulletin view.
     */
    private void updateGroupInfoView(GroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }
        this.groupInfo = groupInfo;
        String titleString = getString(R.string.profile_group_info)
                + "(" + groupInfo.getMemberCount() + ")";
        getTitleBarTitle().setText(titleString);
        if (groupInfo.getMemberCount()>=SHOW_GROUP_MEMBER_LIMIT){
            String allGroupMember = getString(R.string.profile_all_group_member) + "(" + groupInfo.getMemberCount() + ")";
            allGroupMemberSiv.setText(allGroupMember);
            allGroupMemberSiv.setVisibility(View.VISIBLE);
        }else {
            allGroupMemberSiv.setVisibility(View.GONE);
        }

        grouportraitUrl = groupInfo.getPortraitUri();
        MoHuGlide.getInstance().glideImgNoDefault(GroupDetailActivity.this, groupInfo.getPortraitUri(), groupImg);

        groupName = groupInfo.getName();
        tvGroupName.setText(groupInfo.getName());

        groupCreatorId = groupInfo.getCreatorId();

        if (groupInfo.getBulletin().equals("")){
            tvGroupNotice.setVisibility(View.GONE);
        }else {
            tvGroupNotice.setVisibility(View.VISIBLE);
            tvGroupNotice.setText(groupInfo.getBulletin());
        }
    }


    /**
     * Passes the list to the adapter; groupMembers is filled by the caller, not here.
     */
    private void updateGroupMemberList(List<GroupMemberDB> members) {
        memberAdapter.updateListView(members);
    }

    /**
     * Opens the member's profile with both the group id and the user id, so the profile is shown
     * in the context of this group.
     */
    private void showMemberInfo(GroupMemberDB groupMember) {
        Intent intent = new Intent(this, PersonalInformationActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("USER_ID", groupMember.getUserId());
        startActivity(intent);
    }

    /**
     * Adding opens the user picker with the ids of the current members as SELECTED_USER and no
     * limit on how many can be picked; its result returns under REQUEST_ADD_GROUP_MEMBER.
     */
    private void toMemberManage(boolean isAdd) {
        if (isAdd) {
            ArrayList<String> selectedIds = new ArrayList<>();
            for (GroupMemberDB groupMember : groupMembers) {
                selectedIds.add(groupMember.getUserId());
            }
            Intent intent = new Intent(this, IMSelectUserActivity.class);
            intent.putExtra("SHOW_SELECT", true);
            intent.putExtra("SELECT_NUM", Integer.MAX_VALUE);
            intent.putExtra("SELECTED_USER", selectedIds);
            startActivityForResult(intent, REQUEST_ADD_GROUP_MEMBER);
        } else {
            // Holds the current user's id and, when the creator id is known and belongs to someone
            // else, the creator's id too: current user A with creator B gives [A, B], and A as
            // creator gives [A].
            ArrayList<String> excludeIds = new ArrayList<>();
            String currentId = IMManager.getInstance().getCurrentId();
            excludeIds.add(currentId);
            if (groupCreatorId != null && !currentId.equals(groupCreatorId)) {
                excludeIds.add(groupCreatorId);
            }
            // Removal opens the same picker in group-member mode for this group id; its result
            // returns under REQUEST_REMOVE_GROUP_MEMBER.
            Intent intent = new Intent(this, IMSelectUserActivity.class);
            intent.putExtra("SHOW_SELECT", true);
            intent.putExtra("SELECT_NUM", Integer.MAX_VALUE);
            intent.putExtra("SELECT_GROUP_MEMBER", true);
            intent.putExtra("TARGER_ID", groupId);
            startActivityForResult(intent, REQUEST_REMOVE_GROUP_MEMBER);
        }
    }

    private void editGroupName() {
        SimpleInputDialog dialog = new SimpleInputDialog();
        // Without loaded group info there is no current name to prefill, so no dialog opens.
        if (groupInfo == null) {
            return;
        }
        dialog.setInputText(groupInfo.getName());
        dialog.setInputDialogListener(new SimpleInputDialog.InputDialogListener() {
            @Override
            public boolean onConfirmClicked(EditText input) {
                String newName = input.getText().toString();
                // Length is counted in UTF-16 chars from 2 to 16 inclusive; "ab" passes and a
                // 17-char name gets the limit toast built from 2 and 16. When AndroidEmoji.isEmoji
                // accepts the name, fewer than 4 chars is refused as well, so a 2-char emoji name
                // is stopped here.
                if (newName.length() >= 2 && newName.length() <= 16) {
                    // 纯表情的群名称至少需要 4 个字符
                    if (AndroidEmoji.isEmoji(newName) && newName.length() < 4) {
                        ToastUtils.s(GroupDetailActivity.this, getString(R.string.profile_group_name_emoji_too_short));
                        return true;
                    }
                    imViewModel.renameGroupName(groupId, newName);
                    return true;
                }
                ToastUtils.s(GroupDetailActivity.this, getString(R.string.profile_group_name_word_limit_format, 2, 16));
                return true;
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Only the confirmation text depends on isOwner; confirming calls quitGroup for both owner and
     * member, and the quit observer handles the result.
     */
    private void quitOrDeleteGroup() {
        CommonDialog.Builder builder = new CommonDialog.Builder();
        if (isOwner) {
            builder.setContentMessage(getString(R.string.profile_confirm_dismiss_group));
        } else {
            builder.setContentMessage(getString(R.string.profile_confirm_quit_group));
        }
        builder.setDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPositiveClick(View view, Bundle data) {
                imViewModel.quitGroup(groupId);
            }

            @Override
            public void onNegativeClick(View view, Bundle data) {

            }
        });

        builder.build().show(getSupportFragmentManager(), null);
    }

    /**
     * Clears the group's local conversation and messages before opening MainActivity and finishing
     * this page.
     */
    private void backToMain() {
        IMManager.getInstance().clearConversationAndMessage(groupId, Conversation.ConversationType.GROUP);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Opens the full member list for this group; the grid shows at most 50.
     */
    public void showAllGroupMember() {
        Intent intent;
        intent = new Intent(GroupDetailActivity.this, GroupAllPeopleActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first two request codes need no returned extras, so they are checked before the
        // null-data exit; for REFRESH_NOTICE a result code of -2 closes this page.
        if (requestCode == GROUP_MEMBER_DETAIL && resultCode == RESULT_OK) {
            groupDetailViewModel.requestMemberInfoDes(groupId,IMManager.getInstance().getCurrentId());
        }
        if (requestCode == REFRESH_NOTICE && resultCode == RESULT_OK) {
            groupDetailViewModel.refreshGroupInfo();
        }
        if (requestCode == REFRESH_NOTICE && resultCode == -2){
            finish();
        }
        if (data == null){
            return;
        }
        // Picker results arrive as a SELECT_RESULT list of UserInfo and are reduced to ids;
        // picking two users sends both ids in one AddGroupMemberRequest.
        if (requestCode == REQUEST_ADD_GROUP_MEMBER && resultCode == RESULT_OK){
            List<UserInfo> members = data.getParcelableArrayListExtra("SELECT_RESULT");
            List<String> list = new ArrayList<>();
            for (UserInfo member : members) {
             list.add(member.getId());
            }
            AddGroupMemberRequest request = new AddGroupMemberRequest(groupId,list);
            imViewModel.addGroupMember(request);
        }
        else if (requestCode == REQUEST_REMOVE_GROUP_MEMBER && resultCode == RESULT_OK){
            List<UserInfo> members = data.getParcelableArrayListExtra("SELECT_RESULT");
            List<String> list = new ArrayList<>();
            for (UserInfo member : members) {
                list.add(member.getId());
            }
            // Removal reuses AddGroupMemberRequest with the same group id and id list and passes
            // it to kickMember.
            AddGroupMemberRequest request = new AddGroupMemberRequest(groupId,list);
            imViewModel.kickMember(request);
        }

    }

    public void showSearchHistoryMessage() {
    }

    /**
     * 权限被拒且不再提示时，引导用户前往系统设置授权
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts only for the storage request when some permission was denied. Permissions for which
        // no rationale should be shown are collected. If any are found, an alert lists them and
        // its positive button opens this app's details settings under the same request code;
        // otherwise a toast is shown.
        if (requestCode == REQUEST_CODE_PERMISSION && !CheckPermissionUtils.allPermissionGranted(grantResults)) {
            List<String> noGrantedPermission = new ArrayList<>();
            for (String permission : permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    noGrantedPermission.add(permission);
                }
            }
            if (noGrantedPermission.size()>0){
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, requestCode);
                        }
                    }
                };
                String dialogTip = getResources().getString(R.string.seal_grant_permissions) + CheckPermissionUtils.getNotGrantedPermissionMsg(this, noGrantedPermission);
                CheckPermissionUtils.showPermissionAlert(this, dialogTip, listener);
            }else{
                ToastUtils.s(this,getString(R.string.seal_set_clean_time_fail));
            }
        }
    }

    private void showCertifiSivConfirmDialog() {
    }

    private void showGroupNotice() {
        // The owner and managers edit the bulletin; other members only see it.
        boolean canEdit = false;
        // The role comes from the cached member list, so before the first member load canEdit
        // stays false and no dialog opens.
        for (GroupMemberDB groupMember : groupMembers) {
            if (groupMember.getUserId().equals(RongIMClient.getInstance().getCurrentUserId())) {
                canEdit = groupMember.getRole() == GroupMember.Role.GROUP_OWNER.getValue() || groupMember.getRole() == GroupMember.Role.MANAGEMENT.getValue();
            }
        }
        if (!canEdit || groupInfo == null) return;
        SimpleInputDialog dialog = new SimpleInputDialog();
        // The dialog starts with the current bulletin, and confirming sends the whole input text,
        // including an empty one, to setGroupNotice.
        dialog.setInputText(groupInfo.getBulletin());
        dialog.setInputDialogListener(new SimpleInputDialog.InputDialogListener() {
            @Override
            public boolean onConfirmClicked(EditText input) {
                imViewModel.setGroupNotice(groupId, input.getText().toString());
                return true;
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    private void showGroupQrCode() {
    }
}
