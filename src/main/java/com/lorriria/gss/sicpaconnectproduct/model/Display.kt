/*
 * Wraps one optional FormDisabledCondition, marked with Gson's @Expose.
 */
package com.lorriria.gss.sicpaconnectproduct.model

import com.google.gson.annotations.Expose

class Display {
    @Expose
    var formDisabledCondition: FormDisabledCondition? = null
}
