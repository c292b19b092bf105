package com.belravel.wallet.core.data.paymentmethod

/** Body of a new card's provisioning (filled in with the add-a-card flow). */
class ProvisionRequest
