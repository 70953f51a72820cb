/*
 * Gson request body that serializes its single token under the key "token".
 */
package bike.donkey.lockkit

import com.google.gson.annotations.SerializedName

data class SdkAuthenticationRequest(
    @SerializedName("token") private val token: String
)
