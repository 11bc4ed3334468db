/*
 * Holds a contact's names plus lists of numbers and emails; setEmail and setNumber append, so
 * repeated calls accumulate entries, duplicates included.
 */
package com.bralanor.pgcontact.dataModel

class Contact {
    var id: String? = null
    var name: String? = null
    var lastName: String? = null
    var numbers: MutableList<UserData> = ArrayList()
    var emails: MutableList<UserData> = ArrayList()
    fun setEmail(data: UserData) {
        emails.add(data)
    }

    fun setNumber(data: UserData) {
        numbers.add(data)
    }

}
