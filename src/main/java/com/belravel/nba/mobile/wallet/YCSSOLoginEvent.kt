/*
 * Carries login state, received over RxBus by the wallet integration.
 */
package com.belravel.nba.mobile.wallet

class YCSSOLoginEvent(val loggedIn: Boolean){
}
