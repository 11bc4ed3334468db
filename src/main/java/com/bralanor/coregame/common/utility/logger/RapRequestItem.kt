package com.bralanor.coregame.common.utility.logger

import java.util.HashMap

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field has a default, so any missing field falls back to empty or false; only formData may
 * be null.
 */
data class RapRequestItem(
	@c_2("class_name")
    val className: String = "",
	@c_2("method_name")
    val methodName: String = "",
	@c_2("url")
    val url: String = "",
	@c_2("form_data")
    val formData: HashMap<String, String>? = HashMap<String, String>(),
	@c_2("file_data")
    val fileData: HashMap<String, String> = HashMap(),
	@c_2("delete_on_upload")
    val shouldDeleteOnUpload: Boolean = false
)
