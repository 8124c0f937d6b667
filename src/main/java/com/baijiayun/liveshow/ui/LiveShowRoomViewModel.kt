/*
 * Turns a live-show room's event streams into shared UI state on a RouterViewModel and plays gift
 * effects one at a time. subscribe registers handlers for speak requests, media denials, effects,
 * product visibility, kick-outs, class start and end, users joining and leaving, invites,
 * lotteries, red packets, gift chat messages and reward config updates, each observed on the main
 * thread. Effects pass through addToShowReward into a bounded queue. The view must call
 * giftAnimationEnd after each animation so that the next queued gift gets posted. Config updates
 * rebuild the router's cash and gift lists and then fire change notifications.
 */
package com.baijiayun.liveshow.ui

import com.baijiayun.bjyutils.log.LPLogger
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import com.baijiayun.livecore.models.livereward.LPRewardDataModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseViewModel
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import com.uber.autodispose.AutoDispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import java.util.concurrent.ArrayBlockingQueue

class LiveShowRoomViewModel(val routerViewModel: RouterViewModel) : BaseViewModel() {

    /**
     * Holds gifts waiting to play, in arrival order (fair). The head is the gift currently on
     * screen; offer drops a gift while 10 are queued, and only giftAnimationEnd frees a slot.
     */
    private val showGiftsBlockingQueue = ArrayBlockingQueue<LPLiveRewardConfigModel>(10, true)

