/*
 * Declares one method, getResource, returning an Int, for implementers.
 */
package com.bridavik.nutrition.utils

interface GetResource {
     fun getResource(): Int
}
