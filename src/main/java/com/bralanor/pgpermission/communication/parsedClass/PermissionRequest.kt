/*
 * Target of Gson deserialization for request payloads, holding the requested permission name.
 */
package com.bralanor.pgpermission.communication.parsedClass

data class PermissionRequest( val permissionName: String)
