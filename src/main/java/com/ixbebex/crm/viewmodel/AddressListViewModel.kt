/*
 * Serves the address-book and department screens: it fetches users and departments through two API
 * services, keeps users in a local database, and turns user lists into letter-grouped rows for
 * display. getAllUser drives a network-then-database resource into a mapping LiveData that the
 * caller passes in, and the mapping fields below have the matching type, each reshaping the stored
 * user list. All grouping relies on firstPinyinLetter, which saveCallResult fills in before rows
 * are inserted, so users read back from the database already carry it. Department and profile
 * calls go to the network only and each publishes to its own LiveData field, while the grouping
 * mappers post their letter index to selectLetterLiveData.
 */
package com.ixbebex.crm.viewmodel

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.github.promeg.pinyinhelper.Pinyin
import com.ixbebex.commonlibrary.network.HttpClientManager
import com.ixbebex.commonlibrary.network.NetWorkOnlyResource
import com.ixbebex.commonlibrary.network.NetworkBoundResource
import com.ixbebex.commonlibrary.network.Resource
import com.ixbebex.commonlibrary.network.Result
import com.ixbebex.commonlibrary.network.SingleSourceLiveData
import com.ixbebex.commonlibrary.network.SingleSourceMapLiveData
import com.ixbebex.commonlibrary.network.Status
import com.ixbebex.crm.database.DBmannger
import com.ixbebex.crm.entity.OrganizationInfo
import com.ixbebex.crm.entity.UserInfo
import com.ixbebex.crm.entity.UserInfoClick
import com.ixbebex.crm.model.UserData
import com.ixbebex.crm.util.UserCacheUtil
import java.util.Locale

class AddressListViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Shared database handle; getUserDao() can return null, and every use below checks for that
     * and then either does nothing or returns a LiveData that never receives a value.
     */
    private val dBmannger: DBmannger = DBmannger.getInstance(application.applicationContext)
    /**
     * Both services come from the same HTTP client, and every call made on them below passes "1.0"
     * as its first argument.
     */
    private val userApiService: UserApiService = HttpClientManager.getInstance().client.createService(UserApiService::class.java)
    private val mineApiService: MineApiService = HttpClientManager.getInstance().client.createService(MineApiService::class.java)
    /**
     * Each of these fields is the target of one request method below, which sets a new source on
     * it for each call; selectLetterLiveData is the exception and only receives values posted by
     * the grouping mappers.
     */
    val organizationInfoLiveData: SingleSourceLiveData<Resource<List<OrganizationInfo>>> = SingleSourceLiveData()
    val addDepartmentLiveData: SingleSourceLiveData<Resource<String>> = SingleSourceLiveData()
    val editDepartmentLiveData: SingleSourceLiveData<Resource<Void>> = SingleSourceLiveData()
    val selectLetterLiveData: SingleSourceLiveData<Resource<List<String>>> = SingleSourceLiveData()
    val actionDepartLiveData: SingleSourceLiveData<Resource<Void>> = SingleSourceLiveData()
    val personalInfo: SingleSourceLiveData<Resource<UserData>> = SingleSourceLiveData()
    /**
     * Holds plain database rows with no Resource wrapper and is fed only by searchUserInfo.
     */
    val searchUserLiveData: SingleSourceLiveData<List<UserInfo>> = SingleSourceLiveData()

    /**
     * Loads the users of one department, or all users when departId is empty, and sets the
     * resulting Resource stream as the source of liveDate, whose mapping function reshapes it. A
     * non-empty matchSearch switches the database read to a name search, but the network call
     * still fetches by departId alone.
     */
    fun <T> getAllUser(
        departId: String,
        liveDate: SingleSourceMapLiveData<Resource<List<UserInfo>>, Resource<List<T>>>,
        matchSearch: String = ""
    ){
        liveDate.setSource(object : NetworkBoundResource<List<UserInfo>, Result<List<UserInfo>>>(){
            // Runs on the fetched result before it is stored; a result that is not a success is
            // ignored, so nothing is written.
            override fun saveCallResult(item: Result<List<UserInfo>>) {
                if (item.isSuccess()) {
                    val userInfos = item.data
                    userInfos?.let {
                        val userDao = dBmannger.getUserDao()
                        // Derives the sort keys from the real name: a pinyin string such as
                        // ZHANG|SAN gives sortPingying ZHANGSAN and firstPinyinLetter Z. A name
                        // whose first segment starts with anything outside A-Z gets #, and the
                        // mappers below move those users to the end.
                        it.forEach { userInfo ->
                            var pinyinHelper =
                                Pinyin.toPinyin(userInfo.realname, "|")
                            pinyinHelper = pinyinHelper.uppercase()
                            userInfo.pinyinLetter = pinyinHelper
                            val initial =
                                pinyinHelper.split("|")
                                    .joinToString { it.take(1) }
                                    .replace(",", "|").uppercase(Locale.ROOT)
                            userInfo.sortPingying =
                                pinyinHelper.replace("|", "")
                            // split always returns at least one element, so [0] is present; an
                            // empty first segment gives an empty firstLetter, which fails the
                            // regex and becomes #.
                            val firstLetter = pinyinHelper.split("|")[0].take(1).uppercase()
                            userInfo.firstPinyinLetter = if (firstLetter.matches("[A-Z]".toRegex())) {
                                firstLetter
                            } else {
                                "#"
                            }
                        }
                        // The full list replaces the stored table; a department's answer only
                        // replaces its users' rows. A failed result never reaches this point,
                        // which leaves the old rows in place.
                        if (departId == "") userDao?.delAllUser()
                        userDao?.insertUserList(it)
                    }
                }
            }

            // Picks the query from the arguments, with a search term taking precedence over
            // departId; without a dao it returns a new MediatorLiveData that has no source and
            // therefore never emits.
            override fun loadFromDb(): LiveData<List<UserInfo>> {
                val userDao = dBmannger.getUserDao()
                if (userDao == null) {
                    return MediatorLiveData()
                }

                return if (matchSearch == "") {
                    if (departId == "") userDao.getAllUser() else userDao.getAllUserDepart(departId)
                } else {
                    // The term is wrapped in % wildcards so that it matches as a substring rather
                    // than as a whole value.
                    userDao.getSearchAllUser("%$matchSearch%")
                }
            }

            // The network side always fetches by departId; an empty id is sent as it is, which is
            // the case whose answer replaces the whole stored table.
            override fun createCall(): LiveData<Result<List<UserInfo>>> {
                return userApiService.getAllUserList("1.0", departId)
            }

        }.asLiveData())
    }

    /**
     * Fetches departments straight from the network with no local copy; invalid and departId are
     * passed through unchanged, including nulls.
     */
    fun getOrganizationInfo(invalid: Int?, departId: String?) {
        organizationInfoLiveData.setSource(object :
            NetWorkOnlyResource<List<OrganizationInfo>, Result<List<OrganizationInfo>>>() {
            override fun callNet(): LiveData<Result<List<OrganizationInfo>>> {
                return userApiService.getDepartmentInfo("1.0", invalid, departId)
            }
        }.asLive())
    }

    fun editDepart(id: String, departName: String, weight: String, leader: String) {
        editDepartmentLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return userApiService.editDepart("1.0", id, departName, weight, leader)
            }
        }.asLive())
    }

    fun addDepart(parentId: String, departName: String, weight: String, leader: String) {
        addDepartmentLiveData.setSource(object : NetWorkOnlyResource<String, Result<String>>() {
            override fun callNet(): LiveData<Result<String>> {
                return userApiService.addDepart("1.0", parentId, departName, weight, leader)
            }
        }.asLive())
    }

    /**
     * invalid is sent to the server as given; this method does not refresh
     * organizationInfoLiveData, so the department list changes only after getOrganizationInfo is
     * called again.
     */
    fun actionDepart(id: String, invalid: Int) {
        actionDepartLiveData.setSource(object : NetWorkOnlyResource<Void, Result<Void>>() {
            override fun callNet(): LiveData<Result<Void>> {
                return userApiService.actionDepart("1.0", id, invalid)
            }
        }.asLive())
    }

    fun requestPersonalInfo(userId: String) {
        personalInfo.setSource(object : NetWorkOnlyResource<UserData, Result<UserData>>() {
            override fun callNet(): LiveData<Result<UserData>> {
                return mineApiService.requestPersonalInfo("1.0", userId)
            }
        }.asLive())
    }

    /**
     * Searches only the local table, not the network, so it finds only users that getAllUser has
     * already saved; without a dao it returns without calling setSource, and the previous search
     * source stays in place.
     */
    fun searchUserInfo(match: String) {
        val userDao = dBmannger.getUserDao()
        userDao?.let {
            searchUserLiveData.setSource(userDao.getSearchAllUser("%$match%"))
        }
    }

    /**
     * Moves users whose firstPinyinLetter is # to the end, keeping both groups in their incoming
     * order, and adds neither header rows nor a letter index. It reports success for every input
     * status, with an empty list when there is no data, so loading and error states reach
     * observers as empty successes.
     */
    val organizationUserInfoLiveData: SingleSourceMapLiveData<Resource<List<UserInfo>>, Resource<List<UserInfo>>> =
        SingleSourceMapLiveData(Function {
            val userInfos: MutableList<UserInfo> = mutableListOf()
            it.data?.run {
                val jingNa: MutableList<UserInfo> = mutableListOf()
                // Removal goes through the iterator, so the incoming list itself loses its #
                // entries while it is walked.
                val iterator = (this as MutableList<UserInfo>).listIterator()
                while (iterator.hasNext()) {
                    val userInfo = iterator.next()
                    if (userInfo.firstPinyinLetter == "#") {
                        jingNa.add(userInfo)
                        iterator.remove()
                    }
                }
                userInfos.addAll(this)
                userInfos.addAll(jingNa)
            }
            Resource.success(userInfos)
        })

    /**
     * Builds sectioned rows for everyone except the signed-in user: a header row before each run
     * of users that share a first letter, then a # section at the end. For users A1, A2, B1 and
     * one # user, none of them the current user, it yields [header A, A1, A2, header B, B1, header
     * #, #1] and posts [A, B, #] as the letter index. Header rows are UserInfo objects with empty
     * fields and the letter in the fifth position.
     */
    val allUserLiveData: SingleSourceMapLiveData<Resource<List<UserInfo>>, Resource<List<UserInfo>>> =
        SingleSourceMapLiveData(Function {
            val userInfos: MutableList<UserInfo> = mutableListOf()
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.run {
                        val selectLetters = mutableListOf<String>()
                        val jingNa: MutableList<UserInfo> = mutableListOf()
                        val iterator = (this as MutableList<UserInfo>).listIterator()
                        // Compared with each row's id so the current user is left out of every
                        // section, including the # section.
                        val userId = UserCacheUtil.getUserId()
                        while (iterator.hasNext()) {
                            val userInfo = iterator.next()
                            if (userInfo.firstPinyinLetter == "#") {
                                if (userId != userInfo.id) {
                                    jingNa.add(userInfo)
                                }
                                iterator.remove()
                            }
                        }
                        var firstPinyinLetter = ""
                        // A new run is detected only by comparing with the previous letter, so the
                        // input must already be ordered by first letter; a letter that reappears
                        // later gets a second header and a second index entry. The current user is
                        // skipped before that check, so a letter that only they hold gets no
                        // header.
                        this.forEach { userInfo ->
                            if (userId == userInfo.id) {
                                return@forEach
                            }
                            val firstPinyinLetterStr = userInfo.firstPinyinLetter
                            if (firstPinyinLetterStr != firstPinyinLetter) {
                                firstPinyinLetter = firstPinyinLetterStr
                                userInfos.add(
                                    UserInfo(
                                        "",
                                        "",
                                        "",
                                        "",
                                        firstPinyinLetter,
                                        "",
                                        "",
                                        "",
                                        "",
                                        0
                                    )
                                )
                                selectLetters.add(firstPinyinLetter)
                                userInfos.add(userInfo)
                            } else {
                                userInfos.add(userInfo)
                            }
                        }
                        // The # header and index entry are added only when at least one # user
                        // remains after the current user is excluded.
                        if (jingNa.isNotEmpty()) {
                            userInfos.add(UserInfo("", "", "", "", "#", "", "", "", "", 0))
                            selectLetters.add("#")
                            userInfos.addAll(jingNa)
                        }
                        // postValue can be called from any thread; this line is not reached when
                        // data is null, so the earlier index stays in place.
                        selectLetterLiveData.postValue(Resource.success(selectLetters))
                    }
                    Resource.success(userInfos)
                }
                // On error, observers get the code and the original data, not the sectioned list;
                // any other status becomes loading with an empty list.
                Status.ERROR -> Resource.error(it.code, it.data)
                else -> Resource.loading(userInfos)
            }
        })


    /**
     * Uses the same sectioning and letter index as allUserLiveData, but the signed-in user stays
     * in the list and the headers.
     */
    val allIncludeUserLiveData: SingleSourceMapLiveData<Resource<List<UserInfo>>, Resource<List<UserInfo>>> =
        SingleSourceMapLiveData(Function {
            val userInfos: MutableList<UserInfo> = mutableListOf()
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.run {
                        val selectLetters = mutableListOf<String>()
                        val jingNa: MutableList<UserInfo> = mutableListOf()
                        val iterator = (this as MutableList<UserInfo>).listIterator()
                        while (iterator.hasNext()) {
                            val userInfo = iterator.next()
                            if (userInfo.firstPinyinLetter == "#") {
                                jingNa.add(userInfo)
                                iterator.remove()
                            }
                        }
                        var firstPinyinLetter = ""
                        this.forEach { userInfo ->
                            val firstPinyinLetterStr = userInfo.firstPinyinLetter
                            if (firstPinyinLetterStr != firstPinyinLetter) {
                                firstPinyinLetter = firstPinyinLetterStr
                                userInfos.add(
                                    UserInfo(
                                        "",
                                        "",
                                        "",
                                        "",
                                        firstPinyinLetter,
                                        "",
                                        "",
                                        "",
                                        "",
                                        0
                                    )
                                )
                                selectLetters.add(firstPinyinLetter)
                                userInfos.add(userInfo)
                            } else {
                                userInfos.add(userInfo)
                            }
                        }
                        if (jingNa.isNotEmpty()) {
                            userInfos.add(UserInfo("", "", "", "", "#", "", "", "", "", 0))
                            selectLetters.add("#")
                            userInfos.addAll(jingNa)
                        }
                        selectLetterLiveData.postValue(Resource.success(selectLetters))
                    }
                    Resource.success(userInfos)
                }
                Status.ERROR -> Resource.error(it.code, it.data)
                else -> Resource.loading(userInfos)
            }
        })

    /**
     * Sections the list the same way but copies every user into a UserInfoClick row, and each
     * header row holds only the letter. It posts no letter index and keeps the current user. On
     * error it returns the code with an empty list rather than the original data.
     */
    val allUserCheckLiveData: SingleSourceMapLiveData<Resource<List<UserInfo>>, Resource<List<UserInfoClick>>> =
        SingleSourceMapLiveData(Function {
            val userInfos: MutableList<UserInfoClick> = mutableListOf()
            if (it.status == Status.SUCCESS) {
                val checkInfos: MutableList<UserInfoClick> = mutableListOf()
                it.data?.run {
                    var firstPinyinLetter = ""
                    val jingNa: MutableList<UserInfoClick> = mutableListOf()
                    (this as MutableList<UserInfo>).listIterator().run {
                        while (hasNext()) {
                            val userInfo = next()
                            if (userInfo.firstPinyinLetter == "#") {
                                jingNa.add(
                                    UserInfoClick(
                                        userInfo.id, userInfo.pinyinLetter, userInfo.avatar,
                                        userInfo.realname, userInfo.firstPinyinLetter, userInfo.departName,
                                        userInfo.post, userInfo.sortPingying, userInfo.departId
                                    )
                                )
                                // As in the mappers above, the # users are removed from the
                                // incoming list itself while the copies are collected.
                                remove()
                            }
                        }
                    }
                    this.forEach { userInfo ->
                        val firstPinyinLetterStr = userInfo.firstPinyinLetter
                        if (firstPinyinLetterStr != firstPinyinLetter) {
                            firstPinyinLetter = firstPinyinLetterStr
                            checkInfos.add(
                                UserInfoClick("", "", "", "", firstPinyinLetter, "", "","","")
                            )
                            checkInfos.add(
                                UserInfoClick(
                                    userInfo.id, userInfo.pinyinLetter, userInfo.avatar,
                                    userInfo.realname, userInfo.firstPinyinLetter, userInfo.departName,
                                    userInfo.post, userInfo.sortPingying, userInfo.departId
                                )
                            )
                        } else {
                            checkInfos.add(
                                UserInfoClick(
                                    userInfo.id, userInfo.pinyinLetter, userInfo.avatar,
                                    userInfo.realname, userInfo.firstPinyinLetter, userInfo.departName,
                                    userInfo.post, userInfo.sortPingying, userInfo.departId
                                )
                            )
                        }
                    }
                    if (jingNa.isNotEmpty()) {
                        checkInfos.add(UserInfoClick("", "", "", "", "#", "", "","",""))
                        checkInfos.addAll(jingNa)
                    }
                }
                // A success with null data still results in success with an empty list.
                Resource.success(checkInfos)
            } else if (it.status == Status.ERROR) {
                Resource.error("", it.code, userInfos)
            } else {
                Resource.loading(userInfos)
            }
        })
}
