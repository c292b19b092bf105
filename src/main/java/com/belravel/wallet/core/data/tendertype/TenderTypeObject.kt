/*
 * Serializable tender-type record: type string, add and delete permissions, optional tender and
 * device metadata, and an optional nonce.
 */
package com.belravel.wallet.core.data.tendertype

import java.io.Serializable

class TenderTypeObject : Serializable{
    var canAdd : Boolean = false
    var canDelete : Boolean = false
    var type : String = ""
    var metaData: TenderTypeMetaData?=null
    var deviceMetaData: DeviceMetaData?=null
    var nonce: String?=null
}
