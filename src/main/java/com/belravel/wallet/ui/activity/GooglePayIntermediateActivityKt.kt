package com.belravel.wallet.ui.activity
