package com.zm.lockscreen

/** A page of the magazine: 1 a pictorial with its splash-ad slot, 2 and 3 an ad page. */
open class AdItem(val type: Int)
