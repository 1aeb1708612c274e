/*
 * Enumerates the kinds of component the app distinguishes, from switches, dimmers and blinds to
 * thermostats, sensors, media and alarm entries; only the constant names and their declaration
 * order are defined here.
 */
package com.belneria.spad.spadmobile.Enum;

public enum ComponentType {
    ON_OFF,
    DIM,
    BLIND_CONTROL,
    BLIND_ONLY_LONG_CONTROL,
    TERMOSTAT_CONTROL,
    TEMPERATURE_INFO_CONTROL,
    FAN_CONTROL,
    TRANSFER,
    TRANSFER_TRUE,
    TRANSFER_FALSE,
    INVERT,
    OUTPUT1,
    OUTPUT2,
    OUTPUT3,
    OUTPUT4,
    INVERT_TRUE,
    INVERT_FALSE,
    HEAT_COOL,
    SECURITY_ALERT,
    SCENARIO,
    ALARM_SYSTEM,
    VOLUME_CONTROL,
    MEDIA_CONTROL,
    ON_OFF_READ_ONLY,
    TERMOSTAT_MODE,
    WIND_INFO,
    BRIGHNETSS_INFO,
    RAIN_INFO,
    FLOOR_HEATING,
    PUSH_PULL,
    HUMIDITY_CONTROL,
    HUMIDITY_INFO,
    SWING_CONTROL,
    BLIND_ACTUATOR_CONTROL,
    CONVERT_TRUE,
    CENTRAL_ON_OFF
}
