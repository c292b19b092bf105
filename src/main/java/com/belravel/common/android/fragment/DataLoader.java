package com.belravel.common.android.fragment;

/**
 * A loader of a fragment's data. It is only named as a field type; nothing calls it.
 */
public interface DataLoader {
}
