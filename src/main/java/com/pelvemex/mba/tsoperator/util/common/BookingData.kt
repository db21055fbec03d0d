package com.pelvemex.mba.tsoperator.util.common

import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.service_details.CancellationPolicy
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.google.gson.reflect.TypeToken

/*
 * The booking being made, kept between screens in the preferences (Gson JSON): the chosen
 * services, their stages and policies, the seats and the boarding and dropping points of each leg.
 * A getter whose value was never set gives an empty list, a blank Result or null.
 */
private const val PREF_SCHEDULE = "pref schedule"
/**
 * Every value is stored as JSON under one of these keys. Renaming a key makes values already saved
 * under the old name read as never set.
 */
private const val PREF_SCHEDULE_RETURN = "pref schedule return"
private const val PREF_STAGE_DETAILS = "pref stage details"
private const val PREF_BOARDING_STAGES = "pref boarding stages"
private const val PREF_DROPPING_STAGES = "pref dropping stages"
private const val PREF_CANCELLATION_POLICIES = "pref cancellation policies"
private const val PREF_SELECTED_SEATS = "pref selected seats"
private const val PREF_SELECTED_SEATS_RETURN = "pref selected seats return"
private const val PREF_BOARDING_POINT = "pref boarding point"
private const val PREF_DROPPING_POINT = "pref dropping point"
private const val PREF_BOARDING_POINT_RETURN = "pref boarding point return"
private const val PREF_DROPPING_POINT_RETURN = "pref dropping point return"

/**
 * The anonymous TypeToken keeps the element type past erasure, so Gson rebuilds StageDetail
 * objects rather than untyped maps.
 */
private fun stageDetailList(key: String): List<StageDetail> =
    ModelPreferencesManager.getList(key, object : TypeToken<MutableList<StageDetail>>() {})

/**
 * The same as stageDetailList, for SeatDetail.
 */
private fun seatList(key: String): List<SeatDetail> =
    ModelPreferencesManager.getList(key, object : TypeToken<MutableList<SeatDetail>>() {})

/**
 * The onward service picked on the route list.
 */
fun setSchedule(schedule: Result) = ModelPreferencesManager.putObject(PREF_SCHEDULE, schedule)

/**
 * With nothing stored, a fresh Result() comes back, never null, so callers read its fields without
 * a null check and get its defaults.
 */
fun getSchedule(): Result = ModelPreferencesManager.getObject(PREF_SCHEDULE, Result::class.java) ?: Result()

/**
 * The return service of a round trip.
 */
fun setScheduleReturn(schedule: Result) = ModelPreferencesManager.putObject(PREF_SCHEDULE_RETURN, schedule)

/**
 * As getSchedule: on a one-way trip this is a blank Result, not null.
 */
fun getScheduleReturn(): Result = ModelPreferencesManager.getObject(PREF_SCHEDULE_RETURN, Result::class.java) ?: Result()

/**
 * Every stage of the service whose seats were loaded last, boarding and dropping together.
 */
fun setStageDetails(stageDetails: List<StageDetail>) = ModelPreferencesManager.putObject(PREF_STAGE_DETAILS, stageDetails)

/**
 * It holds one service only. Writing it again replaces the stages of the service before.
 */
fun getStageDetails(): List<StageDetail> = stageDetailList(PREF_STAGE_DETAILS)

/**
 * The boarding (type 0) and dropping (type 1) stages, for the bus-info pages.
 */
fun setBoarding(boardingList: List<StageDetail>) = ModelPreferencesManager.putObject(PREF_BOARDING_STAGES, boardingList)

/**
 * An empty list when nothing is stored, never null.
 */
fun getBoarding(): List<StageDetail> = stageDetailList(PREF_BOARDING_STAGES)

fun setDropping(droppingList: List<StageDetail>) = ModelPreferencesManager.putObject(PREF_DROPPING_STAGES, droppingList)

fun getDropping(): List<StageDetail> = stageDetailList(PREF_DROPPING_STAGES)

fun setCancellationPolicies(policies: List<CancellationPolicy>) =
    ModelPreferencesManager.putObject(PREF_CANCELLATION_POLICIES, policies)

/**
 * An empty list when nothing is stored.
 */
fun getCancellationPolicies(): List<CancellationPolicy> =
    ModelPreferencesManager.getList(PREF_CANCELLATION_POLICIES, object : TypeToken<MutableList<CancellationPolicy>>() {})

/**
 * The seats chosen on the onward leg; the return leg must choose as many.
 */
fun setSelectedSeats(seats: List<SeatDetail>) = ModelPreferencesManager.putObject(PREF_SELECTED_SEATS, seats)

/**
 * The traveller form makes one row for each entry, in this order.
 */
fun getSelectedSeats(): List<SeatDetail> = seatList(PREF_SELECTED_SEATS)

fun setSelectedSeatsReturn(seats: List<SeatDetail>) = ModelPreferencesManager.putObject(PREF_SELECTED_SEATS_RETURN, seats)

/**
 * An empty list on a one-way trip.
 */
fun getSelectedSeatsReturn(): List<SeatDetail> = seatList(PREF_SELECTED_SEATS_RETURN)

/**
 * The boarding and dropping points of each leg; the payment screen sends their ids.
 */
fun setBoardingPoint(stage: Stage) = ModelPreferencesManager.putObject(PREF_BOARDING_POINT, stage)

/**
 * Null until a boarding point is picked. The return-leg points stay null for the whole of a
 * one-way trip.
 */
fun getBoardingPoint(): Stage? = ModelPreferencesManager.getObject(PREF_BOARDING_POINT, Stage::class.java)

fun setDroppingPoint(stage: Stage) = ModelPreferencesManager.putObject(PREF_DROPPING_POINT, stage)

fun getDroppingPoint(): Stage? = ModelPreferencesManager.getObject(PREF_DROPPING_POINT, Stage::class.java)

/**
 * Only the return leg of a round trip writes these; the onward points stay as they were.
 */
fun setBoardingPointReturn(stage: Stage) = ModelPreferencesManager.putObject(PREF_BOARDING_POINT_RETURN, stage)

fun getBoardingPointReturn(): Stage? = ModelPreferencesManager.getObject(PREF_BOARDING_POINT_RETURN, Stage::class.java)

fun setDroppingPointReturn(stage: Stage) = ModelPreferencesManager.putObject(PREF_DROPPING_POINT_RETURN, stage)

fun getDroppingPointReturn(): Stage? = ModelPreferencesManager.getObject(PREF_DROPPING_POINT_RETURN, Stage::class.java)
