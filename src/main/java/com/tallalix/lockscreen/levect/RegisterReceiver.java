/*
 * A final receiver that adds nothing and inherits all its behavior from BaseReceiver.
 */
package com.tallalix.lockscreen.levect;

import com.zm.lockscreen.BaseReceiver;

public final class RegisterReceiver extends BaseReceiver {
}
