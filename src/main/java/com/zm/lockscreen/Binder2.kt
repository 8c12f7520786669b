package com.zm.lockscreen

import android.os.Binder

class Binder2() : Binder()
