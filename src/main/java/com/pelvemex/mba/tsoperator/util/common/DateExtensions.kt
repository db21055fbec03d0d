package com.pelvemex.mba.tsoperator.util.common

/**
 * Extension form of getDateYMD(date): "25-12-2024".getDateYMD() gives "2024-12-25". It sits in its
 * own file because both forms compile to the same static method.
 */
fun String.getDateYMD(): String = getDateYMD(this)
