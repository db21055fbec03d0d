package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The coach grid: its size, the seats in row order and the driver's side ("left"/"right").
 */
class CoachDetails {
    /**
     * Int?, so a grid without sizes reads as null, not 0; check before sizing.
     */
    @SerializedName("no_of_cols")
    @Expose
    var noOfCols: Int? = null

    @SerializedName("no_of_rows")
    @Expose
    var noOfRows: Int? = null

    @SerializedName("seat_details")
    @Expose
    var seatDetails: List<SeatDetail>? = null

    @SerializedName("driver_position")
    @Expose
    var driverPosition: String? = null
}
