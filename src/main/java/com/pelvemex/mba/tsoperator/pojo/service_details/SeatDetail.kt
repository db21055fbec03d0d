package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One cell of the coach grid: a seat, a gangway or an icon ("DR_IMG", "TV_IMG" …). rowId and colId
 * place it. Serializable, as the chosen seats are handed on between screens.
 */
class SeatDetail : Serializable {
    @SerializedName("number")
    @Expose
    var number: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("row_id")
    @Expose
    var rowId: Int? = null

    @SerializedName("col_id")
    @Expose
    var colId: Int? = null

    @SerializedName("available")
    @Expose
    var available: Boolean? = null

    /**
     * A JSON number such as 450 becomes 450.0 here, and toString gives "450.0".
     */
    @SerializedName("fare")
    @Expose
    var fare: Double? = null

    /**
     * A floor type containing "2" puts the seat on the upper deck.
     */
    @SerializedName("floor_type")
    @Expose
    var floorType: String? = null

    @SerializedName("is_gangway")
    @Expose
    var isGangway: Boolean? = null

    @SerializedName("is_ladies_seat")
    @Expose
    var isLadiesSeat: Boolean? = null

    @SerializedName("is_gents_seat")
    @Expose
    var isGentsSeat: Boolean? = null

    @SerializedName("is_horizontal")
    @Expose
    var isHorizontal: Boolean? = null

    @SerializedName("is_social_distancing")
    @Expose
    var isSocialDistancing: Boolean? = null

    @SerializedName("background_color")
    @Expose
    var backgroundColor: String? = null

    /**
     * The fields below are worked out by the seat screen from type and floorType, not sent by the
     * server.
     */
    var isBerth: Boolean? = null

    var rowSpan: Int = 1

    var isReservable: Boolean? = null

    var isUpper: Boolean? = null

    var isLower: Boolean? = null

    /**
     * Non-null with a false default; Java serialization carries these derived fields along between
     * screens.
     */
    var isBreak: Boolean = false
}
