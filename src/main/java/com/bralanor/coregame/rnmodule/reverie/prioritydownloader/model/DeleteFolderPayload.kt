/*
 * Groups one root path with a list of folder names as a single immutable value.
 */
package com.bralanor.coregame.rnmodule.reverie.prioritydownloader.model

data class DeleteFolderPayload(
  val rootPath: String,
  val folders: List<String>
)
