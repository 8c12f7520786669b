/*
 * Defines an Android Binder subclass that adds no fields or methods of its own.
 */
package com.zm.lockscreen

import android.os.Binder

class DataServiceBinder() : Binder()
