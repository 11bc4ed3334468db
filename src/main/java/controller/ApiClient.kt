package controller

import com.bralanor.pgnetwork.model.ApiResponse
import com.bralanor.pgnetwork.model.ApiResult
import com.bralanor.pgnetwork.utils.ApiType
import kotlinx.coroutines.flow.Flow

/** An HTTP client of the network module (Retrofit or HttpURLConnection): one cold flow per request. */
interface ApiClient {
    fun request(
        apiType: ApiType,
        contentType: String,
        url: String,
        headers: HashMap<String, String>?,
        postData: String?,
    ): Flow<ApiResult<ApiResponse>>
}
