/*
 * Loads a sprite sheet through a Picasso singleton fed from memory and checks which tile rectangle
 * SpriteThumbnailPreviewer reports for a position. It does this first for a single video and then
 * for a parent whose second part has the sheet.
 */
package com.naver.prismplayer.ui.preview

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import com.naver.prismplayer.LoadResult
import com.naver.prismplayer.SpriteSheet
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpriteThumbnailPreviewerTest {

    @Test
    fun tileOfAPositionIsFoundRowByRow() {
        // The Picasso singleton can be set only once, so runCatching lets a repeated setting fail
        // without stopping the test.
        val context = RuntimeEnvironment.getApplication()
        // sheet images come from memory, not from a server
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(context).addRequestHandler(object : RequestHandler() {
            override fun canHandleRequest(data: Request) = data.uri.scheme == "sheet"
            // 160x45 fits exactly 10 tiles of 16 px across and 5 tiles of 9 px down.
            override fun load(request: Request, networkPolicy: Int) =
                    Result(Bitmap.createBitmap(160, 45, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.MEMORY)
        }).build()) }
        // 10 columns x 5 rows of 16x9 tiles, one tile per 500 ms
        val sheet = SpriteSheet(500, 10, 5, 16, 9, listOf(Uri.parse("sheet://0")))
        val tiles = mutableListOf<Pair<RectF, Boolean>>()
        var sheets = 0
        val previewer = SpriteThumbnailPreviewer()
        previewer.eventListener = object : ThumbnailPreviewer.ThumbnailListener {
            override fun onBitmapLoaded(bitmap: Bitmap?, isSprite: Boolean) { sheets++ }
            override fun onTileRect(rectF: RectF, isInitial: Boolean) { tiles += rectF to isInitial }
            // Any loading error fails the test.
            override fun onError(e: Exception?) = throw AssertionError(e)
            override fun onFinished() = Unit
        }
        previewer.load(LoadResult(LoadResult.Meta("vod", spriteSheet = sheet), duration = 25_000))
        // Polls up to 200 times until the sheet bitmap arrives, advancing the fake clock each
        // round.
        repeat(200) {
            if (sheets == 0) {
                Thread.sleep(20)
                // Picasso delivers in batches after a delay on the fake clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
        }
        assertEquals(1, sheets)
        // Position 0 is tile 0, the top-left 16x9 rectangle, reported as initial.
        assertEquals(RectF(0F, 0F, 16F, 9F) to true, tiles.single())

        previewer.position = 6_000 // tile 12: row 1, column 2
        // Column 2 times 16 px gives left 32, and row 1 times 9 px gives top 9. A move on the
        // sheet already shown is reported as not initial.
        assertEquals(RectF(32F, 9F, 48F, 18F) to false, tiles.last())

        // a part without a sheet keeps its place, so 16 s is 6 s into the second part's sheet
        fun part(s: SpriteSheet?) = LoadResult(LoadResult.Meta("p", spriteSheet = s), duration = 10_000)
        // The parts start at 0 and 10_000 ms on the timeline, and the first part has no sheet.
        previewer.load(LoadResult(LoadResult.Meta("m"), duration = 20_000, children = listOf(part(null), part(sheet)), timeline = listOf(0L, 10_000L)))
        previewer.position = 16_000
        // 16_000 minus 10_000 leaves 6_000, which is tile 12 again, this time reported as initial
        // after the new load.
        assertEquals(RectF(32F, 9F, 48F, 18F) to true, tiles.last())
        previewer.reset()
    }
}
