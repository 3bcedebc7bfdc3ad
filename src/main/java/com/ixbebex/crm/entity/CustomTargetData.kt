/*
 * Holds one target's twelve monthly values as a mutable, serializable record.
 */
package com.ixbebex.crm.entity

import java.io.Serializable

/**
 * Constructor order runs January to December, so positional calls and componentN() follow calendar
 * order.
 */
data class CustomTargetData(
    var targetId: String,
    var januaryTarget: Double,
    var februaryTarget: Double,
    var marchTarget: Double,
    var aprilTarget: Double,
    var mayTarget: Double,
    var juneTarget: Double,
    var julyTarget: Double,
    var augustTarget: Double,
    var septemberTarget: Double,
    var octoberTarget: Double,
    var novemberTarget: Double,
    var decemberTarget: Double
):Serializable {

}
