/*
 * Carries a pager's scroll position and offset to the React Native side as a topPageScroll event.
 * dispatch sends a map with the integer position and the offset widened to a double, sanitised at
 * construction.
 */
package viewpager.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.react.uimanager.events.Event

class PageScrollEvent(viewTag: Int, private val position: Int, offset: Float) : Event<PageScrollEvent>(viewTag) {
    // Infinite or NaN offsets are reported as 0
    private val offset: Float = if (offset.isInfinite() || offset.isNaN()) 0f else offset

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        rctEventEmitter.receiveEvent(viewTag, getEventName(), Arguments.createMap().apply {
            putInt("position", position)
            putDouble("offset", offset.toDouble())
        })
    }

    override fun getEventName(): String = "topPageScroll"
}
