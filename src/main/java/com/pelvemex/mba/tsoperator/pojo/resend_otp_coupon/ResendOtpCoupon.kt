package com.pelvemex.mba.tsoperator.pojo.resend_otp_coupon

/**
 * One entry of the answer to a coupon OTP resend. The app does not read it: the new OTP arrives
 * on the customer's phone.
 */
class ResendOtpCoupon
