package com.belravel.wallet.core.data.transfer

/** Body and answer of a card transfer (filled in with the transfer flows). */
class TransferRequest

class TransferResponse
