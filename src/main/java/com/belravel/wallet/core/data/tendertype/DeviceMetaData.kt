package com.belravel.wallet.core.data.tendertype

import java.io.Serializable

/** The device data a payment gateway gives with a new tender. */
class DeviceMetaData : Serializable
