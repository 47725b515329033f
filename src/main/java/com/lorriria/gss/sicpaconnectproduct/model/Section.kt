/*
 * Gson model for a titled form section that holds FieldsBean entries plus nullable expansion and
 * error flags, which default to false.
 */
package com.lorriria.gss.sicpaconnectproduct.model

import com.google.gson.annotations.Expose

data class Section(
    @Expose
    var fields: List<FieldsBean>? = null,
    @Expose
    var title: String? = null,
    @Expose
    var isExpanded: Boolean? = false,
    @Expose
    var hasError: Boolean? = false,
    @Expose
    var description: String? = null,
    @Expose
    var forceAlwaysExpanded: Boolean? = false
)
