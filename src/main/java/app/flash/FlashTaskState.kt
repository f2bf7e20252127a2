package app.flash

import live.coconut.react567.SFlashActivity

/** One splash load attempt: the splash and the attempt number it had reached. */
class FlashTaskState(val activity: SFlashActivity, val attempt: Int)
