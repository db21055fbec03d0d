package com.pelvemex.mba.tsoperator.pojo.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The stored sign-in answer; ModelPreferencesManager.getLoginResponse() reads it back.
 */
class LoginResponse {
    @SerializedName("body")
    @Expose
    var body: Body? = null
}
