/*
 * Defines a view-manager contract whose props arguments are typed Any?, and an adapter that
 * forwards each call to a wrapped React Native ViewManager. The adapter narrows props to
 * ReactStylesDiffMap only at that boundary, so the interface itself carries no React props type.
 * Each method is a single delegation with no extra ordering or state.
 */
package react.views

import android.view.View
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.StateWrapper
import com.facebook.react.uimanager.ThemedReactContext

interface ViewManagerOps {

    fun getName(): String
    fun createView(
        tag: Int,
        reactContext: ThemedReactContext,
        propsDiffMap: Any?,
        stateWrapper: StateWrapper?,
        jsResponderHandler: JSResponderHandler
    ): View
    fun updateState(view: View, props: Any?, stateWrapper: StateWrapper?): Any?
    fun updateProperties(viewToUpdate: View, props: Any?)
    fun updateExtraData(root: View,extraData: Any?)
    fun onDropViewInstance(view: View)
    fun setPadding(view: View, left: Int, top: Int, right: Int, bottom: Int)


    fun receiveCommand(root: View, commandId: Int, args: ReadableArray?)
    fun receiveStringCommand(root: View, commandId: String, args: ReadableArray?)

    fun getViewGroupManager(): ViewGroupManager<*>

    /**
     * Holds no state besides viewManager. Null or unexpected arguments behave exactly as the
     * wrapped manager handles them, apart from the props casts below.
     */
    class ViewManagerAdapter(val viewManager: ViewManager<View, *>): ViewManagerOps {
        override fun getName(): String {
            return viewManager.name
        }

        override fun createView(
            tag: Int,
            reactContext: ThemedReactContext,
            propsDiffMap: Any?,
            stateWrapper: StateWrapper?,
            jsResponderHandler: JSResponderHandler
        ): View {
            // propsDiffMap is cast with as?, so a value that is not a ReactStylesDiffMap reaches
            // the wrapped manager as null instead of throwing. The same rule holds for props in
            // updateState and updateProperties.
            return viewManager.createView(
                tag,
                reactContext,
                propsDiffMap as? ReactStylesDiffMap,
                stateWrapper,
                jsResponderHandler
            )
        }

        override fun updateState(view: View, props: Any?, stateWrapper: StateWrapper?): Any? {
            return viewManager.updateState(view, props as? ReactStylesDiffMap, stateWrapper)
        }

        override fun updateProperties(viewToUpdate: View, props: Any?) {
            viewManager.updateProperties(viewToUpdate, props as? ReactStylesDiffMap)
        }

        // extraData is passed through as is, with no cast.
        override fun updateExtraData(root: View, extraData: Any?) {
            viewManager.updateExtraData(root, extraData)
        }

        override fun onDropViewInstance(view: View) {
            viewManager.onDropViewInstance(view)
        }

        override fun setPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) {
            viewManager.setPadding(view, left, top, right, bottom)
        }

        override fun receiveCommand(root: View, commandId: Int, args: ReadableArray?) {
            viewManager.receiveCommand(root, commandId, args)
        }

        override fun receiveStringCommand(root: View, commandId: String, args: ReadableArray?) {
            // Calls the String-id overload of receiveCommand, which keeps string command ids on a
            // separate path from the integer ids above.
            viewManager.receiveCommand(root, commandId, args)
        }

        override fun getViewGroupManager(): ViewGroupManager<*> {
            // Unchecked cast. It succeeds only when the wrapped manager is a ViewGroupManager and
            // otherwise throws ClassCastException.
            return viewManager as ViewGroupManager<*>
        }

    }
}
