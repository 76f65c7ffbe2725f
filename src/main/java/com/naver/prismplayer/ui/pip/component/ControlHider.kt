/*
 * Hides a PlayerControls instance immediately, passing AnimationType.NONE so no transition plays.
 */
package com.naver.prismplayer.ui.pip.component

import com.naver.prismplayer.ui.controller.AnimationType
import com.naver.prismplayer.ui.controller.PlayerControls

// 컨트롤러를 애니메이션 없이 숨긴다.
internal object ControlHider : (PlayerControls) -> Unit {
    override fun invoke(controls: PlayerControls) {
        controls.setVisible(false, AnimationType.NONE)
    }
}
