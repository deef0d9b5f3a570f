package com.bridavik.nutrition.network

import java.io.IOException

/** Thrown by ApiClient's interceptor when the device has no connected network. */
class NoConnectivityException : IOException("No Internet Connection")
