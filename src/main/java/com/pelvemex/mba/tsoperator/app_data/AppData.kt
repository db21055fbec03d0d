package com.pelvemex.mba.tsoperator.app_data

import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.PassengerDetailsConfig
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.util.constants.OPTIONAL

/**
 * The operator's settings, with plain defaults; a run may change any of them. Flags that screens
 * read both as a property and as a call (isRoundTrip and isRoundTrip()) are @JvmField vars next to a
 * function of the same name, so the two do not clash on the JVM.
 */
object AppData {

    /**
     * Put before every amount, as in "Rs 450.0".
     */
    var currencyType = "Rs"

    /**
     * Whether the home screen offers a return date.
     */
    @JvmField
    var isRoundTrip = true

    /**
     * Reads the same field, so the call and the property always agree.
     */
    fun isRoundTrip(): Boolean = isRoundTrip

    /**
     * Fares depend on the boarding and dropping points, which the seat screen then asks for.
     */
    @JvmField
    var isAllowBpDpFare = false

    fun isAllowBpDpFare(): Boolean = isAllowBpDpFare

    /**
     * Travel insurance (Bima) is offered with the ticket.
     */
    @JvmField
    var isBimaEnabled = false

    fun isBimaEnabled(): Boolean = isBimaEnabled

    @JvmField
    var isWalletBooking = true

    fun isWalletBooking(): Boolean = isWalletBooking

    @JvmField
    var isPhoneBookingAllowed = true

    fun isPhoneBookingAllowed(): Boolean = isPhoneBookingAllowed

    /**
     * The traveller form asks for passport details when the passport id type is picked.
     */
    @JvmField
    var isPassportDetailEnabled = false

    fun isPassportDetailEnabled(): Boolean = isPassportDetailEnabled

    /**
     * False for an operator with its own sign-in, which removes the home screen's text label.
     */
    var isGeneralLogin = true

    /**
     * A cash coupon asks for an OTP before it is applied.
     */
    var isCouponValidateWithOtp = false

    /**
     * Digits of a mobile number.
     */
    var phoneNumCount = 10

    /**
     * The payment method list starts with its first entry selected.
     */
    @JvmField
    var selectFirstOption = true

    fun setSelectFirstOption(selectFirstOption: Boolean) {
        this.selectFirstOption = selectFirstOption
    }

    /**
     * Set while the gateway is opened to add money to the wallet, cleared when it is opened for a
     * ticket.
     */
    @JvmField
    var isAddMoney = false

    /**
     * AppData is one object, so the value holds across screens until the next call.
     */
    fun setAddMoney(addMoney: Boolean) {
        isAddMoney = addMoney
    }

    /**
     * The operator's logo URL for the home header; null keeps the layout's image.
     */
    var bigLogo: String? = null

    /**
     * Offer banners of the home carousel: the two that ship with the app (src/main/assets); none
     * hides it.
     */
    var offerPages: MutableList<OfferPage> = listOf("offer_1.png", "offer_2.png")
        .map { OfferPage().apply { bigImageUrl = "file:///android_asset/$it" } }.toMutableList()

    /**
     * The home screen's searches, latest first; HomeFragment puts each one here.
     */
    var recentSearch: MutableList<RecentSearch> = mutableListOf()

    /**
     * Both id fields start as OPTIONAL, so the form shows them without requiring them until a
     * loaded config replaces this.
     */
    var passengerDetailsConfig: PassengerDetailsConfig? = PassengerDetailsConfig().apply {
        idNo = OPTIONAL
        idType = OPTIONAL
    }

    /**
     * Offer types of the payment screen, by the names its sections answer to. The screen removes
     * entries from this very list (for example "Promotion Coupons" when there are none).
     */
    var offerDropDown: MutableList<OffersDropdown> = listOf(
        "Quote your previous PNR",
        "Have Privilege Card",
        "Offer Coupons",
        "Redeem Smart Miles points",
        "Promotion Coupons"
    ).map { OffersDropdown().apply { name = it } }.toMutableList()
}
