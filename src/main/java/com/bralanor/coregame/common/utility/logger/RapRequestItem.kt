/*
 * Gson-mapped description of a request: target class and method, URL, form fields, file entries
 * and a delete-after-upload flag.
 */
package com.bralanor.coregame.common.utility.logger

import java.util.HashMap

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and keys absent
 * from parsed JSON keep these defaults.
 */
data class RapRequestItem(
	@SerializedName("class_name")
    val className: String = "",
	@SerializedName("method_name")
    val methodName: String = "",
	@SerializedName("url")
    val url: String = "",
	@SerializedName("form_data")
    val formData: HashMap<String, String>? = HashMap<String, String>(),
	@SerializedName("file_data")
    val fileData: HashMap<String, String> = HashMap(),
	@SerializedName("delete_on_upload")
    val shouldDeleteOnUpload: Boolean = false
)
