package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

/**
 * The travellers' titles of the fare breakup request. The app sets none, so it is sent as an empty
 * object.
 */
class PassengerTitles
