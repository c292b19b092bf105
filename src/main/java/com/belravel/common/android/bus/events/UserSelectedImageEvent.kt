package com.belravel.common.android.bus.events

import android.content.Intent
import androidx.fragment.app.Fragment

/** Posted when the photo that [fragmentRef] asked for comes back: [imageData] is the picker's or camera's result. */
class UserSelectedImageEvent(val fragmentRef: Fragment?, val imageData: Intent?)
