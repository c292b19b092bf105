package com.belravel.common.android.model;

import java.io.Serializable;

/**
 * Title bar data that a feed may hand to its host screen along with the title bar colours.
 */
public class DynamicTitleBarData implements Serializable {
}
