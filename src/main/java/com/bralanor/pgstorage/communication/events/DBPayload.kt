/*
 * Carries a database request: database name, action, and optional query and table.
 */
package com.bralanor.pgstorage.communication.events

data class DBPayload(val dbName: String, val action: String, val query: String?, val tableName: String?)
