/*
 * Turns a generic PGEvent into a PermissionEvent by parsing its payload into a PermissionRequest,
 * then calling clone with the source.
 */
package com.bralanor.pgpermission.communication.event

import com.bralanor.pgeventbus.event.PGEvent
import com.bralanor.pgpermission.communication.parsedClass.PermissionRequest
import org.json.JSONException

class PermissionEvent(val parsedPayload: PermissionRequest) : PGEvent() {

    companion object {

        @Throws(JSONException::class)
        fun parse(event: PGEvent): PermissionEvent? {
            PermissionRequestPayload.parsePayload(event.getPayloadInfo())?.let {
                return PermissionEvent(it).also { permissionEvent -> permissionEvent.clone(event) }
            }
            // Reached when the parser returns null; malformed JSON throws JSONException instead.
            return null
        }
    }
}
