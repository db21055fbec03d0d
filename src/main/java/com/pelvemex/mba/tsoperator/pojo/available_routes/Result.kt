/*
 * Gson fills this model from one entry of the route search answer. Every field is nullable,
 * because any key may be missing from the JSON. Java serialization also writes the boarding and
 * dropping stage lists, so Stage has to be serializable as well.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One bus service of the route search. Serializable because it travels in intents; the chosen
 * one is kept with setSchedule / setScheduleReturn.
 */
class Result : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    /**
     * Held as a Long so ids beyond Int range fit; the API methods take it as a String.
     */
    @SerializedName("reservation_id")
    @Expose
    var reservationId: Long? = null

    @SerializedName("origin")
    @Expose
    var origin: String? = null

    @SerializedName("destination")
    @Expose
    var destination: String? = null

    @SerializedName("dep_time")
    @Expose
    var depTime: String? = null

    @SerializedName("arr_time")
    @Expose
    var arrTime: String? = null

    @SerializedName("bus_type")
    @Expose
    var busType: String? = null

    /**
     * The travel day as yyyy-MM-dd.
     */
    @SerializedName("travel_date")
    @Expose
    var travelDate: String? = null

    @SerializedName("available_seats")
    @Expose
    var availableSeats: Int? = null

    /**
     * Kept as text, so any arithmetic on the fare needs parsing first.
     */
    @SerializedName("fare")
    @Expose
    var fare: String? = null

    @SerializedName("boarding_stages")
    @Expose
    var boardingStages: List<Stage>? = null

    @SerializedName("dropping_stages")
    @Expose
    var droppingStages: List<Stage>? = null

    @SerializedName("tax_status")
    @Expose
    var taxStatus: String? = null
}
