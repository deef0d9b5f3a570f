/*
 * A reply without a status key keeps the default 0, which equals AppConstant.ERROR and never
 * APISUCCESS.
 */
package com.bridavik.nutrition.models

/** The part every reply shares: its status (AppConstant.APISUCCESS on success) and message; APICREATEFOOD adds food_id. */
class BaseApiResponse {
    var status: Int = 0
    var message: String = ""
    var food_id: String = ""
}
