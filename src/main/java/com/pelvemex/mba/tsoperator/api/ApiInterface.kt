/*
 * Declares the booking server's endpoints as a Retrofit service; each method returns an unstarted
 * Call, and ApiRepo.callRetrofit enqueues it. Paths are relative, so they resolve against
 * APIClient.baseUrl. The Gson converter added there turns each JSON answer into the declared type
 * and each @Body object into JSON. Every query value is a non-null String, so callers format
 * numbers and flags themselves. Retrofit URL-encodes the values and always sends the parameter,
 * with an empty string giving "name=".
 */
package com.pelvemex.mba.tsoperator.api

import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.pojo.available_routes.AvailableRoutesModel
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deals.DealsModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.DestinationPairModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.resend_otp_coupon.ResendOtpCoupon
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The operator's booking API. Arguments are in the order the screens pass them; paths and query
 * names are those of the booking server (stubs/ holds the stand-in used on this machine).
 */
interface ApiInterface {

    /**
     * Three plain query flags; the caller chooses their text.
     */
    @GET("destination_pairs.json")
    fun destinationPair(
        @Query("app_bima_enabled") appBimaEnabled: String,
        @Query("response_format") responseFormat: String,
        @Query("device_id") deviceId: String
    ): Call<DestinationPairModel>

    /**
     * Takes no parameters, so every caller receives the same deal list.
     */
    @GET("deals.json")
    fun deals(): Call<DealsModel>

    /**
     * Dates and ids go through as whatever strings the caller formats; this layer does no
     * conversion.
     */
    @GET("available_routes.json")
    fun availableRoutes(
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("travel_date") travelDate: String,
        @Query("is_bima") isBima: String,
        @Query("device_id") deviceId: String
    ): Call<AvailableRoutesModel>

    /**
     * The answer is a JSON array at the top level, so the declared type is a List rather than a
     * wrapper model.
     */
    @GET("contact_us.json")
    fun contactUs(): Call<List<ContactUs>>

    @GET("service_details.json")
    fun serviceDetails(
        @Query("reservation_id") resId: String,
        @Query("origin_id") sourceId: String,
        @Query("destination_id") destinationId: String,
        @Query("is_round_trip") isRoundTrip: String,
        @Query("device_id") deviceId: String,
        @Query("api_key") authToken: String
    ): Call<ServiceDetails>

    /**
     * Same endpoint and parameters as serviceDetails, with the boarding and dropping point ids
     * added as boarding_at and drop_off.
     */
    @GET("service_details.json")
    fun serviceDetailsBPDP(
        @Query("reservation_id") resId: String,
        @Query("origin_id") sourceId: String,
        @Query("destination_id") destinationId: String,
        @Query("is_round_trip") isRoundTrip: String,
        @Query("device_id") deviceId: String,
        @Query("api_key") authToken: String,
        @Query("boarding_at") boardingAt: String,
        @Query("drop_off") dropOff: String
    ): Call<ServiceDetails>

    @GET("service_details.json?is_bima=true")
    fun serviceDetailsBima(
        @Query("reservation_id") resId: String,
        @Query("origin_id") sourceId: String,
        @Query("destination_id") destinationId: String,
        @Query("is_round_trip") isRoundTrip: String,
        @Query("device_id") deviceId: String,
        @Query("api_key") authToken: String
    ): Call<ServiceDetails>

    /**
     * Sends the selection both as query parameters and as a JSON body built from
     * FareBreakupRequest. Booleans and counts such as no_of_seats travel as strings.
     */
    @POST("fare_breakup.json")
    fun fareBreakup(
        @Query("reservation_id") resId: String,
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("boarding_at") boardingAt: String,
        @Query("drop_off") dropOff: String,
        @Query("no_of_seats") seats: String,
        @Query("native_app_type") nativeAppType: String,
        @Query("is_mobile_app") isMobileApp: String,
        @Query("is_round_trip") isRoundTrip: String,
        @Query("is_bima") isBima: String,
        @Query("device_id") deviceId: String,
        @Query("return_reservation_id") returnResId: String,
        @Query("api_key") authToken: String,
        @Query("is_wallet_booking") isWalletBooking: String,
        @Query("is_e_phone_booking") isEPhoneBooking: String,
        @Body fareBreakupRequest: FareBreakupRequest
    ): Call<FareBreakupModel>

