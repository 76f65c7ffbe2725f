/*
 * Adapts a three-argument function to Focus.FocusObserver, as observeWith needs, passing each
 * focus change straight to it.
 */
package com.naver.prismplayer.focus

class FunctionObserver(
    private val block: (focus: Focus, hasFocus: Boolean, player: Player) -> Unit
) : Focus.FocusObserver {
    override fun onFocusChanged(focus: Focus, hasFocus: Boolean, player: Player) = block(focus, hasFocus, player)
}
