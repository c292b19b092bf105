package com.belravel.common.android.bus.events

/** Posted once the device's advertising id (AnalyticsManager.advertisingId) is known. */
class AdvertisingIdAvailableEvent
