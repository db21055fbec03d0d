package com.pelvemex.mba.tsoperator.pojo.service_details

/**
 * Where the seat screen draws the driver: inside a seat cell marked "DR_IMG", or as its own icon at
 * col on grid row 0.
 */
class DriverPosition {
    var col: Int? = null

    /**
     * A plain Int starting at 0; only col is null until set.
     */
    var row: Int = 0

    var isDriverExistInSeat: Boolean = false
}
