package com.zm.lockscreen.ui

import app.boot.CommunicationCallback

/** The page's side of the data service's broadcasts, registered through CommunicationReceiver. */
interface CommunicationHandler : CommunicationCallback
