package com.dratavo.code.models

/**
 * Weather at the place of the analysis, sent with every cloud request. 0 means unknown.
 */
class WeatherData(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var temperature: Double = 0.0,
    var humidity: Double = 0.0,
    var uvIndex: Int = 0
)