    /**
     * The two role-dependent subscriptions go into compositeDisposable. Every other subscription
     * is bound to this view model with autoDisposable. Calling subscribe twice would register
     * every handler twice.
     */
    override fun subscribe() {
        // 举手被拒绝 toast提醒
        if (routerViewModel.liveRoom.isTeacherOrAssistant && !routerViewModel.liveRoom.isGroupTeacherOrAssistant) {
            // Only room-wide teachers and assistants, not group ones, get this toast, and only
            // when an application is not agreed.
            compositeDisposable.add(routerViewModel.liveRoom.speakQueueVM
                    .observableOfSpeakApplyResResult.observeOn(mainThread())
                    .subscribe { resModel ->
                        if (!resModel.isApplyAgreed) {
                            showToastMessage.value =R.string.live_speaker_is_full_tip
                        }
                    })
        }

        //推流被拒绝
        if (routerViewModel.liveRoom.currentUser.type != LPConstants.LPUserType.Teacher) {
            // For non-teachers, a media deny clears the apply status to 0, stops publishing and
            // then flags local video as off, so the UI stops showing a stream that is no longer
            // sent.
            compositeDisposable.add(routerViewModel.liveRoom.speakQueueVM
                    .observableOfMediaDeny.observeOn(AndroidSchedulers.mainThread())
                    .subscribe { model ->
                        LPLogger.d("media publish deny: " + model.mediaId)
                        showToastMessage.value =R.string.live_force_speak_closed_by_server
                        routerViewModel.speakApplyStatus.value = 0
                        routerViewModel.liveRoom.recorder.stopPublishing()
                        routerViewModel.notifyLocalVideoChanged.value = false
                    })
        }

        //特效展示
        routerViewModel.liveRoom.liveShowVM
                .observableOfSpecialEffectsDisplay
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(this))
                .subscribe{

                    // A gift is posted for display only if the queue was empty; otherwise it waits
                    // until giftAnimationEnd reaches it.
                    addToShowReward(it)

                }
        // 推广商品
        routerViewModel.liveRoom.liveShowVM.observableOfProductVisible
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(this))
                .subscribe{
                    routerViewModel.actionProductVisible.value =it
                }

        // 用户被踢出
        routerViewModel.liveRoom.onlineUserVM.observableOfKickOut
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(this))
                .subscribe(kickOutHandler(routerViewModel))

        // 上课|下课
        routerViewModel.liveRoom.observableOfClassStart
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(this))
                .subscribe(classStartHandler(routerViewModel))

        routerViewModel.liveRoom.observableOfClassEnd
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(this))
                .subscribe(classEndHandler(routerViewModel))

        // 有用户进入
        routerViewModel.liveRoom.onlineUserVM.observableOfUserIn
                .filter(userInFilter())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(this))
                .subscribe(userInHandler(routerViewModel))

        // 有用户退出
        routerViewModel.liveRoom.onlineUserVM.observableOfUserOut
                .filter(userOutFilter())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(this))
                .subscribe(userOutHandler(routerViewModel))

        // 举手增加
        routerViewModel.liveRoom.speakQueueVM
                .observableOfSpeakApply.observeOn(mainThread())
                .`as`(autoDisposable(this))
                .subscribe{

                    // A null count counts as zero, so the first application sets it to 1 instead
                    // of failing on the !! below.
                    if (routerViewModel.speakApplyCount.value == null) {
                        routerViewModel.speakApplyCount.value = 1
                    }else{
                        routerViewModel.speakApplyCount.value = routerViewModel.speakApplyCount.value!!+1
                    }

                    routerViewModel.updateTeacherSpeakButton.value = Unit
                }

        // 举手减少
        routerViewModel.liveRoom.speakQueueVM.observableOfSpeakApplyDeny
                .observeOn(mainThread())
                .`as`(autoDisposable(this))
                .subscribe{
                    // The count is only decremented when it is positive, so it never drops below
                    // zero. The button refresh fires even when no decrement happens.
                    if ((routerViewModel.speakApplyCount.value?:0 )> 0) {
                        routerViewModel.speakApplyCount.value =  routerViewModel.speakApplyCount.value!!-1
                    }
                    routerViewModel.updateTeacherSpeakButton.value = Unit
                }
        // 邀请发言
        routerViewModel.liveRoom.speakQueueVM.observableOfSpeakInvite
                .observeOn(mainThread())
                .`as`(autoDisposable(this))
                .subscribe(speakInviteHandler(routerViewModel, this))

        // 抽奖推送收到
        routerViewModel.liveRoom.toolBoxVM.observableOfLottery
                .observeOn(mainThread())
                .filter(lotteryFilter(routerViewModel))
                .`as`(autoDisposable(this))
                .subscribe(lotteryHandler(routerViewModel))

        // 老师开始抽奖
        routerViewModel.liveRoom.toolBoxVM.observableOfCommandLotteryStart
                .observeOn(mainThread())
                .filter(lotteryStartFilter(routerViewModel))
                .`as`(autoDisposable(this))
                .subscribe(lotteryStartHandler(routerViewModel))

        // 发红包
        routerViewModel.liveRoom.observableOfRedPacket
                .observeOn(mainThread())
                .`as`(autoDisposable(this))
                .subscribe(redPacketHandler(routerViewModel))


        // 特效入口展示
        routerViewModel.liveRoom.chatVM.observableOfReceiveMessage
                .observeOn(mainThread())
                .filter(giftMessageFilter())
                .`as`(autoDisposable(this))
                .subscribe{
                    receiveGiftMessage(it)

                }


        // 更新打赏配置
        routerViewModel.liveRoom.liveShowVM.observableOfRewardConfigUpdate
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(this))
                .subscribe{ rewardModel->
                    if (rewardModel.cashRewardModel != null) {
                        // Each half of the update is optional; a null part leaves that existing
                        // config unchanged.
                        updateCashConfig(rewardModel.cashRewardModel)
                    }
                    if (rewardModel.giftRewardModel != null) {
                        updateGiftConfig(rewardModel.giftRewardModel)
                    }


                    // Teachers and assistants only receive the cash and gift change signals; only
                    // other users also get the overall reward-config signal.
                    if (!routerViewModel.liveRoom.isTeacherOrAssistant) {
                        routerViewModel.notifyRewardConfigChange.value = Unit
                    }
                }

        // 加载更多用户
        routerViewModel.liveRoom.onlineUserVM.loadMoreUser()


    }

    /**
     * The queue's head is the gift currently on screen. Example: with the queue empty, A is posted
     * and queued as [A]; B then arrives and the queue becomes [A, B], but B is not posted. Once
     * A's animation ends, giftAnimationEnd removes A and posts B. When 10 gifts are already
     * queued, offer returns false and the new gift is dropped without any log.
     */
    private fun addToShowReward(lpGiftAnimCompatibleModel: LPLiveRewardConfigModel){
        if (showGiftsBlockingQueue.isEmpty()){
            LPLogger.e("reward" ,"empty first launch")
            routerViewModel.actionLiveGiftSend.value = lpGiftAnimCompatibleModel
        }

        LPLogger.d("reward" ,"add to  blockingQueue "+lpGiftAnimCompatibleModel.imgUrl)
        showGiftsBlockingQueue.offer(lpGiftAnimCompatibleModel)
    }

    /**
     * When the config is closed, the list is cleared but minSetupMoney keeps its old value. When
     * it is open, cashModels is replaced by the incoming list object rather than copied. Either
     * way, the change notification fires.
     */
    private fun updateCashConfig(cashReward: LPRewardDataModel<String>) {
        routerViewModel.run {
            if (!cashReward.isOpen) {
                cashModels.clear()
            } else {
                cashModels =  cashReward.configs as ArrayList<String>
                minSetupMoney = cashReward.minMoney
            }
           notifyCashConfigChange.value = Unit
        }

    }

    /**
     * The list is rebuilt in place, so holders of the same list reference see the new contents. A
     * closed config leaves it empty; an open one keeps only entries with isShow set, in their
     * original order.
     */
    private fun updateGiftConfig(giftReward: LPRewardDataModel<LPLiveRewardConfigModel>) {

        routerViewModel.run {
            giftModels.clear()
            if (giftReward.isOpen) {
                giftReward.configs.forEach {
                    if (it.isShow)
                        giftModels.add(it)
                }
            }

            notifyGiftConfigChange.value = Unit
        }

    }


    /**
     * Only messages with non-null data and isFloat equal to 1 produce a floating gift entry, built
     * from the gift image and the sender's name.
     */
    private fun receiveGiftMessage(iMessageModel: IMessageModel) {
        val messageGift = iMessageModel.data
        if (messageGift != null && messageGift.isFloat == 1) {
            routerViewModel.actionMessageGift.value =
                    LPLiveRewardConfigModel(messageGift.giftImg, true, iMessageModel.from.name)
        }
    }

    /**
     * Call this once per finished animation. poll removes the gift that just played, and peek
     * leaves the next one at the head, so addToShowReward still sees a non-empty queue and does
     * not post a second gift at the same time. If it is called with an empty queue, poll returns
     * null and only the empty log runs.
     */
    fun giftAnimationEnd(){
        // remove already exec
        showGiftsBlockingQueue.poll()
        // the next gift stays at the head of the queue while it is shown
        val next = showGiftsBlockingQueue.peek()
        // Posting the next gift here is the only way a waiting gift reaches the screen; if
        // giftAnimationEnd is never called, queued gifts stay waiting until the queue fills and
        // new gifts are dropped.
        if (next !=null){
            routerViewModel.actionLiveGiftSend.value = next
            LPLogger.d("reward" ,"giftAnimationEnd next " +next.imgUrl)
        }else{
            LPLogger.e("reward" ,"giftAnimationEnd next empty")

        }
    }


}
