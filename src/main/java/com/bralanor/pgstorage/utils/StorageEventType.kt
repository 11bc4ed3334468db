/*
 * Module name plus three event-kind tags as lowercase string constants.
 */
package com.bralanor.pgstorage.utils

internal object StorageEventType{
    const val MODULENAME = "storage"
    const val SPEvent = "spevent"
    const val LSEvent = "lsevent"
    const val DBEvent = "dbevent"
}
