/*
 * Gson model of a fare breakup response: a status code and message, payable and total amounts,
 * each charge, discount and balance, and a nested hash object. Most amount fields are typed Any?,
 * so Gson fills them with whatever JSON shape arrives, by default a Double for numbers or a String
 * for text, and callers must check the type before doing arithmetic.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FareBreakupModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("payble_amount")
    @Expose
    var paybleAmount: Any? = null

    @SerializedName("total_fare")
    @Expose
    var totalFare: Any? = null

    @SerializedName("ticket_fare")
    @Expose
    var ticketFare: Any? = null

    @SerializedName("service_tax_amount")
    @Expose
    var serviceTaxAmount: Any? = null


    @SerializedName("transaction_charges")
    @Expose
    var transactionCharges: Any? = null

    @SerializedName("offer_discount")
    @Expose
    var offerDiscount: Any? = null

    /**
     * Typed Int unlike the neighbouring amounts, so Gson expects an integral JSON number here.
     */
    @SerializedName("cash_coupon")
    @Expose
    var cashCoupon: Int? = null

    @SerializedName("wallet_balance")
    @Expose
    var walletBalance: Any? = null

    @SerializedName("privilege_card_discount")
    @Expose
    var privilegeCardDiscount: Any? = null

    @SerializedName("smart_miles_disc")
    @Expose
    var smartMilesDisc: Any? = null

    @SerializedName("ebooking_discount")
    @Expose
    var ebookingDiscount: Any? = null

    @SerializedName("cc_charges")
    @Expose
    var ccCharges: Any? = null

    @SerializedName("usable_promotional_balance")
    @Expose
    var usablePromotionalBalance: Any? = null

    @SerializedName("pre_post_balance")
    @Expose
    var prePostBalance: Any? = null

    @SerializedName("previous_pnr_discount")
    @Expose
    var previousPnrDiscount: Any? = null

    /**
     * The JSON key contains spaces and must match the server text exactly.
     */
    @SerializedName("Net payable Phonebook")
    @Expose
    var netPaybleAmountPhonebooking: Any? = null


    @SerializedName("fare_break_up_hash")
    @Expose
    var fareBreakUpHash: FareBreakUpHash? = null
}
