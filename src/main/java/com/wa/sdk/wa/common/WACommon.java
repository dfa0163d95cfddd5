package com.wa.sdk.wa.common;

import com.wa.sdk.common.WAICommon;

/**
 * The WINGA CMN component: WACommonProxy forwards the activity lifecycle, results and the common
 * calls to it.
 */
public class WACommon extends WAICommon {
}
