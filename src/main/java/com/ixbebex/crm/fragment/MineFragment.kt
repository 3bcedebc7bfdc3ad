/*
 * Shows the app's "mine" profile screen: the signed-in user's name, department, work state and
 * avatar, plus entries that open profile, card, help, feedback, push, cache and settings screens.
 * Display data is read from UserCacheUtil in onResume, while MineViewModel fetches fresh personal
 * info and merges it back into that cache. Its UI only shows the merged values on a later
 * updateUserInfo call. WorkViewModel's card list decides whether the address-book entry opens card
 * creation or the existing card. The fragment registers with EventBus once its view exists and
 * unregisters in onDestroy.
 */
package com.ixbebex.crm.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.XPopup
import com.tencent.bugly.crashreport.CrashReport
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.R
import com.ixbebex.crm.entity.UpdatePersonInfo
import com.ixbebex.crm.interfaces.CustomClickListener
import com.ixbebex.crm.ui.card.CreateMyCardActivity
import com.ixbebex.crm.ui.card.MyCardActivity
import com.ixbebex.crm.ui.mine.HelpCenterNewActivity
import com.ixbebex.crm.ui.mine.MessagePushActivity
import com.ixbebex.crm.ui.mine.PersonalInformationActivity
import com.ixbebex.crm.ui.mine.SettingActivity
import com.ixbebex.crm.ui.mine.SuggestionFeedbackActivity
import com.ixbebex.crm.ui.mine.WorkingStateActivity
import com.ixbebex.crm.util.CacheDataManager
import com.ixbebex.crm.util.GlideEngine
import com.ixbebex.crm.util.startActivityByKt
import com.ixbebex.crm.util.showShortCenterToast
import com.ixbebex.crm.util.UserCacheUtil
import com.ixbebex.crm.viewmodel.MineViewModel
import com.ixbebex.crm.viewmodel.WorkViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [MineFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MineFragment : Fragment(), View.OnClickListener {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned in initViewModel from onViewCreated, which runs before onResume, so the onResume
     * calls on it find it set.
     */
    private lateinit var viewModel: MineViewModel
    /**
     * Set only by a tap on the address-book entry and cleared by the card-list observer, so a list
     * result that was not asked for by a tap opens no screen.
     */
    private var cardListRequested = false
    /**
     * Lazily created and scoped to this fragment, so repeated access returns the same instance and
     * its LiveData.
     */
    val workViewModel: WorkViewModel by lazy {
        ViewModelProvider(this).get(WorkViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * initView and initViewModel both call requireView, so they must run here and not in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard keeps a second register call from running when the view is created again while
        // the fragment instance lives on, since unregister only happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView()
        initViewModel()
    }

    /**
     * Every observer uses viewLifecycleOwner, so callbacks stop when the view is destroyed and
     * requireView inside them has a view.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(MineViewModel::class.java)

        // Only SUCCESS with non-null data has an effect; other states are ignored.
        viewModel.personalInfo.observe(viewLifecycleOwner, Observer { state ->
            if (state.status == Status.SUCCESS) {
                val data = state.data
                if (data != null) {
                    // The response fields are copied onto the cached user object, so cached fields
                    // not listed here, such as post, keep their stored values.
                    val personInfo = UserCacheUtil.getUserData()
                    personInfo.avatar = data.avatar
                    personInfo.realname = data.realname
                    personInfo.departName = data.departName
                    personInfo.workStatus = data.workStatus
                    personInfo.wechat = data.wechat
                    personInfo.qq = data.qq
                    personInfo.email = data.email
                    personInfo.phone = data.phone
                    personInfo.rootDepartId = data.rootDepartId
                    personInfo.rootDepartName = data.rootDepartName
                    personInfo.parentId = data.parentId
                    personInfo.parentName = data.parentName
                    UserCacheUtil.setUserData(personInfo)
                    CrashReport.postCatchedException(Throwable("个人头像---->${data.avatar}"))
                }
            }
        })

        // Empty list opens CreateMyCardActivity, any non-empty list opens MyCardActivity, and null
        // data opens nothing.
        workViewModel.cardListLiveData.observe(viewLifecycleOwner, Observer { state ->
            if (state.status == Status.SUCCESS && cardListRequested) {
                // Cleared before starting an activity so one tap launches at most one screen.
                cardListRequested = false
                val data = state.data
                if (data != null) {
                    if (data.isEmpty()) {
                        val intent = Intent()
                        intent.setClass(requireActivity(), CreateMyCardActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.setClass(requireActivity(), MyCardActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        })

        // SUCCESS with data true shows the help-center entry, SUCCESS with false or null hides it,
        // ERROR hides it, and any other status leaves it as it was.
        viewModel.helpCenterStatusLiveData.observe(viewLifecycleOwner, Observer { state ->
            if(state.status==Status.SUCCESS){
                requireView().findViewById<LinearLayout>(R.id.llHelpCenter)?.let {
                    it.visibility = if (state.data==true) View.VISIBLE else View.GONE
                }
            }
            if(state.status==Status.ERROR){
                requireView().findViewById<LinearLayout>(R.id.llHelpCenter)?.let {
                    it.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Fills the header only from cached user data, with no network call.
     */
    private fun updateUserInfo() {
        val data = UserCacheUtil.getUserData()
        // A null or empty work status hides the label instead of showing blank text.
        if (!data.workStatus.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvWorkingState).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvWorkingState).text = data.workStatus
        } else {
            requireView().findViewById<TextView>(R.id.tvWorkingState).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tvUserName).text = data.realname
        val post = data.post
        // For example, departName "Sales" and post "Lead" give "Sales - Lead"; an empty post shows
        // just "Sales".
        if (post != "") {
            val stringBuilder = StringBuilder()
            stringBuilder.append(data.departName).append(" - ").append(post)
            requireView().findViewById<TextView>(R.id.tvDepartment).text =
                stringBuilder.toString()
        } else {
            requireView().findViewById<TextView>(R.id.tvDepartment).text = data.departName
        }
        // The placeholder is shown while loading and when the avatar cannot be loaded; circleCrop
        // makes the image round.
        Glide.with(this)
            .load(data.avatar)
            .placeholder(R.mipmap.icon_defult_avatar)
            .circleCrop()
            .into(requireView().findViewById<ImageView>(R.id.imgAvatar))
    }

    /**
     * The personal-info row gets its own CustomClickListener, and every other entry goes through
     * onClick below.
     */
    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.llPersonalInfo)
            .setOnClickListener(object : CustomClickListener() {
                override fun onSingleClick(fast: Boolean) {
                    val intent = Intent()
                    intent.setClass(requireActivity(), PersonalInformationActivity::class.java)
                    // The profile screen receives the current user's id under the "USER_ID" key.
                    intent.putExtra("USER_ID", UserCacheUtil.getUserId())
                    startActivity(intent)
                }

            })
        requireView().findViewById<LinearLayout>(R.id.llAddressBook).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llWorkingState).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llHelpCenter).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llSuggestionFeedback).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llMessagePush).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llCacheClearing).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llSetting).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgAvatar).setOnClickListener(this)
    }

    /**
     * ImmersionBar sets a light navigation bar with dark icons each time the page becomes visible.
     */
    override fun onResume() {
        super.onResume()

        ImmersionBar.with(this)
            .navigationBarColor(R.color.c_FFF)
            .navigationBarDarkIcon(true)
            .init()
        // Recomputes the cache-size label on each resume so it reflects clearing done elsewhere.
        if (activity != null) {
            requireView().findViewById<TextView>(R.id.tvAppCache).text =
                CacheDataManager.getFormatSize(
                    CacheDataManager.getTotalCacheSize(
                        requireActivity()
                    )
                )
        }
        // Cached data is shown first, then fresh info and help-center status are requested; their
        // results arrive through the observers set in initViewModel.
        updateUserInfo()
        viewModel.requestPersonalInfo(UserCacheUtil.getUserId())
        viewModel.helpCenterStatus()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment MineFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String) =
            MineFragment().apply {
                // Only ARG_PARAM1 is stored, so onCreate reads param2 as null for instances made
                // here.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    /**
     * Each branch identifies the tapped view by comparing it with the view found by id, and does
     * nothing once the fragment is detached.
     */
    override fun onClick(v: View?) {
        if (activity == null)
            return
        // Opens a full-screen preview of the cached avatar as a one-item list starting at index 0,
        // with downloading from the preview turned off.
        if (v == requireView().findViewById<ImageView>(R.id.imgAvatar)) {
            val selectList = ArrayList<LocalMedia>()
            val media = LocalMedia()
            media.path = UserCacheUtil.getUserData().avatar
            selectList.add(media)
            PictureSelector.create(this)
                .themeStyle(R.style.picture_default_style)
                .isNotPreviewDownload(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .openExternalPreview(0, selectList);
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llAddressBook)) {
            // The flag is set before the request so the card-list observer knows this result came
            // from a tap.
            cardListRequested = true
            workViewModel.cardList()
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llWorkingState)) {
            var intent = Intent()
            intent.setClass(requireActivity(), WorkingStateActivity::class.java)
            startActivity(intent)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llHelpCenter)) {
            startActivityByKt(HelpCenterNewActivity::class.java)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llSuggestionFeedback)) {
            var intent = Intent()
            intent.setClass(requireActivity(), SuggestionFeedbackActivity::class.java)
            startActivity(intent)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llMessagePush)) {
            val intent = Intent()
            intent.setClass(requireActivity(), MessagePushActivity::class.java)
            startActivity(intent)
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llCacheClearing)) {
            // The dialog appears only when cached data totals more than zero; confirming clears
            // it, recomputes the size label and shows a toast, while any exception in this branch
            // is printed.
            try {
                if (CacheDataManager.getTotalCacheSize(requireActivity()) > 0) {
                    XPopup.Builder(requireActivity())
                        .asConfirm("", "确定要清理所有缓存吗？", "取消", "确定", {
                            CacheDataManager.clearAllCache(requireActivity())
                            requireView().findViewById<TextView>(R.id.tvAppCache).text =
                                CacheDataManager.getFormatSize(
                                    CacheDataManager.getTotalCacheSize(
                                        requireActivity()
                                    )
                                )
                            showShortCenterToast(requireActivity(), "清除缓存成功")
                        }, {

                        }, false, R.layout.dialog_layout).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llSetting)) {
            val intent = Intent()
            intent.setClass(requireActivity(), SettingActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Called on the main thread for UpdatePersonInfo events posted while the fragment is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(updatePersonInfo: UpdatePersonInfo) {

    }

    /**
     * Unregisters in onDestroy rather than onDestroyView, so the registration outlives the view
     * and matches the guard in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Throws(Exception::class)
    fun refreshHelpCenter(){

    }
}
