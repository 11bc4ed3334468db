/*
 * Tells React Native which pager page became selected, sending a topPageSelected event whose map
 * holds the integer position, addressed to the originating view tag.
 */
package viewpager.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.react.uimanager.events.Event

class PageSelectedEvent(viewTag: Int, private val position: Int) : Event<PageSelectedEvent>(viewTag) {
    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        rctEventEmitter.receiveEvent(viewTag, getEventName(), Arguments.createMap().apply {
            putInt("position", position)
        })
    }

    override fun getEventName(): String = "topPageSelected"
}
