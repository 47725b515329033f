/*
 * Gson model pairing a JSON "object" value, held as objectVal, with boolean parameters.
 */
package com.lorriria.gss.sicpaconnectproduct.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FormDisabledCondition(

    @SerializedName("object")
    @Expose
    val objectVal: String,

    @Expose
    val param: Array<Boolean>
)
