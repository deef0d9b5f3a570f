/*
 * Gson fills each property by its exact JSON key, so child_data must keep that spelling.
 */
package com.bridavik.nutrition.models

/** Reply of APICREATECHILD: its message and the new child. */
class AddChildBean {
    var message: String = ""
    var child_data: List<ChildDataBean> = listOf()

    class ChildDataBean {
        var id: String = ""
    }
}
