package com.naver.prismplayer.ui.systemui

import android.os.IBinder
import android.view.View
import com.naver.prismplayer.log.Logger

private const val TAG = "SystemUiUtil"

/**
 * playerContainer에 시스템 UI 상태를 적용한다.
 * @param playerContainer 시스템 UI영역 체크할 layout
 * @param hasFocus window focus 유무 (컨트롤러 영역의 fitsSystemWindows 값으로 사용)
 * @param fullscreen 전체화면 시스템 UI 플래그 적용 여부
 */
fun applySystemUiState(playerContainer: View, hasFocus: Boolean, fullscreen: Boolean) {
    // When fullscreen is false, passing 0 clears every system UI flag, so the status and
    // navigation bars come back.
    setPlayerAreaSystemUiVisibility(playerContainer, if (fullscreen) getSystemUiFlags() else 0)
    setControllerFitsSystemWindows(playerContainer, hasFocus)
    // Clears padding left on the container. When fitsSystemWindows is true, the next insets pass
    // can set padding from the insets again.
    playerContainer.setPadding(0, 0, 0, 0)
}

/**
 * 컨트롤러 영역을 System Window와 있게 할지 결정한다.
 *
 * @param fit 있게 하려면 true, 없게 하려면 false
 */
private fun setControllerFitsSystemWindows(view: View, fit: Boolean) {
    Logger.e(TAG, "controllerAreaFitsSystemWindows() : fit=$fit")
    view.fitsSystemWindows = fit
    // Without this request, the changed fitsSystemWindows value would only take effect on a later
    // insets dispatch.
    view.requestApplyInsets()
}

/**
 * 일반적으로 Full screen( Hide Virtual key and StatusBar) option을 반환
 * 네비게이션 바가 있으면 HIDE_NAVIGATION 관련 플래그를 더해서 사용
 */
private fun getSystemUiFlags(): Int {
    // IMMERSIVE_STICKY is added in both branches, so bars shown by a swipe hide again on their
    // own. The navigation hide flags are added only when a navigation bar is reported.
    return (if (hasNavigationBar()) {
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }) or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

private var hasSoftkeyNavigationBar = false
private var checkedSoftkeyNavigation = false
private var softKeyLock = Any()
/**
 * The result is cached after the first call, and later calls return it without reflection. If the
 * lookup throws, the result stays false and is still marked as checked, so the lookup is never
 * retried.
 */
fun hasNavigationBar(): Boolean {
    if (checkedSoftkeyNavigation) {
        return hasSoftkeyNavigationBar
    }
    try {
        // Reaches the window manager service through reflection on hidden platform classes. Any
        // failure along this chain falls into the catch below.
        val serviceManager = Class.forName("android.os.ServiceManager")
        val getService = serviceManager.getDeclaredMethod("getService", String::class.java)
        val binder = getService.invoke(null, "window")
        val windowManagerStub = Class.forName("android.view.IWindowManager\$Stub")
        val asInterface =
            windowManagerStub.getDeclaredMethod("asInterface", IBinder::class.java)
        val windowManagerService = asInterface.invoke(null, binder as IBinder)
        val hasNavigationBarMethod =
            windowManagerService.javaClass.getDeclaredMethod("hasNavigationBar")
        synchronized(softKeyLock) { hasSoftkeyNavigationBar = hasNavigationBarMethod.invoke(windowManagerService) as Boolean }
    } catch (ex: Exception) {
        // 조회에 실패하면 네비게이션 바가 없는 것으로 본다.
    }
    synchronized(softKeyLock) { checkedSoftkeyNavigation = true }
    return hasSoftkeyNavigationBar
}

/**
 * systemUiVisibility 설정하는 함수
 * @param visibility systemuivisibility 값
 */
private fun setPlayerAreaSystemUiVisibility(view: View, visibility: Int) {
    Logger.e(TAG, "setPlayerAreaSystemUiVisibility() : visibility=$visibility")
    view.systemUiVisibility = visibility
}

/**
 * 시스템 UI visibility를 설정하고 컨트롤러 영역은 System Window와 없게 한다.
 */
@Deprecated("삭제 예정")
fun setSystemUiVisibility(playerContainer: View, fullscreen: Boolean) {
    Logger.e(TAG, "setSystemUiVisibility() : controllerVisible=$fullscreen")
    if (fullscreen) {
        setPlayerAreaSystemUiVisibility(playerContainer, getSystemUiFlags())
        // 컨트롤러 영역은 System Window와 없게 해준다.
        setControllerFitsSystemWindows(playerContainer, false)
        playerContainer.setPadding(0, 0, 0, 0)
    } else {
        setPlayerAreaSystemUiVisibility(
            playerContainer,
            0
        )
        setControllerFitsSystemWindows(playerContainer, false)
        playerContainer.setPadding(0, 0, 0, 0)
    }
}
