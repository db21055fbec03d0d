package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Seat layout and stages of one service, as the seat screen asks for them. A message means the
 * layout could not be loaded.
 */
class ServiceDetails {
    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * A plain boolean: a missing or null key leaves it false.
     */
    @SerializedName("is_social_distancing_guaranteed")
    @Expose
    var isSocialDistancingGuaranteed: Boolean = false

    /**
     * Boarding and dropping stages come in one list; StageDetail.type tells them apart.
     */
    @SerializedName("stage_details")
    @Expose
    var stageDetails: List<StageDetail>? = null

    @SerializedName("cancellation_policies")
    @Expose
    var cancellationPolicies: List<CancellationPolicy>? = null

    /**
     * Every seat fare of the service; the seat screen offers the distinct ones as price filters.
     */
    @SerializedName("all_fare_details")
    @Expose
    var allFareDetails: List<Double>? = null

    /**
     * Only checked for null: a layout without an origin is not drawn.
     */
    @SerializedName("origin")
    @Expose
    var origin: Any? = null

    /**
     * Null when the layout failed; its size and seat fields are all nullable too.
     */
    @SerializedName("coach_details")
    @Expose
    var coachDetails: CoachDetails? = null

    /**
     * Seat colours by legend name, such as "Selected".
     */
    @SerializedName("legend_details")
    @Expose
    var legendDetails: Map<String, Any?>? = null
}
