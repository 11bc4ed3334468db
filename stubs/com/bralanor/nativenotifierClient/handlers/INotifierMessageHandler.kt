// Stand-in for the maker's notifier client (not in this tree): where it delivers the messages it
// receives, and its errors.
package com.bralanor.nativenotifierClient.handlers

import com.bralanor.nativenotifierClient.util.NotifierAddObject
import com.bralanor.nativenotifierClient.util.NotifierDeleteObject

interface INotifierMessageHandler {
    fun addMessages(notifierAddObject: NotifierAddObject)

    fun deleteMessages(notifierDeleteObject: NotifierDeleteObject)

    fun errorCallback(exception: Throwable?)
}
