/*
 * A function object that resets a frame controller with the arguments false and cover reset mode
 * NONE.
 */
package com.naver.prismplayer.ui.component

import com.naver.prismplayer.ui.frame.CoverResetMode
import com.naver.prismplayer.ui.frame.FrameController

object ResetFrameAction : (FrameController) -> Unit {
    override fun invoke(frame: FrameController) = frame.reset(false, CoverResetMode.NONE)
}
