/*
 * Shows the main video area of a live show room: it keeps an ordered list of video containers for
 * remote speakers and the local camera, and rebuilds the on-screen video layer from that list.
 * Once the router view model reports a successful move to the main screen, initSuccess subscribes
 * to class start, active speakers, media publish, speak replies, media control and presenter
 * changes. Each event updates the audio and video flags on the view model, then adds, updates or
 * removes a container and calls layoutVideoView. Local capture starts only after class start and a
 * runtime permission request, and is stopped in onPause and restarted in onResume.
 */
package com.baijiayun.liveshow.ui.mainvideopanel

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.baijiahulian.common.permission.AppPermissions
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.models.LPUserModel
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.utils.PermissionTipBuilderFactory
import com.baijiayun.liveuibase.utils.shouldRequestBluetoothConnectPermission
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LiveShowVideoFragment : BasePadFragment() {

    companion object {
        fun newInstance() = LiveShowVideoFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.bjy_show_main_video
    }

    /**
     * Set in onPause when the local container had video attached, and read then cleared in
     * onResume, so capture resumes only if it was running before the pause.
     */
    private var shouldAttachVideoOnResume = false

    /**
     * Handle to the presenter-change subscription, checked by observePresenterChange so repeated
     * active-user emissions don't stack extra subscriptions.
     */
    private var presenterChange: Disposable? = null

    override fun observeActions() {
        // observeForever is not bound to the view lifecycle, so onDestroyView must remove this
        // observer or it keeps firing after the view is gone.
        routerViewModel.actionNavigateToMain.observeForever(navigateToMainObserver)
    }

    /**
     * Lazy so the same Observer instance is passed to both observeForever and removeObserver; a
     * null or false value is ignored.
     */
    private val navigateToMainObserver by lazy {
        Observer<Boolean> { success ->
            if (success == true) {
                initSuccess()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        routerViewModel.actionNavigateToMain.removeObserver(navigateToMainObserver)
    }

    private fun initSuccess() {
        // Only a teacher starts local video automatically when class starts; for every user a null
        // or false value stops local video.
        routerViewModel.isClassStarted().observe(this) {
            if (it == true) {
                if (routerViewModel.liveRoom.currentUser.type == LPConstants.LPUserType.Teacher) {
                    startLocalVideo()
                }
            } else {
                stopLocalVideo()
            }
        }
        routerViewModel.liveRoom.speakQueueVM.observableOfActiveUsers.observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Re-requests the mix template on each active-user emission, which only has an
                // effect when the current user is the presenter.
                requestMixTemplateWhenPresenter(routerViewModel.liveRoom.presenterUser?.userId)
            }
            .map {
                // Flags default to on for a teacher and off for anyone else, then are overwritten
                // by the current user's own entry if it is in the list; e.g. a student listed with
                // video on and audio off ends with video true, audio false.
                routerViewModel.setVideoOn(routerViewModel.liveRoom.currentUser.type == LPConstants.LPUserType.Teacher)
                routerViewModel.setAudioOn(routerViewModel.liveRoom.currentUser.type == LPConstants.LPUserType.Teacher)
                for (speakingModel in it) {
                    if (speakingModel.user != null && speakingModel.user.userId == routerViewModel.liveRoom.currentUser.userId) {
                        routerViewModel.setVideoOn(speakingModel.isVideoOn)
                        routerViewModel.setAudioOn(speakingModel.isAudioOn)
                        break
                    }
                }
                it
            }
            .autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)).subscribe {
                // Called on every emission but returns early while a presenter-change subscription
                // is still live.
                observePresenterChange()
                if (routerViewModel.liveRoom.teacherUser != null) {
                    routerViewModel.teacherIn.value = true to routerViewModel.liveRoom.teacherUser
                } else {
                    routerViewModel.teacherIn.value = false to null
                }
                // Each active media model goes through notifyRemoteVideo, which creates, updates
                // or drops its container and relays out the layer.
                for (mediaModel in it) {
                    notifyRemoteVideo(mediaModel)
                }
            }

        routerViewModel.liveRoom.speakQueueVM.observableOfMediaPublish.observeOn(AndroidSchedulers.mainThread())
            .autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
            .subscribe {
                notifyRemoteVideo(it)
            }

        //申请回复
        routerViewModel.liveRoom.speakQueueVM.observableOfSpeakResponse.observeOn(AndroidSchedulers.mainThread())
            .autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
            .subscribe {
                // Only replies addressed to the current user change speak status: 2 after
                // agreement with local video started, 0 after refusal. The teacher speak button
                // refresh fires for every reply.
                if (it.user.userId == routerViewModel.liveRoom.currentUser.userId) {
                    if (it.isApplyAgreed) {
                        routerViewModel.speakMessage.value = contextReference.getString(R.string.bjy_show_speak_apply_speaking)
                        routerViewModel.speakStatus.value = 2
                        startLocalVideo()
                    } else {
                        routerViewModel.speakMessage.value = contextReference.getString(R.string.bjy_show_speak_apply_refuse)
                        routerViewModel.speakStatus.value = 0
                    }
                }
                routerViewModel.updateTeacherSpeakButton.value = Unit
            }
        routerViewModel.liveRoom.speakQueueVM.observableOfMediaControl.observeOn(AndroidSchedulers.mainThread())
            .autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
            .subscribe {
                if (it.user.userId == routerViewModel.liveRoom.currentUser.userId) {
                    routerViewModel.setVideoOn(it.isVideoOn)
                    routerViewModel.setAudioOn(it.isAudioOn)
                    // With both tracks turned off the local container is removed; otherwise the
                    // track that is now off is detached before startLocalVideo restarts capture
                    // with the new flags.
                    if (!it.isAudioOn && !it.isVideoOn) {
                        stopLocalVideo()
                    } else {
                        val recorder = routerViewModel.liveRoom.recorder
                        if (!routerViewModel.isVideoOn) {
                            recorder.detachVideo()
                        }
                        if (!routerViewModel.isAudioOn) {
                            recorder.detachAudio()
                        }
                        startLocalVideo()
                    }
                    // Notifies the settings UI on every control message for the current user,
                    // whichever branch ran.
                    routerViewModel.settingCameraAndMicStatus.value = Unit
                }
            }

        routerViewModel.notifyLocalVideoChanged.observe(this) {
            // A null value is ignored; true starts and false stops local video.
            it?.let { cameraOpen ->
                if (cameraOpen) {
                    startLocalVideo()
                } else {
                    stopLocalVideo()
                }
            }
        }
    }


    @SuppressLint("CheckResult")
    private fun observePresenterChange() {
        // Active users emit many times; one live subscription to presenter changes is enough.
        if (presenterChange?.isDisposed == false) return
        // throttleLast keeps only the last presenter id in each 500 ms window, so a burst of
        // changes triggers one mix request and one relayout.
        presenterChange = routerViewModel.liveRoom.speakQueueVM.observableOfPresenterChange
            .throttleLast(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                requestMixTemplateWhenPresenter(it)
            }
            .autoDispose(scopeProvider)
            .subscribe {
                // If the current user became presenter with both tracks off, both are switched on
                // and capture starts; otherwise only the layout is rebuilt because presenter
                // ordering may have changed.
                if (routerViewModel.liveRoom.currentUser.userId == it && !routerViewModel.isVideoOn && !routerViewModel.isAudioOn) {
                    routerViewModel.setVideoOn(true)
                    routerViewModel.setAudioOn(true)
                    startLocalVideo()
                    routerViewModel.settingCameraAndMicStatus.value = Unit
                } else {
                    layoutVideoView()
                }
            }
    }

    private fun requestMixTemplateWhenPresenter(presenterId: String?) {
        val liveRoom = routerViewModel.liveRoom
        // Only the presenter requests a mix template, passing its own id as both ids together with
        // the partner's default template.
        if (liveRoom.currentUser.userId == presenterId) {
            liveRoom.speakQueueVM.requestMixTemplate(presenterId, presenterId, liveRoom.currentUser as LPUserModel, liveRoom.partnerConfig.liveDefaultMixTemplate)
        }
    }

    private fun notifyRemoteVideo(mediaModel: IMediaModel) {
        var needSetData = false
        // In mix mode only the media id "-1" with video on gets a container; otherwise any stream
        // with audio, video or keep-alive, or belonging to the presenter, gets one.
        if (routerViewModel.liveRoom.speakQueueVM.isMixModeOn) {
            if ("-1" == mediaModel.mediaId && mediaModel.isVideoOn) {
                needSetData = true
            }
        } else if (mediaModel.isAudioOn || mediaModel.isVideoOn || mediaModel.isKeepAlive || routerViewModel.liveRoom.speakQueueVM.isPresenterUser(
                mediaModel.user
            )
        ) {
            needSetData = true
        }
        val userId = mediaModel.user.userId
        var videoContainer = findVideoContainer(userId)
        if (videoContainer == null) {
            if (needSetData) {
                videoContainer = VideoContainer(contextReference, routerViewModel)
                videoContainer.setMediaModelAndPlay(mediaModel)
                videoList.add(videoContainer)
            } else if (routerViewModel.liveRoom.speakQueueVM.isMixModeOn && "-1" == mediaModel.mediaId) {
                routerViewModel.liveRoom.player.playAVClose(mediaModel.mediaId)
                if (mediaModel.isAudioOn) {
                    routerViewModel.liveRoom.player.playAudio(mediaModel.mediaId)
                }
            }
        } else {
            // An existing container is always given the new model first, then dropped from the
            // list when it no longer needs display.
            videoContainer.setMediaModelAndPlay(mediaModel)
            if (!needSetData) {
                videoList.remove(videoContainer)
            }
        }
        layoutVideoView()
        // Fires after every call so the teacher speak button reflects the new speaker set.
        routerViewModel.updateTeacherSpeakButton.value = Unit
    }

    //region 视频管理类
    private val videoList = ArrayList<VideoContainer>()

    /**
     * Sorts, clears the layer and re-adds containers in list order; an empty list sets
     * liveShowNoVideoLivedata to true and adds nothing. Names are shown only when two or more
     * videos are present.
     */
    private fun layoutVideoView() {
        sortVideoView()
        view!!.findViewById<VideoLayer>(R.id.videoLayer).removeAllViews()
        if (videoList.isEmpty()) {
            routerViewModel.liveShowNoVideoLivedata.value = true
            return
        }
        for (i in videoList.indices) {
            val videoContainer = videoList[i]
            view!!.findViewById<VideoLayer>(R.id.videoLayer)
                .addView(videoContainer, i)
            videoList[i].showUserName(videoList.size >= 2)
        }
    }

    /**
     * Final order puts the presenter first when distinct, then teacher, then local video. E.g.
     * teacher T, local S and remote presenter P give: T to 0, S to 1, P to 0, so [P, T, S, ...].
     * If the local user is presenter, S goes to 0 and is not moved again, so [S, T, ...].
     */
    private fun sortVideoView() {
        var teacher: VideoContainer? = null
        var speaking: VideoContainer? = null
        var presenter: VideoContainer? = null

        for (videoContainer in videoList) {
            // The local container is treated as the speaking one; it is never matched as teacher
            // here.
            if (videoContainer.isLocalVideo) {
                speaking = videoContainer
            } else {
                if ((routerViewModel.liveRoom.teacherUser?.userId ?: "") == (videoContainer.mediaModel?.user?.userId
                        ?: "")
                ) {
                    teacher = videoContainer
                }
            }
            routerViewModel.liveRoom.presenterUser?.let { presenterUserInfo ->
                if (videoContainer.isLocalVideo) {
                    if (presenterUserInfo.userId == routerViewModel.liveRoom.currentUser.userId) {
                        presenter = videoContainer
                    }
                } else if (videoContainer.mediaModel?.user?.userId == presenterUserInfo.userId) {
                    presenter = videoContainer
                }
            }
        }
        if (teacher != null) {
            videoList.remove(teacher)
            videoList.add(0, teacher)
        }
        if (speaking != null) {
            videoList.remove(speaking)
            // Local video goes behind the teacher unless it is the presenter, in which case it
            // goes in front.
            if (teacher != null && speaking != presenter) {
                videoList.add(1, speaking)
            } else {
                videoList.add(0, speaking)
            }
        }
        if (presenter != null && presenter != teacher && presenter != speaking) {
            videoList.remove(presenter)
            videoList.add(0, presenter!!)
        }
    }


    /**
     * Returns the first container whose media model belongs to the given user, or null when none
     * matches.
     */
    private fun findVideoContainer(userId: String): VideoContainer? {
        if (videoList.isEmpty()) {
            return null
        }
        for (v in videoList) {
            if (userId == v.mediaModel?.user?.userId) {
                return v
            }
        }
        return null
    }

    private fun startLocalVideo() {
        // Returns when the fragment has no context or class has not started.
        val context = this.context ?: return
        if (!routerViewModel.liveRoom.isClassStarted) {
            return
        }
        var video = localVideo
        if (video == null) {
            // The new container is added to the list before permissions are granted; localVideo
            // finds it later by its isLocalVideo flag.
            video = VideoContainer(contextReference, routerViewModel)
            videoList.add(video)
        }
        // Requested permissions follow the flags: both on asks for camera and microphone, one on
        // asks for that one, both off asks for none. The tip view is built for the first entry.
        var permissions = if (routerViewModel.isAudioOn && routerViewModel.isVideoOn) {
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        } else if (routerViewModel.isAudioOn) {
            arrayOf(Manifest.permission.RECORD_AUDIO)
        } else if (routerViewModel.isVideoOn) {
            arrayOf(Manifest.permission.CAMERA)
        } else {
            arrayOf<String>()
        }
        if (shouldRequestBluetoothConnectPermission(context, routerViewModel.liveRoom.roomInfo.webRTCType)) {
            permissions += Manifest.permission.BLUETOOTH_CONNECT
        }
        // With no permission to ask for, nothing is requested or started.
        if (permissions.isNotEmpty()) {
            AppPermissions.newPermissions(activity as Activity)
                .request(PermissionTipBuilderFactory.createPermissionTipsView(context, permissions[0]), *permissions)
                .autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
                .subscribe {
                    // On a partial grant capture starts with whatever is granted; e.g. camera
                    // denied but microphone granted starts audio only. With neither granted a
                    // toast is shown instead.
                    if (!it) {
                        val appPermissions = AppPermissions.newPermissions(activity as Activity)
                        if (appPermissions.isGranted(Manifest.permission.CAMERA) || appPermissions.isGranted(
                                Manifest.permission.RECORD_AUDIO
                            )
                        ) {
                            localVideo?.startLocalAVideo(
                                appPermissions.isGranted(
                                    Manifest.permission.CAMERA
                                ), appPermissions.isGranted(Manifest.permission.RECORD_AUDIO)
                            )
                            layoutVideoView()
                        } else {
                            Toast.makeText(
                                this.context,
                                this.context?.resources?.getString(R.string.live_no_camera_mic_permission), Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        localVideo?.startLocalAVideo(routerViewModel.isVideoOn, routerViewModel.isAudioOn)
                        layoutVideoView()
                    }
                }
        }
    }

    private fun stopLocalVideo() {
        // Speak status is reset to 0 even when no local container exists.
        routerViewModel.speakStatus.value = 0
        localVideo?.let { video ->
            video.stopLocalAVideo()
            videoList.remove(video)
            layoutVideoView()
        }
    }

    /**
     * Looked up on each access as the first container flagged local, so it reflects list changes
     * immediately.
     */
    private val localVideo get() = videoList.firstOrNull { it.isLocalVideo }
    //endregion

    override fun onPause() {
        super.onPause()
        // Records the attached state before stopping, and the container stays in the list during
        // the pause.
        shouldAttachVideoOnResume = localVideo?.isVideoAttached == true
        localVideo?.stopLocalAVideo()
    }

    override fun onResume() {
        super.onResume()
        if (shouldAttachVideoOnResume) {
            startLocalVideo()
        }
        shouldAttachVideoOnResume = false
    }
}
