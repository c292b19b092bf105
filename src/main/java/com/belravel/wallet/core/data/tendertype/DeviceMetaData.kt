package com.belravel.wallet.core.data.tendertype

import java.io.Serializable

/** The device data a payment gateway gives with a new tender: the client's metadata id and the device data. */
class DeviceMetaData(val clientMetadataId: String?, val deviceData: String?) : Serializable
