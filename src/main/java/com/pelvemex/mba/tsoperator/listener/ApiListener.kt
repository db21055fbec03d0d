package com.pelvemex.mba.tsoperator.listener

/**
 * Answers of ApiRepo.callRetrofit. url is the string the caller passed in, so one listener can tell
 * its requests apart.
 */
interface ApiListener {
    /**
     * response is the parsed body, never null. The listener casts it to the call's type.
     */
    fun success(url: String, response: Any)

    /**
     * The server answered with an HTTP error; error is its message.
     */
    fun error(error: String)

    /**
     * The request did not reach the server or its answer could not be read.
     */
    fun failure(message: String)
}
