package com.naver.prismplayer

object PlayerProperties {
    /**
     * The API environment the player talks to.
     */
    enum class ApiStage {
        /**
         * Reordering the constants changes their ordinal values and how they compare.
         */
        DEV,
        STAGE,
        RELEASE
    }
}
