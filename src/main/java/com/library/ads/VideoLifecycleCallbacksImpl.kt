/*
 * Module-internal video lifecycle callbacks that override nothing and keep the base defaults.
 */
package com.library.ads

import com.google.android.gms.ads.VideoController

class VideoLifecycleCallbacksImpl internal constructor() : VideoController.VideoLifecycleCallbacks()
