package com.pelvemex.mba.tsoperator.pojo.fare_breakup

/**
 * The server's own breakup of the fare. The payment screen builds its rows from the top-level
 * amounts of FareBreakupModel instead, so no key of this object is read.
 */
class FareBreakUpHash
