package com.zm.lockscreen

import binder.BaseBinder

class Binder2() : BaseBinder()
