package com.bralanor.pgnetwork.utils

/** HTTP method of an `api` request, sent by name in its payload ("apiType": "GET"). */
enum class ApiType { GET, POST, PUT, DELETE, PATCH, FORM_PUT, UPLOAD }