    /**
     * Like resendOtpForCoupon, the answer is a top-level JSON array.
     */
    @GET("validate_coupon_otp.json")
    fun validateCouponOtp(
        @Query("coupon_code") couponCode: String,
        @Query("otp") otp: String,
        @Query("key") key: String,
        @Query("device_id") deviceId: String
    ): Call<List<ValidateCouponOtp>>

    @GET("resend_otp_for_coupon.json")
    fun resendOtpForCoupon(
        @Query("coupon_code") couponCode: String,
        @Query("email") email: String,
        @Query("device_id") deviceId: String
    ): Call<List<ResendOtpCoupon>>

    /**
     * Unlike most of the calls here, it sends no device_id and no api_key.
     */
    @GET("validate_coupon.json")
    fun validateCoupon(
        @Query("coupon_code") couponCode: String,
        @Query("email") email: String,
        @Query("response_format") responseFormat: String
    ): Call<ValidateCouponModel>

    /**
     * The answer is left as a raw JsonObject, so the caller reads the fields it needs by name
     * instead of through a model.
     */
    @POST("book_e_ticket.json")
    fun bookETicket(
        @Query("reservation_id") resId: String,
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("boarding_at") boardingAt: String,
        @Query("drop_off") dropOff: String,
        @Query("is_whatsapp_enabled") isWhatsappEnabled: String,
        @Query("no_of_seats") seats: String,
        @Query("referral_code") referralCode: String,
        @Query("pay_gay_type") payGayType: String,
        @Query("native_app_type") nativeAppType: String,
        @Query("is_e_phone_booking") isEPhoneBooking: String,
        @Query("is_wallet_booking") isWalletBooking: String,
        @Query("is_bima") isBima: String,
        @Query("device_id") deviceId: String,
        @Query("api_key") authToken: String,
        @Body bookETicketRequest: BookETicketRequest
    ): Call<JsonObject>

    /**
     * Return-leg values use the return_ prefix; the remaining parameters match bookETicket.
     */
    @POST("round_trip_ticket.json")
    fun roundTripTicket(
        @Query("reservation_id") resId: String,
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("boarding_at") boardingAt: String,
        @Query("drop_off") dropOff: String,
        @Query("is_whatsapp_enabled") isWhatsappEnabled: String,
        @Query("no_of_seats") seats: String,
        @Query("referral_code") referralCode: String,
        @Query("pay_gay_type") payGayType: String,
        @Query("return_reservation_id") returnResId: String,
        @Query("return_boarding_at") boardingAtReturn: String,
        @Query("return_no_of_seats") seatsReturn: String,
        @Query("native_app_type") nativeAppType: String,
        @Query("is_e_phone_booking") isEPhoneBooking: String,
        @Query("is_wallet_booking") isWalletBooking: String,
        @Query("device_id") deviceId: String,
        @Query("is_bima") isBima: String,
        @Query("api_key") authToken: String,
        @Body roundTripRequest: RoundTripRequest
    ): Call<JsonObject>

    /**
     * seat_numbers takes every seat in one string, as the parameter name seatsWithComma suggests.
     */
    @GET("previous_pnr.json")
    fun getPreviousPnr(
        @Query("api_key") authToken: String,
        @Query("previous_pnr") previousPnrNumber: String,
        @Query("reservation_id") resId: String,
        @Query("seat_numbers") seatsWithComma: String,
        @Query("phone_number") phoneNumber: String
    ): Call<JsonObject>

    @GET("deal_for_reservation.json")
    fun dealForReservation(
        @Query("reservation_id") reservationId: String,
        @Query("coupon_type") couponType: String,
        @Query("device_id") deviceId: String,
        @Query("api_key") authToken: String,
        @Query("is_android") isAndroid: String
    ): Call<DealForReservation>

    @FormUrlEncoded
    @POST
    fun payment(@Url url: String, @FieldMap fields: java.util.HashMap<String, String>): Call<String>
}
