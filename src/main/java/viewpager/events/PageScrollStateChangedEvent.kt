/*
 * Reports a change of pager scroll state to React Native as a topPageScrollStateChanged event,
 * passing the state string unchanged in a map under pageScrollState, addressed to the view tag.
 */
package viewpager.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.react.uimanager.events.Event

class PageScrollStateChangedEvent(viewTag: Int, private val pageScrollState: String) : Event<PageScrollStateChangedEvent>(viewTag) {
    override fun getEventName(): String = "topPageScrollStateChanged"

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        rctEventEmitter.receiveEvent(viewTag, getEventName(), Arguments.createMap().apply {
            putString("pageScrollState", pageScrollState)
        })
    }
}
