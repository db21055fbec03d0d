package com.pelvemex.mba.tsoperator.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client of the operator's booking server. The client is made once and kept;
 * setting baseUrl drops it, so the next call builds one for the new address.
 */
object APIClient {

    /**
     * The booking server. It must end with "/", as the paths in ApiInterface are relative.
     */
    var baseUrl = "http://localhost:8089/"
        set(value) {
            field = value
            // Only the cached client is dropped. A Call already built keeps the old address.
            retrofit = null
        }

    private var retrofit: Retrofit? = null

    /**
     * Same client as getClient(), for callers that read it as a property.
     */
    @get:JvmName("client")
    val client: Retrofit?
        get() = getClient()

    /**
     * Retrofit throws IllegalArgumentException when baseUrl is malformed or does not end in "/",
     * so a client that is returned is not null.
     */
    fun getClient(): Retrofit? {
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit
    }
}
