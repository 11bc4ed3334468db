/*
 * One id, type and value entry, as kept in Contact's lists.
 */
package com.bralanor.pgcontact.dataModel

class UserData {
    var id:String? = null
    var type: String? = null
    var value: String? = null
}
